/*
 * An Android screen that shows readings from a weather station whose address is kept in the
 * "wsnast" preferences under "ws_url_1". onCreate and onResume apply the saved language, then
 * start a background thread that passes the station URL and a sibling "sunbird.txt" URL to the
 * shared Vreme instance's publicCumulus. RefreshData then moves to the UI thread and either fills
 * the views and rebuilds the Podatki table, or wires the start button to the location dialog.
 * Station URLs the user has saved live in the slots "ws_url_save_0" to "ws_url_save_39". The
 * location dialog writes those slots, and the options menu and the picker list read them back.
 */
package ales.veluscek.weatherstation;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class WeatherStationActivity extends AppCompatActivity {
	/**
	 * Name of the preference file that every method here opens in private mode, so all of them
	 * share one set of keys.
	 */
	public static String MY_PREFS = "wsnast";
	
	static final String KEY_ITEM = "realtime";
	static final String KEY_NAME = "data";

	static String URL_Station_XML = "";
	static String URL_Station = "";
	static String URL_Station2 = "";

	/**
	 * One instance is reused by every refresh, so each background thread writes into the same
	 * object that RefreshData later reads.
	 */
	Vreme data;
	/**
	 * Holds whichever dialog was built last, from About or EnterLocation, and PostaviText looks up
	 * its URL field through this reference.
	 */
	Dialog dialog;
	private AdView mAdView;
	String s;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The language is read and applied before setContentView, so the layout inflated below
		// resolves its strings in that locale.
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		
		String lang = mySharedPreferences.getString("language", "en");
		
		// Any stored code outside the supported set becomes "en" here, so the Locale built next is
		// always one of those eleven.
		lang = CheckLanguage(lang);
		
		String languageToLoad = lang; // your language
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.main);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // An empty string comes back when no station has been set yet, and the substring below
        // then still works.
        final String url_ws = mySharedPreferences.getString("ws_url_1", "");

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

		data = new Vreme();
		
		String ws2 = url_ws.substring(0, url_ws.lastIndexOf("/") + 1) + "sunbird.txt";
		
		// The fetch runs off the main thread because it goes over the network. Any exception is
		// only printed, so a failed fetch leaves the screen as it was.
		Thread thread = new Thread(new Runnable(){
			@Override 
		    public void run() {
				 try {
					data.publicCumulus(getApplicationContext(), data, url_ws, ws2);
					RefreshData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} //run
 		});//runnable
		thread.start();
	}
	
	/**
	 * Called from the worker thread, so all view work is posted through runOnUiThread. Android
	 * only lets the main thread touch views.
	 */
	public void RefreshData(Vreme data) {
		// Update the UI.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the flag is set the data is shown; otherwise only the start layout's button
				// is made to open the location dialog.
				if(data.veljavnipotatki == true) {
		    		LinearLayout vg = (LinearLayout) findViewById(R.id.StartLayout_main);
		    		// The start layout is hidden once valid data has arrived; the null check
		    		// covers a layout that lacks this view.
		    		if (vg != null) vg.setVisibility(View.GONE);

		    		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		    		SharedPreferences.Editor editor = mySharedPreferences.edit();
		    		editor.putString("location", data.location);
		    		// commit writes synchronously, so the stored "location" matches what is on
		    		// screen before the views are filled.
		    		editor.commit();
		    		((TextView) findViewById(R.id.location)).setText(data.location);
		    		((TextView) findViewById(R.id.temp)).setText(data.temp);
		    		((TextView) findViewById(R.id.hum)).setText(data.hum);
		    		((TextView) findViewById(R.id.press)).setText(data.press);
		    		((TextView) findViewById(R.id.presstrend)).setText(data.presstrendval);
		    		((TextView) findViewById(R.id.rain)).setText(data.last_hour_rainfall);
		    		((TextView) findViewById(R.id.rainlasth)).setText("("+data.current_rainfall+")");
		    		((TextView) findViewById(R.id.winds)).setText(data.avg_windspeed + " "+ data.windunit);
		    		((TextView) findViewById(R.id.windsgust)).setText("("+data.high_windgust + " "+ data.windunit+")");
		    		((TextView) findViewById(R.id.inntemp)).setText(data.intemp);
		    		((TextView) findViewById(R.id.innhum)).setText(data.inhum);
		    		((ImageView) findViewById(R.id.VremeIconPojav)).setImageBitmap(data.PojavIcon);
		    		// The wind bitmap is rebuilt from the direction on every refresh instead of
		    		// being kept in data like PojavIcon.
		    		Bitmap bmp = Vreme.GetWindBitmap(getApplicationContext(), data.winddir);
		    		((ImageView) findViewById(R.id.wind)).setImageBitmap(bmp);
		    		
		    		((TextView) findViewById(R.id.updatetime)).setText(getResources().getString(R.string.activity_refresh_time) + " " +data.refresh_time);
		    		
	    			// Runs last so the detail table is rebuilt only after the header views hold
	    			// the new values.
	    			InitDataCumulus(data);
					
				} else {
		    		Button ButtonNext = (Button) findViewById(R.id.GumbSetLocation);
		    		ButtonNext.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				EnterLocation();
		    				}
		    			});
					
				}
			}
		});
	}	
	
	/**
	 * Returns the code unchanged if it is one of the eleven listed codes, and "en" otherwise; for
	 * example "hr" becomes "en".
	 */
	public static String CheckLanguage(String lang) {
		
		if(lang.equals("en") == true || lang.equals("cs") == true || lang.equals("fr") == true || lang.equals("dk") == true ||
		   lang.equals("sl") == true || lang.equals("it") == true || lang.equals("pl") == true || lang.equals("no") == true ||
		   lang.equals("se") == true || lang.equals("es") == true || lang.equals("de") == true) {
			// OK
		} else {
			// English default
			lang = "en";
		}
		
		return lang;
	}

	/**
	 * Repeats the locale setup from onCreate, so a language changed in the settings screen takes
	 * effect on return, then fetches fresh data.
	 */
	@Override
	protected void onResume() {
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		
		String lang = mySharedPreferences.getString("language", "en");
	    
	    lang = CheckLanguage(lang);
		
		String languageToLoad = lang ; // your language
	    Locale locale = new Locale(languageToLoad);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    
	    Refresh();
	    
	    // The setting is stored as a string, so parseInt turns it into a number; a value that is
	    // not a number would throw NumberFormatException here. Only 4 triggers the widget update.
	    int Kliknimed = Integer.parseInt(mySharedPreferences.getString("widget_ob_kliku", "2"));
		if(Kliknimed == 4) {
			RefreshWidget();
		}
		super.onResume();
	}
	
	/**
	 * Same fetch as in onCreate, but the URL is read again from preferences, so it picks up a
	 * station just saved by SetUrl or the save button.
	 */
	public void Refresh() {
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		final String url_ws = mySharedPreferences.getString("ws_url_1", "");

		// Built the same way as in onCreate: the last path segment is replaced with "sunbird.txt".
		String ws2 = url_ws.substring(0, url_ws.lastIndexOf("/") + 1) + "sunbird.txt";
		
		Thread thread = new Thread(new Runnable(){
			@Override 
		    public void run() {
				 try {
					data.publicCumulus(getApplicationContext(), data, url_ws, ws2);
					RefreshData(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} //run
 		});//runnable
		thread.start();
	}	


	/**
	 * Rebuilds the detail table from scratch on each refresh. removeAllViews keeps repeated
	 * refreshes from stacking copies of the rows.
	 */
	public void InitDataCumulus(Vreme data) {
		LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.Podatki);
		linearLayout.removeAllViews();
		
		// i flips between 0 and 1 after each row (0, 1, 0, ...) and is passed as the third
		// argument. It is reset to 0 at the start of each section.
		int i=0;
		
		AddNewText(getResources().getString(R.string.Dew), data.dew, i); i=1-i;
		AddNewText(" ", " ", 1);		// Konec Vrstice
		
		// The forecast text gets its own wrapping row, because it can be longer than the
		// label/value rows.
		AddNewTextNapoved(data.forecast_text); i=1-i;
		AddNewText(" ", " ", 1);		// Konec Vrstice
		
		// Today ==============================
		i=0;
		AddNaslov(getResources().getString(R.string.Today));
		AddNewText(getResources().getString(R.string.TMax_temp), data.today_temp_high, i); i=1-i;
		AddNewText(getResources().getString(R.string.TMin_temp),  data.today_temp_low, i); i=1-i;
		AddNewText(getResources().getString(R.string.THigh_pressure), data.today_press_high, i); i=1-i;
		AddNewText(getResources().getString(R.string.TLow_pressure), data.today_press_low, i); i=1-i;
		AddNewText(getResources().getString(R.string.TMax_windspeed), data.today_max_windspeed, i); i=1-i;
		AddNewText(getResources().getString(R.string.TMax_windgust), data.today_max_windgust, i); i=1-i;
		AddNewText(getResources().getString(R.string.TRainfall), data.today_rainfall, i); i=1-i;
		AddNewText(getResources().getString(R.string.TRainfall_hour), data.today_hour_rainfall, i); i=1-i;
		
		AddNewText(" ", " ", 1);
		
		// Yesterday ==============================
		i=0;
		AddNaslov(getResources().getString(R.string.Yesterday));
		AddNewText(getResources().getString(R.string.YMax_temp), data.yesterday_temp_high, i); i=1-i;
		AddNewText(getResources().getString(R.string.YMin_temp), data.yesterday_temp_low, i); i=1-i;
		AddNewText(getResources().getString(R.string.YHigh_pressure), data.yesterday_press_high, i); i=1-i;
		AddNewText(getResources().getString(R.string.YLow_pressure), data.yesterday_press_low, i); i=1-i;
		AddNewText(getResources().getString(R.string.YMax_windspeed), data.yesterday_max_windspeed, i); i=1-i;
		AddNewText(getResources().getString(R.string.YMax_windgust), data.yesterday_max_windgust, i); i=1-i;
		AddNewText(getResources().getString(R.string.YRainfall), data.yesterday_rainfall, i); i=1-i;
		
		AddNewText(" ", " ", 1);
		
		// Records ================================
		i=0;
		AddNaslov(getResources().getString(R.string.Records));
		AddNewText(getResources().getString(R.string.RMax_temp), data.rec_high_temp, i); i=1-i;
		AddNewText(getResources().getString(R.string.RMin_temp), data.rec_low_temp, i); i=1-i;
		AddNewText(getResources().getString(R.string.RHigh_pressure), data.rec_high_press, i); i=1-i;
		AddNewText(getResources().getString(R.string.RLow_pressure), data.rec_low_press, i); i=1-i;
		AddNewText(getResources().getString(R.string.RMax_windspeed), data.rec_max_windspeed, i); i=1-i;
		AddNewText(getResources().getString(R.string.RMax_windgust), data.rec_max_windgust, i); i=1-i;
		AddNewText(getResources().getString(R.string.RRainfall_day), data.rec_day_rainfall, i); i=1-i;
		AddNewText(getResources().getString(R.string.RRainfall_hour), data.rec_hour_rainfall, i); i=1-i;
		
		AddNewText(" ", " ", 1);
	}

	/**
	 * Appends a section heading to the Podatki table, at 28 sp, or 18 sp when the screen is
	 * exactly 240 pixels wide.
	 */
	public void AddNaslov(String naslov) {
		LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.Podatki);
		
		TextView valueTV;
		valueTV = new TextView(this);
		valueTV.setText(naslov);
		
		int FontSize = 28;
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.widthPixels == 240) {
			FontSize = 18;
		}
	
		// The alpha byte is FF, so the colour is fully opaque.
		valueTV.setTextColor(0xFF00C6FF);
		valueTV.setTextSize(FontSize);
		valueTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(valueTV);
	}
	
	/**
	 * Appends one full-width row that holds only the forecast text, 20 sp (18 sp on 240-pixel
	 * screens), and lets it wrap over several lines.
	 */
	public void AddNewTextNapoved(String naslov) {
		LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.Podatki);
		
		LinearLayout l1 = new LinearLayout(this);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		l1.setPadding(0, 4, 0, 4);

		int FontSize = 20;
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.widthPixels == 240) {
			FontSize = 18;
		}
	    
		TextView valueTV2 = new TextView(this);
		valueTV2.setText(naslov);
		valueTV2.setSingleLine(false);
		valueTV2.setTextSize(FontSize);
		// A zero width plus the fill-parent layout params makes the view take its width from its
		// parent, so long text wraps instead of widening the row.
		valueTV2.setWidth(0);
		valueTV2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		l1.addView(valueTV2);
		linearLayout.addView(l1);
	}
	
	/**
	 * Appends one label/value row to the Podatki table. The label gets a fixed pixel width, so the
	 * values line up in one column.
	 */
	public void AddNewText(String naslov, String data, int background) {
		LinearLayout linearLayout;
		linearLayout = (LinearLayout) findViewById(R.id.Podatki);
	
		int FontSize1 = 14;
		int FontSize2 = 20;
		int LayoutWidth = 350;

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On 240-pixel-wide screens the label column shrinks from 350 to 120 pixels and the value
		// text from 20 to 18 sp.
		if(dm.widthPixels == 240) {
			FontSize1 = 14;
			FontSize2 = 18;
			LayoutWidth = 120;
		}
		
		LinearLayout l1 = new LinearLayout(this);
	    l1.setOrientation(LinearLayout.HORIZONTAL);

	    l1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    l1.setPadding(0, 4, 0, 4);
	    
		TextView valueTV;
		valueTV = new TextView(this);
		valueTV.setText(naslov);
		valueTV.setTextSize(FontSize1);
		// The width is a raw pixel count passed to LayoutParams, not a density-scaled value.
		valueTV.setLayoutParams(new LayoutParams(LayoutWidth, LayoutParams.WRAP_CONTENT));
			
		TextView valueTV2;
		valueTV2 = new TextView(this);
		valueTV2.setText(data);
		valueTV2.setTextSize(FontSize2);
		valueTV2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	
	    l1.addView(valueTV);
	    l1.addView(valueTV2);
		linearLayout.addView(l1);
	}
	
	/**
	 * Fills the location submenu from the first five save slots. Titles go to loc1..loc5 in order,
	 * skipping empty slots, and the unused items are removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuabout, menu);
	    
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		
		//Nastavimo iz preference
		final String url_ws = mySharedPreferences.getString("ws_url_1", "");
		
		//Preverimo obstoječe
		int added = 0;
		// Only slots 0 to 4 are checked, even though the save button keeps up to 40. For example,
		// with slots 0 and 3 filled, loc1 and loc2 get those URLs.
		for(int i=0;i<5;i++)
		{
			final String url_save = mySharedPreferences.getString("ws_url_save_"+i, "");
			
			if(!url_save.equals("")) {
				if(added == 0) {
					mi = menu.findItem(R.id.loc1);
			        mi.setTitle(url_save);
				}
				if(added == 1) {
					mi = menu.findItem(R.id.loc2);
			        mi.setTitle(url_save);
				}
				if(added == 2) {
					mi = menu.findItem(R.id.loc3);
			        mi.setTitle(url_save);
				}
				if(added == 3) {
					mi = menu.findItem(R.id.loc4);
			        mi.setTitle(url_save);
				}
				if(added == 4) {
					mi = menu.findItem(R.id.loc5);
			        mi.setTitle(url_save);
				}
				added++;
			}
		}
		
		// Each missing item is removed, counting down from five: with added = 2, loc3, loc4 and
		// loc5 are dropped.
		if(added < 1) menu.findItem(R.id.location).getSubMenu().removeItem(R.id.loc1);
		if(added < 2) menu.findItem(R.id.location).getSubMenu().removeItem(R.id.loc2);
		if(added < 3) menu.findItem(R.id.location).getSubMenu().removeItem(R.id.loc3);
		if(added < 4) menu.findItem(R.id.location).getSubMenu().removeItem(R.id.loc4);
		if(added < 5) menu.findItem(R.id.location).getSubMenu().removeItem(R.id.loc5);

		return true;
	}

	/**
	 * Every case returns true, so the activity always treats the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_location:
			EnterLocation();
			break;
		// The saved-location items carry their URL as the menu title, so the title itself is the
		// station address.
		case R.id.loc1:
			SetUrl(item.getTitle().toString());
			break;
		case R.id.loc2:
			SetUrl(item.getTitle().toString());
			break;
		case R.id.loc3:
			SetUrl(item.getTitle().toString());
			break;
		case R.id.loc4:
			SetUrl(item.getTitle().toString());
			break;
		case R.id.loc5:
			SetUrl(item.getTitle().toString());
			break;
		
		case R.id.ic_menu_refresh:
			Refresh();
			break;
		case R.id.ic_menu_settings:
			Preferences();
			break;
		case R.id.ic_menu_info_details:
			About();
			break;
		case R.id.ic_menu_izhod:
			Exit();
			break;
		default:
			break;
		}
		return true;
	}
	
	void SetUrl(String url) {
		String s = "";
		if(url.startsWith("http://") || url.startsWith("https://"))
		{
			s = url;
		} else 
		{
			s = "http://" + url;
		}
		
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("ws_url_1", s);
		// commit finishes before Refresh, which reads "ws_url_1" back from preferences.
		editor.commit();

		Refresh();
	}
	
    /**
     * Schedules both widget update services to run one second from now, so the widgets redraw with
     * the current settings.
     */
    public void RefreshWidget() {	
		Time now = new Time();
		now.set(System.currentTimeMillis() + 1000);
		long nextUpdate = now.toMillis(false);

		Intent updateIntent = new Intent(UpdateService2x1.ACTION_UPDATE_ALL);
		updateIntent.setClass(this, UpdateService2x1.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, updateIntent, 0);

		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Cancelling first removes any pending alarm for an equal PendingIntent, so only the new
		// one-second alarm remains.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate , pendingIntent);

		Time now2 = new Time();
		now2.set(System.currentTimeMillis() + 1000);
		long nextUpdate2 = now2.toMillis(false);

		Intent updateIntent2 = new Intent(UpdateService4x2.ACTION_UPDATE_ALL);
		updateIntent2.setClass(this, UpdateService4x2.class);
		// Request code 0 is reused, but the target class differs from the first intent, so this
		// PendingIntent is separate from the 2x1 one.
		PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, updateIntent2, 0);

		AlarmManager alarmManager2 = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager2.cancel(pendingIntent2);
		alarmManager2.set(AlarmManager.RTC_WAKEUP, nextUpdate2 , pendingIntent2);		
    }
	
	public void Preferences() {
		Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
		startActivity(settingsActivity);
	}
	
	/**
	 * Ends the whole process at once instead of just finishing the activity.
	 */
	public void Exit() {
		System.exit(0);
	}
	
	/**
	 * Shows an untitled, cancelable dialog with the app name, version and description strings.
	 */
	public void About() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.aboutdialog);
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.AboutDialogNaslov);
		String s = "<font color=\"#00adf8\">Weather station</font>";
		text.setText(Html.fromHtml(s));

		TextView text1 = (TextView) dialog.findViewById(R.id.AboutDialogVerzija);
		// Stays "??" when the package lookup throws NameNotFoundException.
		String Version = "??";
		
		try {
			Version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		text1.setText(Html.fromHtml("<FONT color=\"#ababab\">"+ getResources().getString(R.string.About_Version)+  " "+Version+"</FONT>"));
		
		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView01);
		img.setImageResource(R.drawable.ic_launcher);

		TextView text2 = (TextView) dialog.findViewById(R.id.OpisAbout);
		
		text2.setText(Html.fromHtml(
			       "<FONT color=\"#c0c0c0\">"+getResources().getString(R.string.About_Author)+": </FONT>"+
			       "<FONT color=\"#00adf8\">Marko Horvat</FONT>"+ 
				   "<br/>"+
				   "<FONT color=\"#c0c0c0\">" + getResources().getString(R.string.About_Translated) + "</FONT>"+
			       "<br/><br/>"+
			       "<FONT color=\"#c0c0c0\">" + getResources().getString(R.string.About_Description) + "</FONT>"+ "<FONT color=\"#c0c0c0\"> </FONT>" +
			       "<br/><br/>"
			    ));

		dialog.show();
	}
	
	/**
	 * Builds the station URL dialog. Save stores the URL as current and merges it into the saved
	 * list, Close dismisses, and More opens the picker of saved URLs.
	 */
	public void EnterLocation() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens exactly 240 pixels wide get a separate compact layout.
		if(dm.widthPixels == 240) {
			dialog.setContentView(R.layout.set_location240);
		} else {
			dialog.setContentView(R.layout.set_location);
		}
		
		dialog.setCancelable(true);
		
		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView01);
		img.setImageResource(R.drawable.ic_launcher);

		TextView text = (TextView) dialog.findViewById(R.id.Naslov);
		String s = "<font color=\"#00adf8\">" + getResources().getString(R.string.URL_station_url) + "</font>";  
        text.setText(Html.fromHtml(s));
		
        TextView text3 = (TextView) dialog.findViewById(R.id.Naslov2);
        String s3 = "<font color=\"#b0b0b0\">" + getResources().getString(R.string.URL_enter_url) + " </font>";
        text3.setText(Html.fromHtml(s3 + "<font color=\"#b0b0b0\">"+ getResources().getString(R.string.URL_example_url) + " </font>" +
        		"<br/><font color=\"#00adf8\">http://www.your_host.com/realtime.xml</font><br/>"));

        final EditText etm = (EditText)dialog.findViewById(R.id.url_location);

        SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		String url_ws = mySharedPreferences.getString("ws_url_1", "");
        if(url_ws.equals("") || url_ws.equals("http://")) {
        	url_ws = "http://www." + getResources().getString(R.string.URL_part) + ".com/realtime.xml";
        }

		etm.setText(url_ws);

        TextView textPoj = (TextView) dialog.findViewById(R.id.pojasnilo);
        
        String spoj = "";
        spoj += "<font color=\"#b0b0b0\">"+getResources().getString(R.string.URL_line1)+"</font>";
		spoj += "<br/><font color=\"#b0b0b0\">"+getResources().getString(R.string.URL_line2)+"</font><br/>"+
		        "<font color=\"#00adf8\">&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.URL_line6)+" realtime.xml</font>";
		spoj += "<br/><font color=\"#b0b0b0\">"+ getResources().getString(R.string.URL_line3) + "</font>"+
				"<br/><font color=\"#00adf8\">&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.URL_line6)+" realtime.txt</font>";
		spoj += "<br/><font color=\"#b0b0b0\">"+ getResources().getString(R.string.URL_line4) + " </font>"+
				"<font color=\"#00adf8\">sunbird.txt</font>";
		spoj += "<br/><br/>";
		spoj += "<font color=\"#b0b0b0\">"+ getResources().getString(R.string.URL_line5) + "</font>"+
				"<br/><font color=\"#00adf8\">&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.URL_line6)+" realtime.xml, realtime.txt</font>";
		spoj += "<br/><br/>"; 
        textPoj.setText(Html.fromHtml(spoj));
		        
		Button buttonClose = (Button) dialog.findViewById(R.id.ButtonClose);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button buttonSave = (Button) dialog.findViewById(R.id.ButtonSave);
		// Save does not dismiss the dialog; it writes the preferences, then refetches with the new
		// station.
		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etm = (EditText) dialog.findViewById(R.id.url_location);
				final String url = etm.getText().toString();

					String s;
					
					s = url;
					
					if(s.startsWith("http://") || s.startsWith("https://"))
					{
						s = url; 
					} else 
					{
						s = "http://" + url;
					}
					
					int i;
		    		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		    		SharedPreferences.Editor editor = mySharedPreferences.edit();
		    		editor.putString("ws_url_1", s);
		    		
		    		//Preverimo obstoječe
					final String url_ws = mySharedPreferences.getString("ws_url_1", "");
					
					// Existing entries are copied into turl in slot order, so empty slots in
					// between are squeezed out.
					String[] turl = new String[40];
					boolean alredayExist;
					alredayExist = false;
					int added_elements = 0;
					for(i=0; i<40; i++)
					{
						final String url_save = mySharedPreferences.getString("ws_url_save_"+i, "");
						if(!url_save.equals("")) {
							if(url_save.toLowerCase().equals(s.toLowerCase())) {
								alredayExist = true;
							}
							turl[added_elements] = url_save;
							added_elements++;
						}
					}
					
					// The new URL is appended after the existing entries only if no match was
					// found and a slot is free. For example, slots 0="a" and 2="b" with a new
					// "c" end up as 0="a", 1="b", 2="c".
					if(alredayExist == false && added_elements < 40) {
						turl[added_elements] = s; 
						added_elements++;
					}
					
					// All 40 slots are rewritten, and those past the list are set to "", so the
					// saved list stays packed from slot 0.
					for(i=0; i<40; i++) {
						if(i < added_elements) {
							editor.putString("ws_url_save_"+i, turl[i]);
						} else {
							editor.putString("ws_url_save_"+i, "");
						}
					}
		    		
		    		// Commit before Refresh, so the new current URL is on disk when the fetch
		    		// thread reads it.
		    		editor.commit();
		    		
		    		Refresh();
		    		
			}
		});
		
		// Opens the saved-URL picker; a choice there is copied into this dialog's URL field
		// through PostaviText.
		Button buttonMore = (Button) dialog.findViewById(R.id.ButtonMore);
		buttonMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Dialog Select station
				DialogName();
				if(selectedItem != -1)
				{
				}
				
			}
		});
		
    	dialog.show();
	}
	
	/**
	 * Writes text into the URL field of the dialog held in the dialog field. findViewById returns
	 * null when that dialog is not the location dialog, so nothing is written then.
	 */
	public void PostaviText(String s) 
	{
		EditText etm = (EditText) dialog.findViewById(R.id.url_location);
		if(etm != null) etm.setText(s);
	}
	
	/**
	 * Index of the row picked in the saved-URL list; -1 means nothing has been picked since the
	 * list opened.
	 */
	private int selectedItem;
	
	/**
	 * Lists the saved station URLs in a single-choice dialog; OK copies the picked one into the
	 * location dialog's URL field.
	 */
	public void DialogName() {
		CharSequence[] savedUrls;
		
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		int i, count=0;
		// Counts the filled slots from 0 up to the first empty one. The save button keeps the list
		// packed, so this is the number of saved URLs.
		for(i=0; i<40; i++) {
			final String url_save = mySharedPreferences.getString("ws_url_save_"+i, "");
			if(!url_save.equals("")) 
			{
			} else {
				break;
			}
		}
		
		count = i;
		// With no saved URLs no dialog is shown.
		if(count>0) {
			savedUrls = new CharSequence[count];

			for(i=0; i<40; i++) {
				final String url_save = mySharedPreferences.getString("ws_url_save_"+i, "");
				if(!url_save.equals("")) 
				{
					savedUrls[i] = url_save;
				}
			}
			
			
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setIcon(R.drawable.ic_launcher);
			alt_bld.setTitle("Select one Digit");
			// Reset before each show, so an earlier pick does not carry over when OK is pressed
			// without a new choice.
			selectedItem = -1;
			alt_bld.setSingleChoiceItems(savedUrls, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					selectedItem = item;
				}
			});
	
			alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// OK with no row picked leaves the URL field unchanged.
					if(selectedItem >= 0) {
						PostaviText(savedUrls[selectedItem].toString());
					}
				}
			});
			
			alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					
				}
			});
					
			AlertDialog alert = alt_bld.create();
			alert.show();
		}
	}

}

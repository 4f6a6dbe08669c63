/*
 * Builds the widget settings screen and copies each choice into the app's own private preferences
 * file, named by WeatherStationActivity.MY_PREFS. onCreate first applies the saved language to the
 * resources. It then loads the preference XML, fills three list preferences from parallel label
 * and value arrays and five checkboxes from stored ints, and attaches listeners that write each
 * change back to that file as it happens. List choices are saved as strings and checkbox states as
 * 1 or 0 ints, under keys that differ from the XML keys. When the screen stops, onStop reschedules
 * both widget update services to run about a second later so the widgets pick up the new settings.
 */
package ales.veluscek.weatherstation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.format.Time;

import java.util.Locale;

public class Preferences extends PreferenceActivity{

	/**
	 * Holds the stored refresh-visibility flag, 1 or 0, which onCreate copies from the saved
	 * setting; 1 is also the default when nothing is saved.
	 */
	public int DefultRefreshVisible = 1;

	/**
	 * Labels shown in the refresh list; each index pairs with the same index in UpdateValues, and
	 * onCreate overwrites all ten with localized strings.
	 */
	public String[] UpdateTimes = {"Manual refresh", "1min", "5min", "10min", "30min", "1h", "3h", "6h", "12h", "24h"};
	/**
	 * Refresh intervals in milliseconds, stored as strings. For example, index 5 is 3600000 = 60 ×
	 * 60 × 1000, one hour, and "0" pairs with the manual-refresh label.
	 */
	public String[] UpdateValues = {"0", "60000", "300000", "600000", "1800000", "3600000", "10800000", "21600000", "43200000", "86400000"};
	public int DefultLanguage = 0;
	/**
	 * onCreate replaces only the first three names with localized strings; the rest stay as
	 * written here. Index j pairs with LanguagesValues[j].
	 */
	public String[] Languages = {"English", "Český", "Français", "Slovenščina", "Italiano", "Polski", "Dansk", "Español", "Norsk", "Svensk", "Deutsch"};
	
	public String[] LanguagesValues = {"en", "cs", "fr", "sl", "it", "pl", "dk", "es", "no", "se", "de"};
	/**
	 * Starts as "0", the manual setting, and onCreate replaces it with the saved interval.
	 */
	public String UpdateTimeStart = UpdateValues[0];
	/**
	 * Index into UpdateObKlikuValues, so the default action value is "2", labelled Refresh widget.
	 */
	public int DefultObKliku = 1;
	public int DefultTime = 0;

	public String[] UpdateObKliku = {"Run app", "Refresh widget", "Run app & Refresh widget", "Do nothing"};
	/**
	 * These values are not in label order: index 2 stores "4" for Run app & Refresh widget and
	 * index 3 stores "3" for Do nothing. Lookups must therefore go through the array index, not
	 * the number.
	 */
	public String[] UpdateObKlikuValues = {"1", "2", "4", "3"};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// Zmiana jezyka w apce
		final int mode = Activity.MODE_PRIVATE;
		// The same private file is reopened in each listener and in onStop. Every setting this
		// screen writes lives there, not only in the default store the XML preferences use.
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);
		String lang = mySharedPreferences.getString("language", "en");

		// The stored code passes through WeatherStationActivity.CheckLanguage before use, with
		// "en" as the fallback when nothing is saved.
		lang = WeatherStationActivity.CheckLanguage(lang);

		String languageToLoad = lang;
		Locale locale = new Locale(languageToLoad); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The locale must be applied to the resources before addPreferencesFromResource and the
		// getString calls below, or the titles and labels would load in the previous language.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		addPreferencesFromResource(R.xml.preferences);


		UpdateTimes[0] = getResources().getString(R.string.pref_manual);
		UpdateTimes[1] = getResources().getString(R.string.pref_1min);
		UpdateTimes[2] = getResources().getString(R.string.pref_5min);
		UpdateTimes[3] = getResources().getString(R.string.pref_10min);
		UpdateTimes[4] = getResources().getString(R.string.pref_30min);
		UpdateTimes[5] = getResources().getString(R.string.pref_1h);
		UpdateTimes[6] = getResources().getString(R.string.pref_3h);
		UpdateTimes[7] = getResources().getString(R.string.pref_6h);
		UpdateTimes[8] = getResources().getString(R.string.pref_12h);
		UpdateTimes[9] = getResources().getString(R.string.pref_24h);
		
		UpdateObKliku[0] = getResources().getString(R.string.pref_run_app);
		UpdateObKliku[1] = getResources().getString(R.string.pref_ref_widget);
		UpdateObKliku[2] = getResources().getString(R.string.pref_run_refresh);
		UpdateObKliku[3] = getResources().getString(R.string.pref_do_nothing);
		
		Languages[0] = getResources().getString(R.string.pref_language_en);
		Languages[1] = getResources().getString(R.string.pref_language_cs);
		Languages[2] = getResources().getString(R.string.pref_language_fr);


		//JEZIK
		ListPreference defla =  (ListPreference) findPreference("language");

		defla.setEntries(Languages);
		defla.setEntryValues(LanguagesValues);
		defla.setDefaultValue(LanguagesValues[DefultLanguage]);

		// Reads the saved code from the app file, not from the ListPreference's own store. The
		// loop finds the matching index to build the summary and select the entry; if no code
		// matches, the summary and value keep what the XML set.
		final String deflang = mySharedPreferences.getString("language", LanguagesValues[DefultLanguage]);
		int j=0;
		for(j=0;j<LanguagesValues.length;j++)
			if (deflang.equals(LanguagesValues[j]))
			{
				defla.setSummary(getResources().getString(R.string.pref_sub_language) + " " + Languages[j]);
				defla.setValue(deflang);
			}


		// Updates the summary and commits the code to the app file. It then finishes and restarts
		// this activity so that onCreate runs again and applies the new locale. Returning true
		// also lets the list save the value to its own store.
		defla.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String value = newValue.toString();
				int j=0;
				for(j=0;j<LanguagesValues.length;j++)
					if (value.equals(LanguagesValues[j]))
						preference.setSummary(getResources().getString(R.string.pref_sub_language) + " " + Languages[j]);

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putString("language",  value);
				editor.commit();

				// Restart the screen so the new language is applied
				Preferences.this.finish();  
				// Starting a fresh instance makes onCreate rerun from the top, including the
				// locale step, so every label reloads in the chosen language.
				startActivity(new Intent(getApplicationContext(), Preferences.class));

				return true;
			}

		});



		//TIME REFRESH
		ListPreference deflt =  (ListPreference) findPreference("widget_update_time");

		deflt.setEntries(UpdateTimes);
		deflt.setEntryValues(UpdateValues);
		deflt.setDefaultValue(UpdateValues[DefultTime]);

		// As with the language, the saved interval comes from the app file, with index 0's "0" as
		// the default. A stored "600000" matches index 3 and shows the 10-minute label.
		final String def = mySharedPreferences.getString("widget_update_time", UpdateValues[DefultTime]);
		UpdateTimeStart = def;
		for(j=0;j<UpdateValues.length;j++)
			if (def.equals(UpdateValues[j]))
			{
				deflt.setSummary(getResources().getString(R.string.pref_refreshtime) + " " + UpdateTimes[j]);
				deflt.setValue(def);
			}



		// Only stores the new interval; the update services are rescheduled later, when onStop
		// runs.
		deflt.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String value = newValue.toString();
				int j=0;
				for(j=0;j<UpdateValues.length;j++)
					if (value.equals(UpdateValues[j]))
						preference.setSummary(getResources().getString(R.string.pref_refreshtime) + " " + UpdateTimes[j]);

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putString("widget_update_time",  value);
				editor.commit();

				return true;
			}

		});




		//on click action
		ListPreference defok =  (ListPreference) findPreference("widget_ob_kliku");

		defok.setEntries(UpdateObKliku);
		defok.setEntryValues(UpdateObKlikuValues);
		defok.setDefaultValue(UpdateObKlikuValues[DefultObKliku]);

		// With no saved value, the default "2" matches index 1, so the summary shows the Refresh
		// widget label.
		final String defoks = mySharedPreferences.getString("widget_ob_kliku", UpdateObKlikuValues[DefultObKliku]);
		for(j=0;j<UpdateObKlikuValues.length;j++)
			if (defoks.equals(UpdateObKlikuValues[j]))
			{
				defok.setSummary(UpdateObKliku[j]);
				defok.setValue(defoks);
			}

		// Same pattern as the refresh-time listener, but the summary is the bare action label with
		// no prefix string.
		defok.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String value = newValue.toString();
				int j=0;
				for(j=0;j<UpdateObKlikuValues.length;j++)
					if (value.equals(UpdateObKlikuValues[j]))
						preference.setSummary(UpdateObKliku[j]);

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putString("widget_ob_kliku",  value);
				editor.commit();

				return true;
			}

		});



		//UV INDEX WIDGET
		final CheckBoxPreference customPrefUVINDEX = (CheckBoxPreference) findPreference("widged_uvindex");
		// The stored int, not the checkbox's own boolean, decides the initial state; a missing key
		// counts as 1, shown.
		final int OpazovanjaUVINDEX = mySharedPreferences.getInt("WidgetUVIndex", 1);
		if (OpazovanjaUVINDEX==1)
		{
			customPrefUVINDEX.setChecked(true);
			customPrefUVINDEX.setSummary(getResources().getString(R.string.pref_widgetuvindexvisible));
		}
		else
		{
			customPrefUVINDEX.setChecked(false);
			customPrefUVINDEX.setSummary(getResources().getString(R.string.pref_widgetuvindexhidden));
		}


		customPrefUVINDEX.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				
				// A CheckBoxPreference toggles and persists its own state before the click
				// listener runs, so this read returns the new state under the XML key. That state
				// is then stored as 1 or 0 under WidgetUVIndex in the app file.
				boolean checked = preference.getPreferenceManager().getSharedPreferences().getBoolean(preference.getKey(), false); 
				int checkedValue;
				if(checked) checkedValue = 1;
				else checkedValue = 0;
				

				if (checkedValue==0)
					preference.setSummary(getResources().getString(R.string.pref_widgetuvindexhidden));
				else
					preference.setSummary(getResources().getString(R.string.pref_widgetuvindexvisible));

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putInt("WidgetUVIndex",  checkedValue);
				editor.commit();

				return true;
			}
		});





		//SOLAR RADIATION WIDGET
		CheckBoxPreference customPrefSolarRadiation = (CheckBoxPreference) findPreference("widged_solarradiation");
		// Same scheme as the UV index box, stored under WidgetSolarRadiation with 1 as the
		// default.
		final int OpazovanjaSolarRadiation = mySharedPreferences.getInt("WidgetSolarRadiation", 1);
		if (OpazovanjaSolarRadiation==1)
		{
			customPrefSolarRadiation.setChecked(true);
			customPrefSolarRadiation.setSummary(getResources().getString(R.string.pref_widgetsolarradiationvisible));
		}
		else
		{
			customPrefSolarRadiation.setChecked(false);
			customPrefSolarRadiation.setSummary(getResources().getString(R.string.pref_widgetsolarradiationhidden));
		}


		customPrefSolarRadiation.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				
				boolean checked = preference.getPreferenceManager().getSharedPreferences().getBoolean(preference.getKey(), false); 
				int checkedValue;
				if(checked) checkedValue = 1;
				else checkedValue = 0;

				if (checkedValue==0)
					preference.setSummary(getResources().getString(R.string.pref_widgetsolarradiationhidden));
				else
					preference.setSummary(getResources().getString(R.string.pref_widgetsolarradiationvisible));

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putInt("WidgetSolarRadiation",  checkedValue);
				editor.commit();

				return true;
			}
		});






		// OPEN WEATHER API ICON WIDGET
		CheckBoxPreference customPrefopenWeatherIcon = (CheckBoxPreference) findPreference("widged_openweatherapiicon");
		// This box sets no summary, here or in its listener, so its text stays as the XML defines
		// it.
		final int OpazovanjaOWAI = mySharedPreferences.getInt("WidgetOpenWeatherApiIcon", 1);
		if (OpazovanjaOWAI==1)
			customPrefopenWeatherIcon.setChecked(true);
		else
			customPrefopenWeatherIcon.setChecked(false);

		// Stores the new state as 1 or 0 under WidgetOpenWeatherApiIcon, read the same way as the
		// other boxes.
		customPrefopenWeatherIcon.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {

				boolean checked = preference.getPreferenceManager().getSharedPreferences().getBoolean(preference.getKey(), false); 
				int checkedValue;
				if(checked) checkedValue = 1;
				else checkedValue = 0;

				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putInt("WidgetOpenWeatherApiIcon",  checkedValue);
				editor.commit();

				return true;
			}
		});


		//BACKGROUND WIDGET
		CheckBoxPreference customPrefOzadje = (CheckBoxPreference) findPreference("widged_background");
		// Same pattern as the other boxes, using the key WidgetBackground with a default of 1.
		final int OpazovanjaOzadje = mySharedPreferences.getInt("WidgetBackground", 1);
		if (OpazovanjaOzadje==1)
		{
			customPrefOzadje.setChecked(true);
			customPrefOzadje.setSummary(getResources().getString(R.string.pref_widgetbackvisible));
		}
		else
		{
			customPrefOzadje.setChecked(false);
			customPrefOzadje.setSummary(getResources().getString(R.string.pref_widgetbackinvisible));
		}


		customPrefOzadje.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {
				
				boolean checked = preference.getPreferenceManager().getSharedPreferences().getBoolean(preference.getKey(), false); 
				int checkedValue;
				if(checked) checkedValue = 1;
				else checkedValue = 0;

				if (checkedValue==0)
					preference.setSummary(getResources().getString(R.string.pref_widgetbackinvisible));
				else
					preference.setSummary(getResources().getString(R.string.pref_widgetbackvisible));


				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putInt("WidgetBackground",  checkedValue);
				editor.commit();

				return true;
			}
		});


		//REFRESH TIME WIDGET
		CheckBoxPreference customPrefRefre = (CheckBoxPreference) findPreference("widged_refresh_visible");
		final int OpazovanjaRefre = mySharedPreferences.getInt("WidgetRefreshVisible", 1);
		DefultRefreshVisible = OpazovanjaRefre;
		// Checked pairs with the pref_widgetrefreshtimeinvisible text and unchecked with
		// pref_widgetrefreshtimevisible, both here and in the listener below; keep the two in step
		// when changing either.
		if (OpazovanjaRefre==1)
		{
			customPrefRefre.setChecked(true);
			customPrefRefre.setSummary(getResources().getString(R.string.pref_widgetrefreshtimeinvisible));
		}
		else
		{
			customPrefRefre.setChecked(false);
			customPrefRefre.setSummary(getResources().getString(R.string.pref_widgetrefreshtimevisible));
		}


		customPrefRefre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(final Preference preference) {

				boolean checked = preference.getPreferenceManager().getSharedPreferences().getBoolean(preference.getKey(), false); 
				int checkedValue;
				if(checked) checkedValue = 1;
				else checkedValue = 0;

				// Uses the same summary pairing as the initial setup above, so a click shows the
				// text the screen would show on reopening.
				if (checkedValue==1)
					preference.setSummary(getResources().getString(R.string.pref_widgetrefreshtimeinvisible));
				else
					preference.setSummary(getResources().getString(R.string.pref_widgetrefreshtimevisible));


				final int mode = Activity.MODE_PRIVATE; 
				SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

				Editor editor = mySharedPreferences.edit();
				editor.putInt("WidgetRefreshVisible",  checkedValue);
				editor.commit();

				return true;
			}
		});


	}



	/** Called when the activity is stopped; schedules an immediate widget update. */
	@Override
	protected void onStop()
	{
		final int mode = Activity.MODE_PRIVATE;
		SharedPreferences mySharedPreferences = getApplicationContext().getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

		mySharedPreferences.getString("widget_update_time", UpdateValues[DefultTime]);
		mySharedPreferences.getString("widget_ob_kliku", UpdateObKlikuValues[DefultObKliku]);
		mySharedPreferences.getInt("WidgetBackground", 1);
		mySharedPreferences.getInt("WidgetRefreshVisible", 1);


		// Update service for 2x1
		Time time = new Time();
		// Time keeps only whole seconds, so toMillis drops the sub-second part. At 12:00:00.750
		// the alarm lands at 12:00:01.000, between a quarter of a second and one second from now.
		time.set(System.currentTimeMillis() + 1000);
		long nextUpdate = time.toMillis(false);
		Intent updateIntent = new Intent(UpdateService2x1.ACTION_UPDATE_ALL);
		updateIntent.setClass(this, UpdateService2x1.class);
		// This PendingIntent matches any earlier one with the same action, class and request code
		// 0. The cancel call therefore clears a pending alarm for this service before the one-shot
		// alarm below is set.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0 /* no requestCode */, updateIntent, 0 /* no flags */);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// RTC_WAKEUP uses wall-clock time and wakes the device, so the update can run while the
		// device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);


		// Update service for 4x2
		time = new Time();
		time.set(System.currentTimeMillis() + 1000);
		nextUpdate = time.toMillis(false);
		// Same one-shot scheduling for the 4x2 service. Its intent differs in action and class, so
		// cancelling it does not touch the 2x1 alarm.
		updateIntent = new Intent(UpdateService4x2.ACTION_UPDATE_ALL);
		updateIntent.setClass(this, UpdateService4x2.class);
		pendingIntent = PendingIntent.getService(this, 0 /* no requestCode */, updateIntent, 0 /* no flags */);
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);

		super.onStop();
	}



}

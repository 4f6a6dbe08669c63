/*
 * Builds the RemoteViews for 4x2 weather widgets, and arms a one-second alarm that starts
 * UpdateService4x2 on update or enable broadcasts. That service reads the preferences, loads a
 * Vreme reading for each queued widget id, calls buildUpdate and pushes the result through
 * AppWidgetManager. The service then reschedules itself if widget_update_time is set. The onUpdate
 * callback does no work, so a refresh happens only through this alarm, the service's own alarm, or
 * a tap when the click mode is 2.
 */
package ales.veluscek.weatherstation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

public class weatherstationwidget4x2 extends AppWidgetProvider {
	private static String ACTION_UPDATE_ALL = "ales.veluscek.weatherstation.updateall";
	private static String ACTION_CLICK = "ales.veluscek.weatherstation.click";

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds); 
	}
	
	@Override
	public void onEnabled(Context context) {
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	/**
	 * Returns a new RemoteViews for widget idw. The service passes act_ob_klik from the
	 * widget_ob_kliku preference, whose default is 2. When refresh is 0 the last-update label is
	 * hidden. When uvindex or solar is 1 that value is shown, and any other value blanks it.
	 */
	public static RemoteViews buildUpdate(Context context, int idw, Vreme v, int act_ob_klik, int ozad, int refresh, int tippostaje, int uvindex, int solar) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(dm);
		
		// The layout depends on screen width and ozad. A width of exactly 240 pixels picks the
		// _240 variants, and any other width picks the default ones. When ozad is 0 the
		// no-background version of either is used, which gives four possible layouts.
		Integer wid = R.layout.widget_layout421;
		if (dm.widthPixels == 240)
		{
			wid = R.layout.widget_layout421_240;
			if (ozad == 0)
				wid = R.layout.widget_layout421nb_240;
		}else
		{
			if (ozad == 0)
				wid = R.layout.widget_layout421nb;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),wid);
	    
	    // When the reading is not valid, only the click action below is set, so the widget shows
	    // the layout's initial content, including the start panel.
	    if (v.veljavnipotatki)
		{
	    	String location = v.location;
	    	
	    	views.setViewVisibility(R.id.StartLayout_42, View.GONE);
	    	
	    	Time timeNow = new Time();
	        timeNow.set(System.currentTimeMillis());
			// The label is local wall time with an unpadded hour and two-digit minutes and
			// seconds, followed by the station's refresh time; for example 14:07:30 with
			// refresh_time 14:05 gives 14:07:30 - 14:05.
			String update = timeNow.hour + ":";
			if (timeNow.minute < 10)
				update += "0";
			update += timeNow.minute + ":";
			if (timeNow.second < 10)
				update += "0";
			update += timeNow.second;
			update += " - " + v.refresh_time;
			if (refresh == 0)
				views.setViewVisibility(R.id.lastUpdate, View.INVISIBLE);
			else
				views.setViewVisibility(R.id.lastUpdate, View.VISIBLE);
					
			views.setTextViewText(R.id.lastUpdate, "" + update);
	    	
			Bitmap bmp = Vreme.GetWindBitmap(context, v.winddir);
			views.setImageViewBitmap(R.id.windir, bmp);

			views.setTextViewText(R.id.Kraj, "" + v.location);
			views.setTextViewText(R.id.Dez, "" + v.last_hour_rainfall);
			views.setTextViewText(R.id.Temp1s, "" + v.temp);
			views.setTextViewText(R.id.Temp1, "" + v.temp);
			views.setTextViewText(R.id.Vlaga, "" + v.hum);
			views.setTextViewText(R.id.Pritisk, "" + v.press);
			views.setTextViewText(R.id.Veter, "" + v.avg_windspeed + v.windunit);
			if (v.PojavIcon != null)
				views.setImageViewBitmap(R.id.VremeIconPojav, v.PojavIcon);

			// The arrow comes from the first character of presstrendval, which must be non-empty:
			// - means falling, + means rising, and anything else shows the empty image.
			if (v.presstrendval.charAt(0) == '-')
				views.setImageViewBitmap(R.id.PritiskDiff, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.pressdown)).getBitmap());
			else
				if (v.presstrendval.charAt(0) == '+')
					views.setImageViewBitmap(R.id.PritiskDiff, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.pressup)).getBitmap());
				else
					views.setImageViewBitmap(R.id.PritiskDiff, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.empty)).getBitmap());

			// Sunrise and sunset are shown only when both strings are non-empty; if either is
			// empty, both texts and both icons are blanked together.
			if (!v.SunRise.equals("") && !v.SunSet.equals(""))
			{
				views.setTextViewText(R.id.Sunset, "" + v.SunSet);
				views.setTextViewText(R.id.Sunrise, "" + v.SunRise);
				views.setImageViewBitmap(R.id.SunriseImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.sunrise)).getBitmap());
				views.setImageViewBitmap(R.id.SunsetImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.sunset)).getBitmap());
			}else
			{
				views.setTextViewText(R.id.Sunset, "");
				views.setTextViewText(R.id.Sunrise, "");
				views.setImageViewBitmap(R.id.SunriseImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.empty)).getBitmap());
				views.setImageViewBitmap(R.id.SunsetImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.empty)).getBitmap());
			}
			// Switched-off values get blank text and the empty drawable rather than a change of
			// visibility.
			if ( solar == 1)
			{
				views.setTextViewText(R.id.SolarActivity, "" + v.SolarRadiation);
				views.setImageViewBitmap(R.id.SolarActivityImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.solar)).getBitmap());
			}else
			{
				views.setTextViewText(R.id.SolarActivity, "");
				views.setImageViewBitmap(R.id.SolarActivityImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.empty)).getBitmap());
			}
			if ( uvindex == 1)
			{
				views.setTextViewText(R.id.UVIndex, "" + v.UvIndex);
				views.setImageViewBitmap(R.id.UVIndexImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.uvindex)).getBitmap());
			}else
			{
				views.setTextViewText(R.id.UVIndex, "");
				views.setImageViewBitmap(R.id.UVIndexImage, ((BitmapDrawable)context.getResources().getDrawable(R.drawable.empty)).getBitmap());
			}
		}
	    		
		//stisk na widget
        if (act_ob_klik == 2)
        {
	        // With act_ob_klik 2, a tap starts UpdateService4x2, whose onStart queues every 4x2
	        // widget id. A tap on one widget therefore refreshes all of them. The id in the data
	        // URI only keeps each widget's PendingIntent distinct under request code 0.
	        Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
            updateIntent.setClass(context, UpdateService4x2.class);
            Uri data = Uri.withAppendedPath(Uri.parse("WSWidget" + "://widget/id/"), String.valueOf(idw));
            updateIntent.setData(data);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent, 0);
            views.setOnClickPendingIntent(R.id.VremeWidget42_42, pendingIntent);
        }else
        {
	        // Values 1 and 4 open the main activity; any value other than 1, 2 or 4 leaves the
	        // widget without a click action.
	        if (act_ob_klik == 1 || act_ob_klik == 4)
	        {
		        //START ACTIVITY	        
		        Intent intent = new Intent(Intent.ACTION_MAIN, null);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        ComponentName cn = new ComponentName("ales.veluscek.weatherstation", "ales.veluscek.weatherstation.WeatherStationActivity");
		        intent.setComponent(cn);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        PendingIntent myPI = PendingIntent.getActivity(context, 0, intent, 0);
		        views.setOnClickPendingIntent(R.id.VremeWidget42_42, myPI);
	        }
        }
		return views;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to the lifecycle callbacks
		// above before the alarm is handled.
		super.onReceive(context, intent);

	    // Update and enable broadcasts both schedule the service one second ahead instead of
	    // building the views inside the receiver.
	    if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
	        intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {

	        // Time for next update
	        Time time = new Time();
	        // The round trip through Time yields the current epoch time plus 1000 ms.
	        time.set(System.currentTimeMillis() + 1000);
	        long nextUpdate = time.toMillis(false);
	
	        Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
	        updateIntent.setClass(context, UpdateService4x2.class);
	        PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent, 0);
	
	        AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // Cancelling an equal PendingIntent first means repeated broadcasts leave exactly one
	        // pending start. UpdateService4x2 uses the same action, class and request code, so its
	        // own reschedule replaces this alarm too.
	        alarms.cancel(pendingIntent);
	        alarms.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);	        
	    } else if (intent.getAction().equals(ACTION_CLICK)) {
	    	
	    }
	}}

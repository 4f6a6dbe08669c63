package ales.veluscek.weatherstation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Service that refreshes all 4x2 weather station widgets on a background
 * thread and, if configured, schedules the next refresh.
 */
public class UpdateService4x2 extends Service implements Runnable {
    public static String ACTION_UPDATE_ALL = "ales.veluscek.weatherstation.updateall";

    /**
     * Guards sThreadRunning and sAppWidgetIds: onStart fills the queue and the worker thread
     * drains it.
     */
    private static Object sLock = new Object();

    // protected by sLock
    private static boolean sThreadRunning = false;

    // protected by sLock
    private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
    
    private int UPDATE_TIME = 0;

    /**
     * Adds an array of AppWidget ids that should be updated.
     */
    public static void requestUpdate(int[] appWidgetIds) {
        // Ids are appended as given, so an id requested twice is updated twice.
        synchronized (sLock) {
            for (int i : appWidgetIds) {
                sAppWidgetIds.add(i);
            }
        }
    }

    /**
     * Check if more widgets need updating.
     * @return true if there are more widgets that need to be updated
     *
     * If there is no more work to do, set sThreadRunning to false and return
     *
     * This method is synchronized because it acesses sAppWidgetIds and sThreadRunning.
     */
    private static boolean hasMoreUpdates() {
        synchronized (sLock) {
            // The empty check and clearing sThreadRunning share one lock. An id queued afterwards
            // is never stranded, because the next onStart sees no thread running and starts one.
            boolean morework = !sAppWidgetIds.isEmpty();
            if (!morework) {
                sThreadRunning = false;
            }
            return morework;
        }
    }

    /**
     * Remove and return the next widget id in the queue.
     *
     * This method is synchronized because it accesses sAppWidgetIds.
     */
    private static int getNextUpdate() {
        synchronized (sLock) {
            // An empty queue yields 0 instead of a null unboxing.
            return (sAppWidgetIds.peek() == null) ? 0 : sAppWidgetIds.poll();
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Build the widget update for widget id
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Every start queues all 4x2 widgets, whatever id the intent's data carries.
        requestUpdate(manager.getAppWidgetIds(new ComponentName(this, weatherstationwidget4x2.class)));

        synchronized (sLock) {
            // Only one worker thread runs at a time. Later starts only add ids, and the running
            // thread picks them up before it exits.
            if (!sThreadRunning) {
                sThreadRunning = true;
                new Thread(this).start();
            }
        }
    }

    public void run() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int [] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, weatherstationwidget4x2.class));
        
        if (widgetIds == null)
            return;
        // With no 4x2 widgets left, the service stops and no further refresh is scheduled.
        if (widgetIds.length == 0) {
	        stopSelf();
	        sThreadRunning = false;
        	return;
        }
        while (hasMoreUpdates()) {
            int appWidgetId = getNextUpdate();

            for (int i = 0; i < widgetIds.length && widgetIds[i] != appWidgetId; i++) {
            }

	        // Preferences and station data are reloaded for each queued id.
	        SharedPreferences mySharedPreferences = getSharedPreferences(WeatherStationActivity.MY_PREFS, MODE_PRIVATE);
        	Vreme v = new Vreme();
	        int tippostaje = 0;
	        String url_ws = mySharedPreferences.getString("ws_url_1", "");
	        // For example, ".../realtime.xml" gives ".../realtime.txt", and ".../sunbird.txt" is
	        // taken from the same folder. With no "/" in the URL, ws2 is just "sunbird.txt".
	        String ws = url_ws.replace(".xml", ".txt");
	        String ws2 = url_ws.substring(0, url_ws.lastIndexOf("/") + 1) + "sunbird.txt";
	        v.publicCumulusTxt(this,v, ws, ws2);
    		// A stored value that is not a number throws NumberFormatException and ends this
    		// thread.
    		int update_type = Integer.parseInt(mySharedPreferences.getString("widget_ob_kliku", "2"));
    		int ozad = mySharedPreferences.getInt("WidgetBackground", 1);
    		int refresh = mySharedPreferences.getInt("WidgetRefreshVisible", 1);
    		int uvindex = mySharedPreferences.getInt("WidgetUVIndex", 1);
    		int solar = mySharedPreferences.getInt("WidgetSolarRadiation", 1);
    		RemoteViews updateViews = weatherstationwidget4x2.buildUpdate(this,appWidgetId, v, update_type, ozad, refresh, tippostaje, uvindex, solar);
            // A null RemoteViews leaves that widget untouched.
            if (updateViews != null) {
            	try {
            		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            	}
            	catch (NullPointerException e) {
            		// update failed, do nothing
            	}
            }
        }
        
        //nastavim za kdaj naj se ponovno osvezi info
        SharedPreferences mySharedPreferences = getSharedPreferences(WeatherStationActivity.MY_PREFS, MODE_PRIVATE);
        // The value is added to the current time as milliseconds, so "60000" schedules the next
        // run one minute later. 0 turns scheduling off.
        UPDATE_TIME = Integer.parseInt(mySharedPreferences.getString("widget_update_time", "0"));
        if (UPDATE_TIME != 0)
        {
	        Time time = new Time();
	        time.set(System.currentTimeMillis() + UPDATE_TIME);
	        long nextUpdate = time.toMillis(false);
	
	        // This has the same action, class and request code as the providers' alarm intent, so
	        // cancel replaces any alarm they set.
	        Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
	        updateIntent.setClass(this, UpdateService4x2.class);
	        PendingIntent pendingIntent = PendingIntent.getService(this, 0, updateIntent, 0);
	
	        AlarmManager alarms = (AlarmManager)getSystemService(ALARM_SERVICE);
	        alarms.cancel(pendingIntent);
	        alarms.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);
        }
        stopSelf();
    }

    public IBinder onBind(Intent intent) {
        // We don't need to bind to this service
        return null;
    }
}

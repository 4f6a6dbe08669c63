/*
 * Refreshes every 2x1 home-screen widget from a single background thread. onStart queues all
 * current widget ids in a static queue shared by every start, and launches the worker only if none
 * is running. run drains that queue: for each id it fetches station data through Vreme, reads
 * display settings and pushes the views built by weatherstationwidget2x1. It then arms an alarm
 * that restarts this service after the configured interval, and stops itself. sLock guards the
 * queue and the running flag together.
 */
package ales.veluscek.weatherstation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.LinkedList;
import java.util.Queue;

public class UpdateService2x1 extends Service implements Runnable {

	public static String ACTION_UPDATE_ALL = "ales.veluscek.weatherstation.updateall";
	private static Object sLock = new Object();
	/**
	 * True from the moment a worker starts until hasMoreUpdates finds the queue empty; it keeps
	 * onStart from launching a second worker.
	 */
	private static boolean sThreadRunning = false;
	private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
	private int UPDATE_TIME=0;


	public static void requestUpdate(int[] appWidgetIds) {
		synchronized (sLock) {
			for (int widgetId : appWidgetIds) {
				sAppWidgetIds.add(widgetId);
			}
		}
	}

	/**
	 * Clearing sThreadRunning under the same lock as the emptiness check means any id that onStart
	 * queues afterwards starts a fresh thread instead of waiting in the queue with no worker.
	 */
	private static boolean hasMoreUpdates() {
		synchronized (sLock) {
			boolean areMore = !sAppWidgetIds.isEmpty();
			if (!areMore) {
				sThreadRunning = false;
			}
			return areMore;
		}
	}

	private static int getNextUpdate() {
		synchronized (sLock) {
			// Returns 0 when the queue is empty, so a null poll result is never unboxed.
			return (sAppWidgetIds.peek() == null) ? 0 : sAppWidgetIds.poll();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		AppWidgetManager gm = AppWidgetManager.getInstance(this);
		int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(this, weatherstationwidget2x1.class));

		requestUpdate(appWidgetIds);

		synchronized (sLock) {
			if (!sThreadRunning) {
				sThreadRunning = true;
				new Thread(this).start();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void run() {
		//This is the method that does the work and updates the widgets.
		//It runs in a background thread, so it doesn't hog the main thread.

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, weatherstationwidget2x1.class));
		if (allWidgetIds == null) {
			return;
		}

		// With no widgets placed, the service stops and clears the flag so that a later start can
		// launch a worker again.
		if (allWidgetIds.length == 0) {
			stopSelf();
			sThreadRunning = false;
			return;
		}

		while (hasMoreUpdates()) {
			int appWidgetId = getNextUpdate();

			for (int j = 0; j < allWidgetIds.length && allWidgetIds[j] != appWidgetId; j++) {
			}

			//**************WIDGET 2x1
			//---------------------------------------------//
			SharedPreferences mySharedPreferences  = getSharedPreferences(WeatherStationActivity.MY_PREFS,  Context.MODE_PRIVATE);

			Vreme v=new Vreme();
			int tippostaje=0;
			String url_ws=mySharedPreferences.getString("ws_url_1", "");
			
			// Both data addresses come from the saved station URL; e.g. a/b/realtime.xml gives
			// a/b/realtime.txt and a/b/sunbird.txt. With the empty default or no slash at all, ws2
			// is just sunbird.txt.
			String ws=url_ws.replace(".xml", ".txt");
			String ws2=url_ws.substring(0,url_ws.lastIndexOf("/")+1)+"sunbird.txt";
			
			v.publicCumulusTxt(this,v,ws,ws2);
			//---------------------------------------------//
			
			
			int update_type = Integer.parseInt(mySharedPreferences.getString("widget_ob_kliku", "2"));
			int ozad= mySharedPreferences.getInt("WidgetBackground",1);
			int refresh= mySharedPreferences.getInt("WidgetRefreshVisible",1);
			
			int uvindex= mySharedPreferences.getInt("WidgetUVIndex",1);
			int solar= mySharedPreferences.getInt("WidgetSolarRadiation",1);

			RemoteViews updateViews = weatherstationwidget2x1.buildUpdate(this,appWidgetId, v,update_type,ozad,refresh,tippostaje,uvindex,solar);

			if (updateViews != null) {
				try{
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);
				}catch(NullPointerException e){
					
				}
			}

		}

		SharedPreferences mySharedPreferences  = getSharedPreferences(WeatherStationActivity.MY_PREFS,  Context.MODE_PRIVATE);

		//Schedule the next update
		UPDATE_TIME=Integer.parseInt(mySharedPreferences.getString("widget_update_time", "0"));

		// widget_update_time holds the interval in milliseconds as a string, parsed just above; 0,
		// the default, leaves no alarm set.
		if (UPDATE_TIME!=0){
			Time time = new Time();
			time.set(System.currentTimeMillis()+UPDATE_TIME);
			long nextUpdate = time.toMillis(false);
			
			Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
			updateIntent.setClass(this, UpdateService2x1.class);
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, updateIntent, 0);

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Cancelling first replaces any alarm left by an earlier run, because the same action,
			// class and request code 0 yield a matching PendingIntent. RTC_WAKEUP fires even while
			// the device sleeps.
			alarmManager.cancel(pendingIntent);
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate, pendingIntent);
		}
		//We're done. So stop the service until further notice.
		//All the work in this method was done in a background thread spawned from this service.
		//So no need to worry about the UI thread being blocked.
		stopSelf();
	}
}

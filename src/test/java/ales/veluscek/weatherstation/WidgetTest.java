/*
 * Runs the 2x1 and 4x2 widget providers end to end against a TestStation, and checks their
 * buildUpdate layout switches directly. setUp points ws_url_1 at the station and sets a 60000 ms
 * refresh. addAndRefresh adds a widget, delivers the update broadcast and cancels the alarm the
 * provider set. It then starts the service that alarm names and waits until it stops itself, so
 * the next alarm seen is the one the service scheduled. build fills a Vreme by hand and renders
 * buildUpdate's RemoteViews into real views.
 */
package ales.veluscek.weatherstation;

import static ales.veluscek.weatherstation.TestStation.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	TestStation station;
	Application app;
	SharedPreferences prefs;
	ShadowAppWidgetManager widgets;
	AlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		station = new TestStation();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(WeatherStationActivity.MY_PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString("ws_url_1", station.url + "realtime.xml").putString("widget_update_time", "60000").commit();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		alarms = app.getSystemService(AlarmManager.class);
	}

	/** Adds the widget, delivers its update broadcast and runs the service its alarm names. */
	View addAndRefresh(AppWidgetProvider provider, int layout) throws Exception {
		int id = widgets.createWidget(provider.getClass(), layout);
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
		// Cancelling the provider's alarm leaves only what the service schedules for
		// assertNextRefresh and manualRefreshSchedulesNothing to see.
		alarms.cancel(alarm);
		Intent intent = shadowOf(alarm).getSavedIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Service> named = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// The service is built with the alarm's own intent, then started once (flags 0, start id
		// 1).
		Service service = Robolectric.buildService(named, intent).create().startCommand(0, 1).get();
		// waitFor also runs what the download threads post to the main looper. It gives up
		// silently after about 10 s.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Returns the view the provider last pushed for this widget id.
		return widgets.getViewFor(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	Bitmap image(View root, int id) {
		// Throws ClassCastException if the image was not set as a bitmap drawable.
		return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
	}

	Bitmap drawable(int id) {
		// The resource is decoded so that sameAs compares pixels with what the widget shows.
		return BitmapFactory.decodeResource(app.getResources(), id);
	}

	void assertNextRefresh(Class<?> service, long interval) {
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(service.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
		// The trigger must lie within 10 s of now plus the interval (for example 60000 ms), which
		// leaves room for the time waitFor spent. It is compared with System.currentTimeMillis, so
		// the alarm time is taken as wall-clock time.
		assertTrue(Math.abs(next.triggerAtTime - System.currentTimeMillis() - interval) < 10000);
	}

	@Test
	public void widget2x1ShowsTheStationAndRefreshesOnTap() throws Exception {
		// The expected texts are realtime.txt's placeholder fields, as in VremeTest.
		View root = addAndRefresh(new weatherstationwidget2x1(), R.layout.widget_layout211);

		assertEquals(View.GONE, root.findViewById(R.id.StartLayout_21).getVisibility());
		assertEquals("Bezigrad\n", text(root, R.id.Kraj));
		assertEquals("f2\u00B0", text(root, R.id.Temp1));
		assertEquals("f3%", text(root, R.id.Vlaga));
		assertEquals("f10 f15", text(root, R.id.Pritisk));
		// Speed and unit are joined with no space.
		assertEquals("f5f13", text(root, R.id.Veter));
		assertEquals("f9 f16", text(root, R.id.Dez));
		assertEquals("f45W/m2", text(root, R.id.SolarActivity));
		assertEquals("f43", text(root, R.id.UVIndex));
		assertTrue(text(root, R.id.lastUpdate).endsWith(" - f0 f1"));
		// The -0.4 trend shows the falling-pressure arrow.
		assertTrue(image(root, R.id.PritiskDiff).sameAs(drawable(R.drawable.pressdown)));
		assertNextRefresh(UpdateService2x1.class, 60000);

		// Tapping the widget body starts UpdateService2x1 again.
		root.findViewById(R.id.VremeWidget41_21).performClick();
		assertEquals(UpdateService2x1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void widget4x2ShowsSunriseAndSunset() throws Exception {
		View root = addAndRefresh(new weatherstationwidget4x2(), R.layout.widget_layout421);

		assertEquals(View.GONE, root.findViewById(R.id.StartLayout_42).getVisibility());
		assertEquals("f2\u00B0", text(root, R.id.Temp1));
		assertEquals("7:39", text(root, R.id.Sunrise));
		assertEquals("16:18", text(root, R.id.Sunset));
		assertTrue(image(root, R.id.SunriseImage).sameAs(drawable(R.drawable.sunrise)));
		assertNextRefresh(UpdateService4x2.class, 60000);
	}

	@Test
	public void manualRefreshSchedulesNothing() throws Exception {
		prefs.edit().putString("widget_update_time", "0").commit();
		addAndRefresh(new weatherstationwidget2x1(), R.layout.widget_layout211);
		// With interval 0 the service sets no alarm. The null result also depends on addAndRefresh
		// having cancelled the provider's alarm.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	View build(int tap, int background, int refresh, int uvindex, int solar, String trend) {
		Vreme v = new Vreme();
		v.VremeInit();
		v.veljavnipotatki = true;
		v.presstrendval = trend;
		v.UvIndex = "3";
		v.SolarRadiation = "120W/m2";
		// Calls the static builder directly, with no provider, service or download involved.
		RemoteViews views = weatherstationwidget2x1.buildUpdate(app, 7, v, tap, background, refresh, 0, uvindex, solar);
		// Applying into a FrameLayout parent inflates real views that the test can inspect.
		return views.apply(app, new FrameLayout(app));
	}

	@Test
	public void layoutSwitchesAndTrendArrow() {
		// Background, refresh, UV and solar are all 0. That gives no background, a hidden update
		// time and empty UV and solar, while +0.2/h shows the rising arrow.
		View root = build(2, 0, 0, 0, 0, "+0.2/h");
		assertEquals(View.INVISIBLE, root.findViewById(R.id.lastUpdate).getVisibility());
		assertTrue(root.findViewById(R.id.VremeWidget41_21).getBackground() == null);
		assertEquals("", text(root, R.id.UVIndex));
		assertEquals("", text(root, R.id.SolarActivity));
		assertTrue(image(root, R.id.UVIndexImage).sameAs(drawable(R.drawable.empty)));
		assertTrue(image(root, R.id.PritiskDiff).sameAs(drawable(R.drawable.pressup)));

		// Everything is switched on, and the 0.0/h trend draws the empty image instead of an
		// arrow.
		root = build(2, 1, 1, 1, 1, "0.0/h");
		assertEquals(View.VISIBLE, root.findViewById(R.id.lastUpdate).getVisibility());
		assertTrue(root.findViewById(R.id.VremeWidget41_21).getBackground() != null);
		assertEquals("3", text(root, R.id.UVIndex));
		assertEquals("120W/m2", text(root, R.id.SolarActivity));
		assertTrue(image(root, R.id.SolarActivityImage).sameAs(drawable(R.drawable.solar)));
		assertTrue(image(root, R.id.PritiskDiff).sameAs(drawable(R.drawable.empty)));
	}

	@Test
	public void tapActions() {
		// Taps 1 and 4 both open WeatherStationActivity, and tap 3 sets no click action.
		for (int tap : new int[] {1, 4}) {
			build(tap, 1, 1, 1, 1, "-").performClick();
			assertEquals(WeatherStationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(build(3, 1, 1, 1, 1, "-").hasOnClickListeners());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-mdpi")
	public void screens240PixelsWideTakeTheirOwnLayouts() {
		Vreme v = new Vreme();
		int[] layouts = {R.layout.widget_layout421nb_240, R.layout.widget_layout421_240};
		for (int background = 0; background < 2; background++) {
			// The 240dp mdpi qualifier makes the screen 240 pixels wide. The background flag
			// indexes layouts: 0 takes the nb_240 layout and 1 takes the other.
			RemoteViews views = weatherstationwidget4x2.buildUpdate(app, 1, v, 3, background, 1, 0, 1, 1);
			assertEquals(layouts[background], views.getLayoutId());
			// Both layouts still contain the Sunrise text view.
			assertTrue(views.apply(app, new FrameLayout(app)).findViewById(R.id.Sunrise) instanceof TextView);
		}
	}
}

/*
 * Runs WeatherStationActivity under Robolectric against a TestStation, whose url prefixes the
 * served file names and whose files map can be changed during a test. Each test first writes the
 * current station URL into the app's shared preferences and then launches the activity as the
 * launcher does. Because loading is asynchronous, open() and later steps poll with waitFor before
 * asserting. The checks cover shown texts and bitmaps, saved station lists, the menus and dialogs,
 * the exit path and the widget services scheduled on start.
 */
package ales.veluscek.weatherstation;

import static ales.veluscek.weatherstation.TestStation.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/**
	 * A new station is built for each test, so file changes made in one test don't reach the next.
	 */
	TestStation station;
	SharedPreferences prefs;
	WeatherStationActivity activity;

	@Before
	public void setUp() throws Exception {
		station = new TestStation();
		// This is the same preferences file the activity reads, so values committed here are seen
		// in onCreate.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WeatherStationActivity.MY_PREFS, Context.MODE_PRIVATE);
	}

	void open(String url) throws Exception {
		// commit() writes synchronously, so the URL is stored before the activity is built.
		prefs.edit().putString("ws_url_1", url).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		activity = Robolectric.buildActivity(WeatherStationActivity.class, launch).setup().get();
		// Either condition ends the wait: a filled location means data was shown, and a click
		// listener on the start button means the start panel was set up.
		waitFor(() -> text(R.id.location).length() > 0 || activity.findViewById(R.id.GumbSetLocation).hasOnClickListeners());
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Walks the views depth first and collects every TextView's text, hidden ones included, so the
	 * joined strings below follow layout order.
	 */
	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	@Test
	public void showsTheStationsReadings() throws Exception {
		open(station.url + "realtime.xml");

		assertEquals(View.GONE, activity.findViewById(R.id.StartLayout_main).getVisibility());
		assertEquals("Ljubljana", text(R.id.location));
		assertEquals("Ljubljana", prefs.getString("location", ""));
		assertEquals("3.4 C", text(R.id.temp));
		assertEquals("81 %", text(R.id.hum));
		assertEquals("1021.3 hPa", text(R.id.press));
		assertEquals("-0.4/h", text(R.id.presstrend));
		assertEquals("0.4 mm", text(R.id.rain));
		assertEquals("(0.2 mm/h)", text(R.id.rainlasth));
		assertEquals("7.2 km/h", text(R.id.winds));
		assertEquals("(15.8 km/h)", text(R.id.windsgust));
		assertEquals("21.6 C", text(R.id.inntemp));
		assertEquals("44 %", text(R.id.innhum));
		assertEquals("Updated: 17.12.2026 14:30", text(R.id.updatetime));
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.VremeIconPojav)).getDrawable()).getBitmap());
		// Compares pixels with sameAs, which needs real bitmaps, hence native graphics mode.
		assertTrue(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.wind)).getDrawable()).getBitmap()
				.sameAs(Vreme.GetWindBitmap(activity, "SW")));
		// Blank spacer texts " " appear between "|" separators, so startsWith checks the exact row
		// sequence.
		String rows = String.join("|", texts(activity.findViewById(R.id.Podatki), new ArrayList<>()));
		assertTrue(rows, rows.startsWith("Dew point|0.4 C| | |Fine weather| | |Today|Max temperature|4.8 C|"));
		assertTrue(rows, rows.contains("|Yesterday|") && rows.contains("|Min temperature|-2.4 C|"));
		assertTrue(rows, rows.contains("|Records|") && rows.contains("|Max wind gust|98.2 km/h|"));
	}

	@Test
	public void theAdBannerTakesItsRequestAndShowsNothing() throws Exception {
		// An empty URL means no station is stored.
		open("");
		// The main screen's banner is the ads stand-in, which took the request in onCreate.
		AdView banner = activity.findViewById(R.id.adView);
		// Only the banner's visibility is asserted.
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void withoutAStationTheStartPanelOpensTheDialog() throws Exception {
		open("");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.StartLayout_main).getVisibility());
		activity.findViewById(R.id.GumbSetLocation).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no station stored, the dialog's field shows a placeholder URL.
		assertEquals("http://www.your_host.com/realtime.xml", ((EditText) dialog.findViewById(R.id.url_location)).getText().toString());
	}

	@Test
	public void aStationWithoutValidDataKeepsTheStartPanel() throws Exception {
		// The station serves no file of this name, so the screen gets no valid data.
		open(station.url + "missing.xml");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.StartLayout_main).getVisibility());
		assertEquals("", text(R.id.location));
	}

	@Test
	public void savingAStationStoresTheListAndLoadsIt() throws Exception {
		// Slots 0 and 3 are seeded with a gap at 1 and 2, and slot 3 holds the station URL in
		// upper case.
		prefs.edit().putString("ws_url_save_0", "http://a/realtime.xml").putString("ws_url_save_3", station.url.toUpperCase() + "REALTIME.XML").commit();
		open("");
		shadowOf(activity).clickMenuItem(R.id.ic_menu_location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.url_location);
		field.setText(station.url.substring("http://".length()) + "realtime.xml");
		dialog.findViewById(R.id.ButtonSave).performClick();

		assertEquals(station.url + "realtime.xml", prefs.getString("ws_url_1", ""));
		// Gap-free from slot 0, and the same URL in another case is not stored again.
		assertEquals("http://a/realtime.xml", prefs.getString("ws_url_save_0", ""));
		// The upper-case entry moves down from slot 3 to slot 1, and the typed URL, which differs
		// only in case, is not added to slot 2.
		assertEquals(station.url.toUpperCase() + "REALTIME.XML", prefs.getString("ws_url_save_1", ""));
		assertEquals("", prefs.getString("ws_url_save_2", ""));
		assertEquals("", prefs.getString("ws_url_save_3", ""));
		waitFor(() -> text(R.id.location).length() > 0);
		assertEquals("Ljubljana", text(R.id.location));

		// More lists the saved URLs, and the one picked goes into the field.
		dialog.findViewById(R.id.ButtonMore).performClick();
		// The most recent alert dialog is the list of saved URLs; picking item 0 and confirming
		// fills the field.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(0);
		list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper before the field is read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("http://a/realtime.xml", field.getText().toString());
		dialog.findViewById(R.id.ButtonClose).performClick();
		// Close dismisses the dialog.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void theMenuListsTheSavedStationsAndSwitchesToOne() throws Exception {
		// Two saved slots give the location submenu two entries, loc1 and loc2.
		prefs.edit().putString("ws_url_save_0", "http://a/realtime.xml").putString("ws_url_save_1", station.url + "realtime.xml").commit();
		open("");
		// Lets the posted menu setup run before the toolbar menu is inspected.
		shadowOf(activity.getMainLooper()).idle();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		Menu locations = menu.findItem(R.id.location).getSubMenu();
		assertEquals(2, locations.size());
		assertEquals("http://a/realtime.xml", locations.findItem(R.id.loc1).getTitle().toString());
		// Picking loc2 makes its URL current in ws_url_1 and loads that station.
		menu.performIdentifierAction(R.id.loc2, 0);
		assertEquals(station.url + "realtime.xml", prefs.getString("ws_url_1", ""));
		waitFor(() -> text(R.id.location).length() > 0);
		assertEquals("Ljubljana", text(R.id.location));
	}

	@Test
	public void refreshLoadsTheReadingsAgain() throws Exception {
		open(station.url + "realtime.xml");
		// Changes the served file after the first load, so a new temperature can only come from a
		// refresh.
		station.files.put("realtime.xml", TestStation.xml("realtime realtime", "temp", "9.9 C"));
		shadowOf(activity).clickMenuItem(R.id.ic_menu_refresh);
		waitFor(() -> text(R.id.temp).equals("9.9 C"));
		assertEquals("9.9 C", text(R.id.temp));
	}

	@Test
	public void aboutShowsTheVersionFromTheManifest() throws Exception {
		open("");
		// The texts are taken from the whole dialog window.
		shadowOf(activity).clickMenuItem(R.id.ic_menu_info_details);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String about = String.join("|", texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
		// The title, version and author lines must appear next to each other, in this order.
		assertTrue(about, about.contains("Weather station|Version 1.0|Author: Marko Horvat"));
		assertTrue(about, about.contains("Shows the readings of your weather station"));
	}

	@Test
	public void exitEndsTheProcess() throws Exception {
		open("");
		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so the exit call surfaces here as an exception carrying the status;
		// the empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(activity).clickMenuItem(R.id.ic_menu_izhod);
			// Reached only if the click returns without an exit call.
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the previous manager, or later tests in the same JVM would still be blocked
			// from exiting.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void openingTheAppRefreshesBothWidgetsWhenSoSet() throws Exception {
		// "4" is the tap-action value that SettingsTest shows as "Run app & Refresh widget".
		prefs.edit().putString("widget_ob_kliku", "4").commit();
		open("");
		List<String> services = TestStation.scheduledServices(activity);
		assertTrue(services.toString(), services.contains(UpdateService2x1.class.getName()) && services.contains(UpdateService4x2.class.getName()));
	}
}

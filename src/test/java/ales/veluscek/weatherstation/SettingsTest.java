/*
 * Opens the Preferences screen, either from the intent started by the main menu or on its own, and
 * works it as a user would. tap finds a preference by key among the list adapter's items and
 * clicks its row; choose then picks an entry in the dialog that opens. The tests check each
 * summary and stored value, the language on both screens and widget scheduling once settings are
 * left.
 */
package ales.veluscek.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WeatherStationActivity.MY_PREFS, Context.MODE_PRIVATE);
	}

	WeatherStationActivity main() {
		// Launched without an intent, so the activity starts with its defaults.
		return Robolectric.buildActivity(WeatherStationActivity.class).setup().get();
	}

	ActivityController<Preferences> settings(Intent intent) {
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class, intent).setup();
		// Runs the work posted while the screen was created, so the preferences are ready before
		// they are read.
		shadowOf(controller.get().getMainLooper()).idle();
		return controller;
	}

	/** Taps the preference in the settings list, as a user does. */
	static void tap(Preferences screen, String key) {
		ListAdapter items = screen.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The loop doesn't stop at a match, so every row with the key is clicked.
			if (key.equals(((Preference) items.getItem(i)).getKey())) screen.getListView().performItemClick(null, i, i);
		}
	}

	/** Taps the list setting and picks the entry at index in its dialog. */
	static void choose(Preferences screen, String key, int index) {
		tap(screen, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		// The pick closes the dialog through its window, which Robolectric leaves unattached.
		dialog.dismiss();
		shadowOf(screen.getMainLooper()).idle();
	}

	@Test
	public void settingsSaveEachValueWithItsSummaryAndScheduleTheWidgets() {
		WeatherStationActivity main = main();
		shadowOf(main).clickMenuItem(R.id.ic_menu_settings);
		// Opens settings with the intent the main screen started, which follows the app's own
		// path.
		ActivityController<Preferences> controller = settings(shadowOf(main).getNextStartedActivity());
		Preferences screen = controller.get();

		assertEquals("Language: English", screen.findPreference("language").getSummary());
		ListPreference interval = (ListPreference) screen.findPreference("widget_update_time");
		assertEquals("Refresh every: Manual refresh", interval.getSummary());
		choose(screen, "widget_update_time", 2);
		assertEquals("Refresh every: 5 minutes", interval.getSummary());
		// The value is in milliseconds: 300000 / 60000 = 5 minutes.
		assertEquals("300000", prefs.getString("widget_update_time", ""));
		ListPreference tapAction = (ListPreference) screen.findPreference("widget_ob_kliku");
		assertEquals("Refresh widget", tapAction.getSummary());
		choose(screen, "widget_ob_kliku", 2);
		assertEquals("Run app & Refresh widget", tapAction.getSummary());
		assertEquals("4", prefs.getString("widget_ob_kliku", ""));

		// Each row holds the preference key, the int key it is stored under, and its summary when
		// on and when off; null marks an option with no summary.
		String[][] checkboxes = {
				{"widged_uvindex", "WidgetUVIndex", "UV index is shown", "UV index is hidden"},
				{"widged_solarradiation", "WidgetSolarRadiation", "Solar radiation is shown", "Solar radiation is hidden"},
				{"widged_openweatherapiicon", "WidgetOpenWeatherApiIcon", null, null},
				{"widged_background", "WidgetBackground", "Background is shown", "Background is hidden"},
				{"widged_refresh_visible", "WidgetRefreshVisible", "Refresh time is shown", "Refresh time is hidden"}};
		for (String[] box : checkboxes) {
			CheckBoxPreference preference = (CheckBoxPreference) screen.findPreference(box[0]);
			assertTrue(box[0], preference.isChecked());
			assertEquals(box[2], preference.getSummary());
			tap(screen, box[0]);
			// The default of 1 makes a missing key fail; a tap on a checked box must store 0.
			assertEquals(box[0], 0, prefs.getInt(box[1], 1));
			assertEquals(box[3], preference.getSummary());
		}

		// The services are checked only after pause and stop.
		controller.pause().stop();
		List<String> services = TestStation.scheduledServices(screen);
		assertTrue(services.toString(), services.contains(UpdateService2x1.class.getName()) && services.contains(UpdateService4x2.class.getName()));
	}

	@Test
	public void theStoredLanguageShowsOnEveryScreen() {
		// Stored before either screen is created, so both read it when they start.
		prefs.edit().putString("language", "de").commit();
		Preferences screen = settings(null).get();
		assertEquals("Sprache", screen.findPreference("language").getTitle().toString());
		assertEquals("Sprache: Deutsch", screen.findPreference("language").getSummary());
		assertEquals("Manuell aktualisieren", ((ListPreference) screen.findPreference("widget_update_time")).getEntries()[0]);
		WeatherStationActivity main = main();
		assertEquals("Standort festlegen", ((TextView) main.findViewById(R.id.GumbSetLocation)).getText().toString());
	}

	@Test
	public void choosingALanguageReopensSettingsInIt() {
		Preferences screen = settings(null).get();
		choose(screen, "language", 3);
		assertEquals("sl", prefs.getString("language", ""));
		assertTrue(screen.isFinishing());
		Preferences again = settings(shadowOf(screen).getNextStartedActivity()).get();
		assertEquals("Jezik", again.findPreference("language").getTitle().toString());
	}

	@Test
	public void anUnknownLanguageCountsAsEnglish() {
		// CheckLanguage keeps "se" but returns "en" for "sv", so the main screen shows English.
		assertEquals("se", WeatherStationActivity.CheckLanguage("se"));
		assertEquals("en", WeatherStationActivity.CheckLanguage("sv"));
		prefs.edit().putString("language", "sv").commit();
		assertEquals("Set location", ((TextView) main().findViewById(R.id.GumbSetLocation)).getText().toString());
	}
}

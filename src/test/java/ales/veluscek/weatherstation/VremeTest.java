/*
 * Checks Vreme's two loaders against a fresh TestStation: publicCumulus reads realtime.xml and
 * publicCumulusTxt reads realtime.txt, each together with sunbird.txt. It also checks the icon and
 * wind-direction lookups. Options are set in the app's preferences, and NATIVE graphics gives real
 * pixels for the sameAs comparisons.
 */
package ales.veluscek.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

/** The app's clock is Robolectric's here, set to 20 January 2024, 13:00 in Ljubljana. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "ales.veluscek.weatherstation")
public class VremeTest {

	TestStation station;
	Application app;
	SharedPreferences prefs;
	Vreme v = new Vreme();

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
		// Date.UTC counts years from 1900 and months from 0. 12:00 UTC is 13:00 Ljubljana winter
		// time, which falls between the 7:39 sunrise and 16:18 sunset and after the 12:30 sunset.
		SystemClock.setCurrentTimeMillis(Date.UTC(124, 0, 20, 12, 0, 0));
		station = new TestStation();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(WeatherStationActivity.MY_PREFS, Context.MODE_PRIVATE);
	}

	void loadTxt() {
		v.publicCumulusTxt(app, v, station.url + "realtime.txt", station.url + "sunbird.txt");
	}

	@Test
	public void openWeatherMapIconReplacesTheStationsIcon() {
		station.weatherId = 500;
		v.publicCumulus(app, v, station.url + "realtime.xml", station.url + "sunbird.txt");
		// The coordinates in the query come from sunbird.txt, converted to decimal degrees.
		assertTrue(station.weatherQuery, station.weatherQuery.startsWith("lat=46.0658") && station.weatherQuery.contains("&lon=14.5125"));
		// With the preference unset, condition 500 from the weather answer picks the icon.
		assertTrue(v.PojavIcon.sameAs(v.VrniIconoOpenWeatherApi(app, 500, 0)));

		// Set to 0, the station's own icon is kept although the weather answer still comes.
		prefs.edit().putInt("WidgetOpenWeatherApiIcon", 0).commit();
		v.publicCumulus(app, v, station.url + "realtime.xml", station.url + "sunbird.txt");
		assertTrue(v.PojavIcon.sameAs(v.VrniIcono(app, 1, 0)));

		// A reply without a condition keeps the station's icon in both loaders.
		prefs.edit().putInt("WidgetOpenWeatherApiIcon", 1).commit();
		station.weatherReply = "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
		v.publicCumulus(app, v, station.url + "realtime.xml", station.url + "sunbird.txt");
		assertTrue(v.veljavnipotatki && v.PojavIcon.sameAs(v.VrniIcono(app, 1, 0)));
		loadTxt();
		assertTrue(v.veljavnipotatki && v.PojavIcon.sameAs(v.VrniIcono(app, 1, 0)));
	}

	@Test
	public void realtimeTxtFieldsLandInPlace() {
		loadTxt();
		assertTrue(v.veljavnipotatki);
		// Each expected value names the realtime.txt fields it is built from. For example, press
		// joins fields 10 and 15, and the two rainfalls use fields 9 and 47 with unit field 16.
		assertEquals("f0 f1", v.refresh_time);
		assertEquals("f2\u00B0", v.temp);
		assertEquals("f22", v.intemp);
		assertEquals("f23", v.inhum);
		assertEquals("f3%", v.hum);
		assertEquals("f4", v.dew);
		assertEquals("f10 f15", v.press);
		assertEquals("-0.4/h", v.presstrendval);
		assertEquals("f9 f16", v.last_hour_rainfall);
		assertEquals("f47 f16", v.current_rainfall);
		assertEquals("f5", v.avg_windspeed);
		assertEquals("f32", v.high_windgust);
		assertEquals("f13", v.windunit);
		assertEquals("f11", v.winddir);
		assertEquals("f45W/m2", v.SolarRadiation);
		assertEquals("f43", v.UvIndex);
		assertEquals("f26", v.today_temp_high);
		assertEquals("f36", v.today_press_low);
		assertEquals("f21", v.yesterday_rainfall);
		// sunbird.txt: 46°3'57" N, 14°30'45" E, sunrise, sunset and the location
		assertEquals(46.0658, v.Latitude, 0.0001);
		assertEquals(14.5125, v.Longitude, 0.0001);
		assertEquals("7:39", v.SunRise);
		assertEquals("16:18", v.SunSet);
		assertEquals("Bezigrad\n", v.location);
	}

	@Test
	public void westAndSouthAreNegative() {
		station.files.put("sunbird.txt", TestStation.sunbird("W", "S", "7:39", "16:18"));
		loadTxt();
		assertEquals(-46.0658, v.Latitude, 0.0001);
		assertEquals(-14.5125, v.Longitude, 0.0001);
	}

	@Test
	public void withoutSunbirdTheSavedLocationStandsAndNoIconIsAsked() {
		prefs.edit().putString("location", "Saved").commit();
		// With sunbird.txt answering 404, weatherQuery stays null because no request reached the
		// weather path.
		station.files.remove("sunbird.txt");
		loadTxt();
		assertTrue(v.veljavnipotatki);
		assertEquals("Saved", v.location);
		assertNull(station.weatherQuery);
	}

	@Test
	public void aShortLineOrAMissingFileLeavesTheDataInvalid() {
		// An HTML page has far fewer space-separated fields than the 58 of a real line.
		station.files.put("realtime.txt", "<html>Not found</html>");
		loadTxt();
		assertFalse(v.veljavnipotatki);
		station.files.remove("realtime.txt");
		loadTxt();
		assertFalse(v.veljavnipotatki);
	}

	@Test
	public void nightIconAfterSunset() {
		prefs.edit().putInt("WidgetOpenWeatherApiIcon", 0).commit();
		loadTxt();
		// 13:00 is before the 16:18 sunset, so the day variant is used (last argument 0).
		assertTrue(v.PojavIcon.sameAs(v.VrniIcono(app, 1, 0)));
		// A 12:30 sunset puts 13:00 after dark, so the icon turns to its night variant 1.
		station.files.put("sunbird.txt", TestStation.sunbird("E", "N", "7:39", "12:30"));
		loadTxt();
		assertTrue(v.PojavIcon.sameAs(v.VrniIcono(app, 1, 1)));
		assertFalse(v.PojavIcon.sameAs(v.VrniIcono(app, 1, 0)));
	}

	@Test
	public void iconsForKnownAndUnknownNumbers() {
		assertNotNull(v.VrniIcono(app, 26, 0));
		// 0 and 27 lie outside the icon numbers VrniIcono knows, and 26 lies inside them.
		assertNull(v.VrniIcono(app, 0, 0));
		assertNull(v.VrniIcono(app, 27, 0));
		assertTrue(v.VrniIconoOpenWeatherApi(app, 800, 1).sameAs(v.VrniIcono(app, 1, 1)));
		assertFalse(v.VrniIconoOpenWeatherApi(app, 500, 0).sameAs(v.VrniIconoOpenWeatherApi(app, 804, 0)));
		assertNull(v.VrniIconoOpenWeatherApi(app, 612, 0));
		assertNull(v.VrniIconoOpenWeatherApi(app, 900, 0));
	}

	@Test
	public void windDirectionNamesAndImages() {
		// Sixteen compass points are counted clockwise from N = 0, with case ignored: SSW is 9 and
		// NNW is 15. Unknown names give -1.
		assertEquals(0, Vreme.GetWindDirection("n"));
		assertEquals(9, Vreme.GetWindDirection("SSW"));
		assertEquals(15, Vreme.GetWindDirection("NNW"));
		assertEquals(-1, Vreme.GetWindDirection("X"));
		// The image number matches the index: SW is 10 and draws wdir_10. Unknown names and null
		// both draw wdir_18.
		Bitmap southWest = BitmapFactory.decodeResource(app.getResources(), R.drawable.wdir_10);
		Bitmap unknown = BitmapFactory.decodeResource(app.getResources(), R.drawable.wdir_18);
		assertTrue(Vreme.GetWindBitmap(app, "sw").sameAs(southWest));
		assertTrue(Vreme.GetWindBitmap(app, "X").sameAs(unknown));
		assertTrue(Vreme.GetWindBitmap(app, null).sameAs(unknown));
	}
}

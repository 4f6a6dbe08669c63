/*
 * Checks the almanac classes for one fixed place, in the zone set in setUp. SonceLuna is built
 * after Robolectric's clock is set to noon UT of the day under test, and its formatted strings are
 * compared with known times. Luna's phases, illuminated fraction and moonrise and moonset are
 * checked directly, the last against an independent low-precision altitude formula. Sonce's
 * sunrise, sunset, summer-time switch and sun position are checked with a tolerance of three
 * minutes or 0.2 degrees.
 */
package ales.veluscek.weatherstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's classes are instrumented here so that their clock is Robolectric's, which the tests
 * set to the day they check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ales.veluscek.weatherstation")
public class AlmanacTest {

	/**
	 * Degrees, north and east positive; InitData takes them as (LAT, LON), but ucttoj takes them
	 * as (LON, LAT).
	 */
	static final double LAT = 46.05, LON = 14.51;

	@Before
	public void setUp() {
		// The expected local times assume this zone; in winter they read one hour later than UT,
		// so 11:57 UT is expected as 12:57.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
	}

	static SonceLuna almanac(int day, int month) {
		// Date.UTC counts years from 1900 and months from zero, hence month - 1; at noon UT the
		// local date is the same day.
		SystemClock.setCurrentTimeMillis(Date.UTC(124, month - 1, day, 12, 0, 0));
		SonceLuna almanac = new SonceLuna();
		almanac.InitData(LAT, LON);
		return almanac;
	}

	/**
	 * Turns "H:MM" into minutes after midnight, so a delta of 3 allows three minutes either way;
	 * "---" would make it throw.
	 */
	static int minutes(String time) {
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	@Test
	public void almanacOfADay() {
		SonceLuna a = almanac(20, 1);
		assertEquals(7 * 60 + 37, minutes(a.Sunrise), 3);
		assertEquals(16 * 60 + 49, minutes(a.Sunset), 3);
		// Only the prefix up to the hour digit is compared, so any day length of nine hours and
		// some minutes passes.
		assertEquals("Dolžina dneva: 9:", a.DayLength.substring(0, 17));
		assertFalse(a.isNowNight());
		assertTrue(a.Moonrise.matches("\\d+:\\d\\d") && a.Moonset.matches("\\d+:\\d\\d"));
		// The value is also the failure message; the pattern accepts 60% to 79%.
		assertTrue(a.MoonPercentage, a.MoonPercentage.matches("[6-7]\\d%"));
		// New moon 11 Jan 11:57 UT, full moon 25 Jan 17:54 UT, in local (winter) time.
		assertEquals("11.1.2024", a.LunaFaza1Date);
		assertEquals(12 * 60 + 57, minutes(a.LunaFaza1Time), 3);
		// The day difference is signed against the checked day: a phase nine days earlier gives
		// "-9", one five days later gives "+5".
		assertEquals("-9", a.LunaFaza1DateDiff);
		assertEquals("18.1.2024", a.LunaFaza2Date);
		assertEquals("-2", a.LunaFaza2DateDiff);
		assertEquals("25.1.2024", a.LunaFaza3Date);
		assertEquals(18 * 60 + 54, minutes(a.LunaFaza3Time), 3);
		assertEquals("+5", a.LunaFaza3DateDiff);
		assertTrue(a.LunaFaza5DateDiff.startsWith("+2"));
	}

	@Test
	public void aDayWithoutMoonriseShowsDashes() {
		SonceLuna a = almanac(3, 1);
		assertEquals("---", a.Moonrise);
		assertTrue(a.Moonset.matches("\\d+:\\d\\d"));
	}

	@Test
	public void aPhaseOnTheSameDayHasNoSign() {
		// A phase on the checked day itself gives "0" without a sign.
		assertEquals("0", almanac(25, 1).LunaFaza3DateDiff);
	}

	@Test
	public void phasesMatchTheFactsOfJanuary2024() {
		Luna moon = new Luna();
		double[] phases = new double[5];
		// With tz 0 and hour zero, ucttoj returns the Julian date of midnight UT, and phasehunt
		// fills the five phases from the new moon at or before it.
		moon.phasehunt(moon.ucttoj(2024, 1, 12, 0, 0, 0, 0, LON, LAT), phases);
		// mjd plus 2400000.5 gives the Julian date back; the tolerance 3 / 1440 of a day is three
		// minutes.
		double[] facts = {moon.mjd(11, 1, 2024, 11 + 57 / 60.0), moon.mjd(18, 1, 2024, 3 + 53 / 60.0),
				moon.mjd(25, 1, 2024, 17 + 54 / 60.0), moon.mjd(2, 2, 2024, 23 + 18 / 60.0), moon.mjd(9, 2, 2024, 22 + 59 / 60.0)};
		for (int i = 0; i < 5; i++) {
			assertEquals("phase " + i, facts[i] + 2400000.5, phases[i], 3 / 1440.0);
		}
		moon.phase(phases[2]);
		assertTrue(moon.pphase > 0.99);
		moon.phase(phases[4]);
		assertTrue(moon.pphase < 0.01);
	}

	/** The moon's altitude from the Astronomical Almanac's low-precision formulas, in degrees. */
	static double altitude(double jd) {
		// Geocentric, with no parallax or refraction, so it is compared with a horizon that
		// includes both.
		double t = (jd - 2451545.0) / 36525, r = Math.PI / 180;
		double l = 218.32 + 481267.881 * t + 6.29 * Math.sin((135.0 + 477198.87 * t) * r) - 1.27 * Math.sin((259.3 - 413335.36 * t) * r)
				+ 0.66 * Math.sin((235.7 + 890534.22 * t) * r) + 0.21 * Math.sin((269.9 + 954397.74 * t) * r)
				- 0.19 * Math.sin((357.5 + 35999.05 * t) * r) - 0.11 * Math.sin((186.5 + 966404.03 * t) * r);
		double b = 5.13 * Math.sin((93.3 + 483202.03 * t) * r) + 0.28 * Math.sin((228.2 + 960400.87 * t) * r)
				- 0.28 * Math.sin((318.3 + 6003.18 * t) * r) - 0.17 * Math.sin((217.6 - 407332.20 * t) * r);
		// Fixed obliquity of the ecliptic, converted to radians.
		double e = 23.44 * r;
		// x, y, z form the equatorial unit vector of the moon, so z is the sine of its
		// declination.
		double x = Math.cos(b * r) * Math.cos(l * r);
		double y = Math.cos(e) * Math.cos(b * r) * Math.sin(l * r) - Math.sin(e) * Math.sin(b * r);
		double z = Math.sin(e) * Math.cos(b * r) * Math.sin(l * r) + Math.cos(e) * Math.sin(b * r);
		// Hour angle: sidereal time plus east longitude, less the right ascension from atan2(y,
		// x).
		double ha = (280.46061837 + 360.98564736629 * (jd - 2451545.0) + LON) * r - Math.atan2(y, x);
		// sqrt(1 - z * z) is the cosine of the declination, which is never negative for a
		// declination between -90 and 90 degrees.
		return Math.asin(Math.sin(LAT * r) * z + Math.cos(LAT * r) * Math.sqrt(1 - z * z) * Math.cos(ha)) / r;
	}

	@Test
	public void moonriseAndMoonsetAreWhereTheUpperLimbMeetsTheHorizon() {
		Luna moon = new Luna();
		// With tz 1 and hour zero this is the Julian date of local midnight, the same origin
		// ucttoj counts rise and set minutes from.
		double midnight = moon.ucttoj(2024, 1, 25, 0, 0, 0, 1, LON, LAT);
		assertTrue(moon.isRise && moon.isSet);
		// Upper limb on the horizon: the centre's geocentric altitude is 0.7275 * parallax - 34'.
		double horizon = 0.7275 * 0.95 - 34 / 60.0, fiveMinutes = 5 / 1440.0;
		double rise = midnight + (moon.riseTimeHours * 60 + moon.riseTimeMinutes) / 1440.0;
		// The reported minute must lie within five minutes of where the altitude crosses that
		// horizon, rising at moonrise and falling at moonset.
		assertTrue(altitude(rise - fiveMinutes) < horizon && altitude(rise + fiveMinutes) > horizon);
		double set = midnight + (moon.setTimeHours * 60 + moon.setTimeMinutes) / 1440.0;
		assertTrue(altitude(set - fiveMinutes) > horizon && altitude(set + fiveMinutes) < horizon);
	}

	@Test
	public void sunriseAndSunsetAgreeWithTheAlmanac() {
		Sonce sun = new Sonce();
		// The expected times are local; one day falls in summer time and the other in winter time.
		sun.SonceVzhodZahod(2024, 6, 21, LAT, LON);
		assertEquals(5 * 60 + 11, sun.SunRiseUra * 60 + sun.SunRiseMinuta, 3);
		assertEquals(20 * 60 + 57, sun.SunSetUra * 60 + sun.SunSetMinuta, 3);
		sun.SonceVzhodZahod(2024, 12, 21, LAT, LON);
		assertEquals(7 * 60 + 41, sun.SunRiseUra * 60 + sun.SunRiseMinuta, 3);
		assertEquals(16 * 60 + 19, sun.SunSetUra * 60 + sun.SunSetMinuta, 3);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void summerTimeStartsAndEndsAtOneOnTheLastSundays() {
		Sonce sun = new Sonce();
		// The deprecated constructor takes years from 1900, months from zero (2 is March, 9 is
		// October) and the default zone; each pair of instants straddles one o'clock.
		assertFalse(sun.isDST(new Date(124, 2, 31, 1, 0, 0)));
		assertTrue(sun.isDST(new Date(124, 2, 31, 1, 1, 0)));
		assertTrue(sun.isDST(new Date(124, 9, 27, 0, 59, 0)));
		assertFalse(sun.isDST(new Date(124, 9, 27, 1, 0, 1)));
		assertFalse(sun.isDST(new Date(124, 0, 15, 12, 0, 0)));
	}

	@Test
	public void sunPositionOfAKnownInstant() {
		Sonce sun = new Sonce();
		sun.sunPosition(2024, 6, 21, 10, 0, 0, LAT, LON);
		// Both are in degrees, with a tolerance of 0.2.
		assertEquals(26.03, sun.ZenithAngle, 0.2);
		assertEquals(144.89, sun.Azimuth, 0.2);
	}
}

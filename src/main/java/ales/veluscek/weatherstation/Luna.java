package ales.veluscek.weatherstation;

/**
 * The moon for SonceLuna: Julian dates, the illuminated fraction, the principal phases and the
 * moonrise and moonset of a local day. Dates that jyear and jhms give back are civil dates in the
 * zone that ucttoj was last given. The position follows the main terms of Meeus, Astronomical
 * Algorithms, chapter 47, the phases chapter 49.
 */
public class Luna {

	double rad = Math.PI / 180;

	int tz = 0;	// hours east of UT, set by ucttoj

	double pphase;	// illuminated fraction, 0 at new moon, 1 at full moon

	int yy, mm, dd;	// date of jyear
	int hh, mmm;	// hour and minute of jhms

	boolean isRise, isSet;
	int riseTimeHours, riseTimeMinutes;
	int setTimeHours, setTimeMinutes;

	// Moon position terms: D, M, M', F, longitude (1e-6 degree), distance (0.001 km)
	static final int[][] LR = {
		{0, 0, 1, 0, 6288774, -20905355}, {2, 0, -1, 0, 1274027, -3699111},
		{2, 0, 0, 0, 658314, -2955968}, {0, 0, 2, 0, 213618, -569925},
		{0, 1, 0, 0, -185116, 48888}, {0, 0, 0, 2, -114332, -3149},
		{2, 0, -2, 0, 58793, 246158}, {2, -1, -1, 0, 57066, -152138},
		{2, 0, 1, 0, 53322, -170733}, {2, -1, 0, 0, 45758, -204586},
		{0, 1, -1, 0, -40923, -129620}, {1, 0, 0, 0, -34720, 108743},
		{0, 1, 1, 0, -30383, 104755}, {2, 0, 0, -2, 15327, 10321},
		{0, 0, 1, 2, -12528, 0}, {0, 0, 1, -2, 10980, 79661},
		{4, 0, -1, 0, 10675, -34782}, {0, 0, 3, 0, 10034, -23210},
		{4, 0, -2, 0, 8548, -21636}, {2, 1, -1, 0, -7888, 24208},
		{2, 1, 0, 0, -6766, 30824}, {1, 0, -1, 0, -5163, -8379},
		{1, 1, 0, 0, 4987, -16675}, {2, -1, 1, 0, 4036, -12831},
		{2, 0, 2, 0, 3994, -10445}, {4, 0, 0, 0, 3861, -11650},
		{2, 0, -3, 0, 3665, 14403}, {0, 1, -2, 0, -2689, -7003},
		{2, 0, -1, 2, -2602, 0}, {2, -1, -2, 0, 2390, 10056},
		{1, 0, 1, 0, -2348, 6322}, {2, -2, 0, 0, 2236, -9884}
	};

	// Moon latitude terms: D, M, M', F, latitude (1e-6 degree)
	static final int[][] B = {
		{0, 0, 0, 1, 5128122}, {0, 0, 1, 1, 280602}, {0, 0, 1, -1, 277693},
		{2, 0, 0, -1, 173237}, {2, 0, -1, 1, 55413}, {2, 0, -1, -1, 46271},
		{2, 0, 0, 1, 32573}, {0, 0, 2, 1, 17198}, {2, 0, 1, -1, 9266},
		{0, 0, 2, -1, 8822}, {2, -1, 0, -1, 8216}, {2, 0, -2, -1, 4324},
		{2, 0, 1, 1, 4200}, {2, 1, 0, -1, -3359}, {2, -1, -1, 1, 2463}
	};

	/** Julian date of a Gregorian calendar date at 0h UT. */
	static double julian(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		int a = year / 100;
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + 2 - a + a / 4 - 1524.5;
	}

	/**
	 * Julian date of the civil time in zone tz (hours east of UT). Also finds the moonrise and
	 * moonset of that local day at the given place (longitude east positive).
	 */
	public double ucttoj(int year, int month, int day, int hour, int min, int sec, int tz, double longitude, double latitude) {
		this.tz = tz;
		double jd0 = julian(year, month, day) - tz / 24.0;

		isRise = false;
		isSet = false;
		double prev = altitudeAboveHorizon(jd0, longitude, latitude);
		for (int h = 1; h <= 24; h++) {
			double t = jd0 + h / 24.0;
			double now = altitudeAboveHorizon(t, longitude, latitude);
			if ((prev < 0) != (now < 0)) {
				// Bisection between the two hours down to well under a second.
				double before = t - 1 / 24.0, after = t;
				for (int i = 0; i < 24; i++) {
					double mid = (before + after) / 2;
					if ((altitudeAboveHorizon(mid, longitude, latitude) < 0) == (prev < 0)) before = mid;
					else after = mid;
				}
				int minutes = Math.min(1439, (int) Math.round((before - jd0) * 1440));
				if (prev < 0 && !isRise) {
					isRise = true;
					riseTimeHours = minutes / 60;
					riseTimeMinutes = minutes % 60;
				} else if (prev >= 0 && !isSet) {
					isSet = true;
					setTimeHours = minutes / 60;
					setTimeMinutes = minutes % 60;
				}
			}
			prev = now;
		}
		return julian(year, month, day) + (hour + min / 60.0 + sec / 3600.0 - tz) / 24.0;
	}

	/** Sets pphase, the illuminated fraction of the moon's disc at jd. */
	public void phase(double jd) {
		double[] m = moon(jd);
		double[] s = sun(jd);
		double psi = Math.acos(Math.cos(m[1] * rad) * Math.cos((m[0] - s[0]) * rad));
		double i = Math.atan2(s[1] * Math.sin(psi), m[2] - s[1] * Math.cos(psi));
		pphase = (1 + Math.cos(i)) / 2;
	}

	/**
	 * Fills phases[0..4] with the new moon at or before jd, the first quarter, full moon, last
	 * quarter and the next new moon.
	 */
	public void phasehunt(double jd, double[] phases) {
		double k = Math.floor((jd - 2451550.09766) / 29.530588861);
		while (truePhase(k, 0) > jd) k--;
		while (truePhase(k + 1, 0) <= jd) k++;
		for (int i = 0; i < 5; i++) {
			phases[i] = truePhase(k + i / 4, i % 4);
		}
	}

	/** Sets yy, mm and dd to the civil date of jd in zone tz. */
	public void jyear(double jd) {
		long minutes = localMinutes(jd);
		double z = Math.floorDiv(minutes, 1440);
		int alpha = (int) ((z - 1867216.25) / 36524.25);
		double a = z + 1 + alpha - alpha / 4;
		double b = a + 1524;
		int c = (int) ((b - 122.1) / 365.25);
		int d = (int) (365.25 * c);
		int e = (int) ((b - d) / 30.6001);
		dd = (int) (b - d) - (int) (30.6001 * e);
		mm = e < 14 ? e - 1 : e - 13;
		yy = mm > 2 ? c - 4716 : c - 4715;
	}

	/** Sets hh and mmm to the civil time of jd in zone tz. */
	public void jhms(double jd) {
		long minutes = Math.floorMod(localMinutes(jd), 1440);
		hh = (int) (minutes / 60);
		mmm = (int) (minutes % 60);
	}

	/** Modified Julian Date of the date and the hour (UT). */
	public double mjd(int day, int month, int year, double hour) {
		return julian(year, month, day) - 2400000.5 + hour / 24;
	}

	/** Whole minutes from the Julian day number 0 at civil midnight in zone tz, rounded. */
	long localMinutes(double jd) {
		return Math.round((jd + 0.5 + tz / 24.0) * 1440);
	}

	/**
	 * Geocentric altitude of the moon's centre less the altitude at which its upper limb touches
	 * the horizon (refraction 34', semidiameter and parallax), in degrees.
	 */
	double altitudeAboveHorizon(double jd, double longitude, double latitude) {
		double[] m = moon(jd);
		double t = (jd - 2451545.0) / 36525;
		double eps = (23.439291 - 0.0130042 * t) * rad;
		double l = m[0] * rad, b = m[1] * rad;
		double ra = Math.atan2(Math.sin(l) * Math.cos(eps) - Math.tan(b) * Math.sin(eps), Math.cos(l));
		double dec = Math.asin(Math.sin(b) * Math.cos(eps) + Math.cos(b) * Math.sin(eps) * Math.sin(l));
		double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0);
		double ha = (gmst + longitude) * rad - ra;
		double alt = Math.asin(Math.sin(latitude * rad) * Math.sin(dec) + Math.cos(latitude * rad) * Math.cos(dec) * Math.cos(ha));
		double parallax = Math.asin(6378.14 / m[2]) / rad;
		return alt / rad - (0.7275 * parallax - 34.0 / 60);
	}

	/** Moon's ecliptic longitude and latitude (degrees) and distance (km) at jd. */
	double[] moon(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double lp = 218.3164477 + 481267.88123421 * t;
		double d = (297.8501921 + 445267.1114034 * t) * rad;
		double m = (357.5291092 + 35999.0502909 * t) * rad;
		double mp = (134.9633964 + 477198.8675055 * t) * rad;
		double f = (93.2720950 + 483202.0175233 * t) * rad;
		double e = 1 - 0.002516 * t;
		double sl = 0, sr = 0, sb = 0;
		for (int[] r : LR) {
			double arg = r[0] * d + r[1] * m + r[2] * mp + r[3] * f;
			double ecc = Math.pow(e, Math.abs(r[1]));
			sl += r[4] * ecc * Math.sin(arg);
			sr += r[5] * ecc * Math.cos(arg);
		}
		for (int[] r : B) {
			sb += r[4] * Math.pow(e, Math.abs(r[1])) * Math.sin(r[0] * d + r[1] * m + r[2] * mp + r[3] * f);
		}
		double a1 = (119.75 + 131.849 * t) * rad;
		double a2 = (53.09 + 479264.290 * t) * rad;
		double a3 = (313.45 + 481266.484 * t) * rad;
		sl += 3958 * Math.sin(a1) + 1962 * Math.sin(lp * rad - f) + 318 * Math.sin(a2);
		sb += -2235 * Math.sin(lp * rad) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - f) + 175 * Math.sin(a1 + f)
				+ 127 * Math.sin(lp * rad - mp) - 115 * Math.sin(lp * rad + mp);
		return new double[] {lp + sl / 1e6, sb / 1e6, 385000.56 + sr / 1000};
	}

	/** Sun's ecliptic longitude (degrees) and distance (km) at jd. */
	double[] sun(double jd) {
		double t = (jd - 2451545.0) / 36525;
		double m = (357.52911 + 35999.05029 * t) * rad;
		double c = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double ecc = 0.016708634;
		double r = 1.000001018 * (1 - ecc * ecc) / (1 + ecc * Math.cos(m + c * rad));
		return new double[] {280.46646 + 36000.76983 * t + c, r * 149597870.7};
	}

	/**
	 * Julian date (UT) of the phase of lunation k counted from the new moon of 6 January 2000:
	 * q 0 new moon, 1 first quarter, 2 full moon, 3 last quarter.
	 */
	double truePhase(double k, int q) {
		k += q / 4.0;
		double t = k / 1236.85;
		double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t;
		double e = 1 - 0.002516 * t - 0.0000074 * t * t;
		double m = (2.5534 + 29.10535670 * k) * rad;
		double mp = (201.5643 + 385.81693528 * k + 0.0107582 * t * t) * rad;
		double f = (160.7108 + 390.67050284 * k - 0.0016118 * t * t) * rad;
		double om = (124.7746 - 1.56375588 * k) * rad;
		double c;
		if (q == 0 || q == 2) {
			c = (q == 0 ? -0.40720 : -0.40614) * Math.sin(mp) + (q == 0 ? 0.17241 : 0.17302) * e * Math.sin(m)
					+ (q == 0 ? 0.01608 : 0.01614) * Math.sin(2 * mp) + (q == 0 ? 0.01039 : 0.01043) * Math.sin(2 * f)
					+ (q == 0 ? 0.00739 : 0.00734) * e * Math.sin(mp - m) - 0.00515 * e * Math.sin(mp + m)
					+ 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mp - 2 * f) - 0.00057 * Math.sin(mp + 2 * f)
					+ 0.00056 * e * Math.sin(2 * mp + m) - 0.00042 * Math.sin(3 * mp) + 0.00042 * e * Math.sin(m + 2 * f)
					+ 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mp - m) - 0.00017 * Math.sin(om);
		} else {
			c = -0.62801 * Math.sin(mp) + 0.17172 * e * Math.sin(m) - 0.01183 * e * Math.sin(mp + m)
					+ 0.00862 * Math.sin(2 * mp) + 0.00804 * Math.sin(2 * f) + 0.00454 * e * Math.sin(mp - m)
					+ 0.00204 * e * e * Math.sin(2 * m) - 0.00180 * Math.sin(mp - 2 * f) - 0.00070 * Math.sin(mp + 2 * f)
					- 0.00040 * Math.sin(3 * mp) - 0.00034 * e * Math.sin(2 * mp - m) + 0.00032 * e * Math.sin(m + 2 * f)
					+ 0.00032 * e * Math.sin(m - 2 * f) - 0.00028 * e * e * Math.sin(mp + 2 * m) + 0.00027 * e * Math.sin(2 * mp + m)
					- 0.00017 * Math.sin(om);
			double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(mp) - 0.00002 * Math.cos(mp - m)
					+ 0.00002 * Math.cos(mp + m) + 0.00002 * Math.cos(2 * f);
			c += q == 1 ? w : -w;
		}
		// Delta T (TT - UT), about a minute in these years
		double y = 2000 + k / 12.3685;
		double dt = 62.92 + 0.32217 * (y - 2000) + 0.005589 * (y - 2000) * (y - 2000);
		return jde + c - dt / 86400;
	}
}

package ales.veluscek.weatherstation;

import java.util.Date;
import java.util.SimpleTimeZone;

public class Sonce {



	double pi=Math.PI;
	double twopi=2*pi;
	double rad=pi/180;
	double dEarthMeanRadius=6371.01;	// In km
	double dAstronomicalUnit=149597890;	// In km

	double tpi  = Math.PI  * 2;
	double degs = 180 / Math.PI;
	double rads = Math.PI / 180;
	double SunDia = 0.53;	// Sun's angular diameter, degrees
	double AirRefr = 34.0/60.0;	// Atmospheric refraction, degrees

	// Variables
	double ZenithAngle;	                    // Sun zenith angle
	double Azimuth;                 // Sun azimuth

   double L;	                    // Mean longitude of the sun
   double g;	                    // Mean anomaly of the sun

	   double daylen;
	   int SunRiseUra;	                    // Sunrise time of day  (hours)
	   int SunRiseMinuta; // Minutes
	   int SunSetUra;	                    // Sunset time of day  (hours)
	   int SunSetMinuta; // Minutes
	   int SunDayLenghtUra;	                    // Daylength (hours)
	   int SunDayLenghtMinuta; // Minutes

	/**
	 * Days since 2000-01-01 12:00, the epoch the FNsun constants use. It relies on integer
	 * division: (month+9)/12 is 0 for January and February and 1 otherwise. Example: 2000, 1, 1,
	 * hr 12 gives -3469 + 734000 - 730531.5 + 0.5 = 0.
	 */
	double FNday( int yy, int month, int day, float hr) {

		int luku  = - 7 * (yy + (month + 9)/12 ) / 4 +
				275 * month / 9 + day;
		return luku + yy * 367 - 730531.5 + hr / 24.;
   }

	/**
	 * Reduces any angle in radians to [0, 2π). The cast truncates toward zero, so a negative x
	 * leaves a negative remainder that the next lines lift. For example, x = -1 gives 2π - 1 ≈
	 * 5.28.
	 */
	double FNrange( double x) {
		// Map angle to 0-2*pi range
		double b = x / tpi;
		double a = tpi * (b - (long) (b));
		if (a < 0) a = tpi + a;
		return a;
   }

	/**
	 * Returns half the day arc in radians, taken where the Sun's upper limb meets the refracted
	 * horizon. dfo = 0.265° + 0.567° ≈ 0.83°. asin(x) + π/2 equals acos(-x).
	 */
	double f0( double lat, double declin ) {
		double fo,dfo;
		// Correction: different sign at S HS
		dfo = rads * (0.5 * SunDia + AirRefr);
		if (lat < 0) dfo = -dfo;
		fo = Math.tan(declin + dfo) * Math.tan(lat * rads);
		// Clamping to 1 keeps asin inside its domain near polar day. The arc then becomes π, a
		// 24-hour day, and clamping to -1 in polar night makes it 0.
		if (fo>0.99999) fo=1.0; // to avoid overflow //
		if (fo<-0.99999) fo=-1.0; // polar night: no arc
		fo = Math.asin(fo) + pi / 2.0;
		return fo;
   }

	/**
	 * Same arc as f0, but with a fixed 6° offset in place of the limb and refraction term.
	 */
	double f1( double lat, double declin ) {
		// Calculate refraction correction for sunrise
		// and sunset
		double df1 = rads * 6.0;
		if (lat < 0.0) df1 = -df1;
		double fi = Math.tan(declin + df1) * Math.tan(lat * rads);
		if (fi>0.99999) fi=1.0; // to avoid overflow
		fi = Math.asin(fi) + pi / 2.0;
		return fi;
	}

	/**
	 * Sets the fields L and g as a side effect. SonceVzhodZahod reads L afterwards, so this call
	 * must come before the equation of time. Returns the ecliptic longitude in [0, 2π).
	 */
	double FNsun( double d ) {
		// Ecliptic longitude of the sun
		L = FNrange(280.461 * rads + .9856474 * rads * d);
		g = FNrange(357.528 * rads + .9856003 * rads * d);
		d = FNrange(   L + 1.915 * rads * Math.sin(g)
			 + 0.02 * rads * Math.sin(2 * g));
		return d;
	}
	



             /**
              * The boundaries are 01:00 on the last Sunday of March and of October in cdate's
              * year. Each is found by stepping back from the 31st until getDay() returns 0
              * (Sunday). Both comparisons are strict, so an instant equal to a boundary counts as
              * not DST.
              */
             public Boolean  isDST(Date cdate){

    	 SimpleTimeZone  TZone = new SimpleTimeZone(3600000, "Europe/Paris",  java.util.Calendar.MARCH,-2, java.util.Calendar.SUNDAY,3600000, SimpleTimeZone.UTC_TIME,                                  java.util.Calendar.OCTOBER,-1, java.util.Calendar.SUNDAY,3600000, SimpleTimeZone.UTC_TIME,3600000 ); 
    	    
    	 		Date timeMarch = new Date(cdate.getYear(), 2, 31);
  	   		timeMarch.setDate(31);
  	   		timeMarch.setMonth(2);//March
  	   		timeMarch.setYear(cdate.getYear());//lets set the year properly
  	   		timeMarch.setHours(1);
  	   		timeMarch.setMinutes(0);
  	   		timeMarch.setSeconds(0);

	   	// Step back to the last Sunday of March
 	   	int i = 31;
	   	while (true) {
	   	          if (timeMarch.getDay() +1  == 1) {
	   	        	  break;
	   	          } else {
	   	        	 i = i - 1;
	   	        	timeMarch.setDate(i);
	   	          }
	   	}	
	   	
    		Date timeOctober = new Date(cdate.getYear(), 9, 31);
    		timeOctober.setDate(31);
    		timeOctober.setMonth(9);//October
    		timeOctober.setYear(cdate.getYear());//lets set the year properly
    		timeOctober.setHours(1);
    		timeOctober.setMinutes(0);
    		timeOctober.setSeconds(0);

		// Step back to the last Sunday of October
   	    		i = 31;
 	   	while (true) {
 	   	          if (timeOctober.getDay() +1  == 1) {
 	   	        	  break;
 	   	          } else {
 	   	        	 i = i - 1;
 	   	        	timeOctober.setDate(i);
 	   	          }
 	   	}	
		
	if (cdate.after(timeMarch) && cdate.before(timeOctober) ){
	
		return true;
		
	}else{

		return false;
		
	}
    	

	}
	
	public   int SonceVzhodZahod(long year, int mon, int mday, double latitude, double longitude) {
						
		double h,y,m,day,tzone,latit,longit;

		h=12;
		y=year;
		m=mon;
		day=mday;
		tzone=1;
		latit=latitude;
		longit=longitude;

		Date time=new Date((int)year-1900, mon-1, mday);
		time.setDate(mday);
		time.setMonth(mon-1);
		time.setYear((int)year-1900);
		time.setHours(12);
		time.setMinutes(0);
		time.setSeconds(0);
     	
		// The offset is one hour, or two while isDST reports summer time for noon of the requested
		// day.
		if ( isDST(time)  ) tzone=2;
		

		double d= FNday((int) y, (int) m, (int) day, (float) h);

		/* Use FNsun to find the ecliptic longitude of the
			 sun  */
		double lambda = FNsun(d);

		/* Obliquity of the ecliptic  */

		double obliq = 23.439 * rads - .0000004 * rads * d;

		/* Find the RA and DEC of the sun  */

		double alpha = Math.atan2(Math.cos(obliq) * Math.sin(lambda), Math.cos(lambda));

		double delta = Math.asin(Math.sin(obliq) * Math.sin(lambda));

		


		/* Find the equation of time in minutes */

		double LL = L - alpha;
		if (L < pi) LL += tpi;

		// A full turn is 1440 minutes, so the fraction of a turn in LL converts to minutes of the
		// equation of time.
		double equation = 1440.0 * (1.0 - LL / tpi);

		double ha = f0(latit,delta);
		double hb = f1(latit,delta);

		double twx = hb - ha;
		d = 12*twx/pi;
		// ha is half the arc. Degrees / 15 gives hours for that half, so / 7.5 gives the whole
		// day. For example, ha = π/2 (90°) yields 12 h.
		daylen = degs*ha/7.5;
		if( daylen<0.0001 ) {daylen = 0.0; }
		

		// Compute the times of sunrise, sunset, and
		//    length of the day.


		double riset = 12.0 - 12.0 * ha/pi + tzone - longit / 15.0 + equation / 60.0;
		double settm = 12.0 + 12.0 * ha/pi + tzone - longit / 15.0 + equation / 60.0;
		 double altmax = 90.0 + (delta * degs) - latit;
		if (latit < delta * degs) altmax = 180.0 - altmax;

		if (riset > 24.0) riset= riset- 24.0;
		if (settm > 24.0) settm= settm- 24.0;

		SunRiseUra=(int)riset;
		// Minutes are truncated, not rounded, so 6.999 h becomes 6:59.
		SunRiseMinuta=(int)((riset-SunRiseUra)*60);
		SunSetUra=(int)settm;
		SunSetMinuta=(int)((settm-SunSetUra)*60);

		SunDayLenghtUra=(int)daylen;
		SunDayLenghtMinuta=(int)((daylen-SunDayLenghtUra)*60);

		return (0);
   }

	
		  /**
		   * Returns the smallest running total of month lengths that reaches mm, with February
		   * fixed at 28. For example, mm 59 gives 59 and mm 60 gives 90. Any mm above 365 runs
		   * past the table and throws ArrayIndexOutOfBoundsException.
		   */
		  public int cumsum( int mm )
		  {
		 int daysm[] = { 0,31,28,31,30,31,30,31,31,30,31,30,31 };
		 	int sum = 0;
		 	int i = 0;
		 	while ( sum < mm )
		 		sum += daysm[i++];
		 	return sum;
		  }

	 	/**
	 	 * mDate is the year. Stores ZenithAngle and Azimuth in degrees, and always returns 1.
	 	 */
	 	public int sunPosition(long mDate, int mon, int day, int hr, int min, int sec, double Tlat, double Tlon)
	 		  {
	 			double dDecimalHours;
	 		double dOmega ;
	 		double dMeanLongitude;
	 		double dMeanAnomaly;
	 		double dEclipticLongitude;
	 		double dEclipticObliquity;
	 		double dRightAscension;
	 		double dDeclination;
	 		double dGreenwichMeanSiderealTime;
	 		double dLocalMeanSiderealTime;
	 		double dLatitudeInRadians;
	 		double dHourAngle;
	 		double dCos_Latitude;
	 		double dSin_Latitude;
	 		double dCos_HourAngle;
	 		double dParallax;
	 		long liAux1;
	 		long liAux2;
	 		double dElapsedJulianDays;
	 		double dY;
	 		double dX;
	 		
	 			/**********************************************************************
	 		First calculate the Julian Date
	 		***********************************************************************/

	 			  dDecimalHours = hr + (min + (sec / 60.0))/60.0;

	 			  // Gives -1 for January and February and 0 otherwise, since the cast truncates
	 			  // toward zero.
	 			  liAux1 =(long)((mon - 14) / 12.0);
	 			  // Integer Julian Day Number. For 2000-01-01 it gives 2483334 + 336 - 51 + 1 -
	 			  // 32075 = 2451545.
	 			  liAux2=((4800 + mDate + liAux1)*1461/4) + ((367 * (mon - 2 - 12 * liAux1))/12)
	 			  - ((3 * ((4900 + mDate + liAux1)/100))/4) + day - 32075;

	 			  // Days from 2000-01-01 12:00, so noon on that date gives 0.
	 			  dElapsedJulianDays=liAux2 - 0.5 + (dDecimalHours / 24.0f ) - 2451545.0f;

	 		 /**********************************************************************
	 		Ecliptic coordinates
	 		***********************************************************************/

	 		 dOmega = 2.1429 - 0.0010394594 * dElapsedJulianDays;
	 		dMeanLongitude = 4.8950630    + 0.017202791698   * dElapsedJulianDays; // Radians
	 		dMeanAnomaly =	6.2400600     + 0.0172019699	 * dElapsedJulianDays;

	 		dEclipticLongitude = dMeanLongitude + 0.03341607*Math.sin( dMeanAnomaly )
	 		+ 0.00034894*Math.sin( 2 * dMeanAnomaly )-0.0001134
	 		-0.0000203*Math.sin(dOmega); // Radians

	 		dEclipticObliquity = 0.4090928 - 6.214e-9*dElapsedJulianDays
	 		+0.0000396*Math.cos(dOmega); // Radians

	 		/**********************************************************************
	 		Celestial coordinates 
	 		***********************************************************************/

	 		// We'll use the Atan2() function here instead of the Atan() function.
	 		// ( We only have to worry about dividing by zero error with the Atan() function. )
	 		dRightAscension = Math.atan2(Math.cos(dEclipticObliquity)*Math.sin(dEclipticLongitude),Math.cos(dEclipticLongitude));
	 		// Domain of atan2() is -180 degrees to +180 degrees, which is -PI to +PI radians
	 		if ( dRightAscension < 0.0)
	 			dRightAscension = twopi + dRightAscension;

	 		dDeclination = Math.asin(Math.sin(dEclipticObliquity)*Math.sin(dEclipticLongitude)); // Radians


	 		/**********************************************************************
	 		Horizon coordinates
	 		***********************************************************************/

	 		dGreenwichMeanSiderealTime = 6.6974243242 +0.0657098283*dElapsedJulianDays
	 		+ dDecimalHours;
	 		// Sidereal hours × 15 give degrees, and longitude counts east as positive.
	 		dLocalMeanSiderealTime = (dGreenwichMeanSiderealTime*15 + Tlon)*rad; // Radians


	 		dHourAngle = dLocalMeanSiderealTime - dRightAscension; // Radians
	 		dLatitudeInRadians = Tlat*rad;
	 		dCos_Latitude = Math.cos( dLatitudeInRadians );
	 		dSin_Latitude = Math.sin( dLatitudeInRadians );
	 	    dCos_HourAngle = Math.cos( dHourAngle );
	 	    ZenithAngle = (Math.acos( dCos_Latitude*dCos_HourAngle
	 		*Math.cos(dDeclination) + Math.sin( dDeclination )*dSin_Latitude));
	 		dY = -Math.sin( dHourAngle );
	 		dX = Math.tan( dDeclination )*dCos_Latitude - dSin_Latitude*dCos_HourAngle;

	 	    Azimuth = Math.atan2( dY, dX );
	 		// atan2 returns (-π, π]. Shifting negatives gives 0–360° after the division.
	 		if ( Azimuth < 0.0 )
	 			Azimuth = Azimuth + twopi;
	 		Azimuth = Azimuth / rad;
	 		// Parallax Correction
	 		dParallax = (dEarthMeanRadius / dAstronomicalUnit) * Math.sin(ZenithAngle);
	 		// The parallax is at most about 4.3e-5 rad (6371.01 / 149597890). Both terms are in
	 		// radians, so the conversion to degrees comes after the sum.
	 		ZenithAngle = (ZenithAngle + dParallax) / rad;
	 		return 1;
	 		  }
		  
}

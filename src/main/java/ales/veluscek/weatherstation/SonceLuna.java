/*
 * Gathers sun and moon figures for the current moment into display strings and flags. InitData
 * asks Sonce for today's sunrise, sunset and day length, and decides whether now lies between
 * sunrise and sunset. It then uses Luna for the illuminated percentage, five phase dates with day
 * offsets from today, and moonrise and moonset times. All results land in package-visible fields,
 * so InitData must run before they are read; until then they hold empty strings or zero, and
 * MoonPercentage is null.
 */
package ales.veluscek.weatherstation;

import android.text.format.Time;

import java.util.Date;
import java.util.SimpleTimeZone;

public class SonceLuna {
	
	   String DatumUpdate="";
	   /**
	    * 1 means night and 0 means day; only InitData sets it, and isNowNight reads it.
	    */
	   int IsNight=0;
	   int ImageLuna=0;
	   String Sunset="";
	   String Sunrise="";
	   String DayLength="";
	   String Moonset="";
	   String Moonrise="";
	   String MoonPercentage;
	   //Luni faze
	   String LunaFaza1Date="";
	   String LunaFaza1Time="";
	   String LunaFaza1DateDiff="";
	   String LunaFaza2Date="";
	   String LunaFaza2Time="";
	   String LunaFaza2DateDiff="";
	   String LunaFaza3Date="";
	   String LunaFaza3Time="";
	   String LunaFaza3DateDiff="";
	   String LunaFaza4Date="";
	   String LunaFaza4Time="";
	   String LunaFaza4DateDiff="";
	   String LunaFaza5Date="";
	   String LunaFaza5Time="";
	   String LunaFaza5DateDiff="";

	 SonceLuna () {

	  }
	  
	  
	  public Boolean isNowNight(){

		   if (IsNight==0) return false;

		   return true;
		  }
	 
/**
 * Returns true when cdate falls after 01:00 on the last Sunday of March and before 01:00 on the
 * last Sunday of October of its own year, both in the device's local time zone; an instant exactly
 * on either boundary gives false.
 */
public Boolean isDST(Date cdate){
    	
	 SimpleTimeZone  TZone = new SimpleTimeZone(3600000, "Europe/Paris",  java.util.Calendar.MARCH,-2, java.util.Calendar.SUNDAY,3600000, SimpleTimeZone.UTC_TIME,
                java.util.Calendar.OCTOBER,-1, java.util.Calendar.SUNDAY,3600000, SimpleTimeZone.UTC_TIME,3600000 ); 

	   		Date timeMarch = new Date(cdate.getYear(), 2, 31);
	   		timeMarch.setDate(31);
	   		timeMarch.setMonth(2);//March
	   		timeMarch.setYear(cdate.getYear());//lets set the year properly
	   		timeMarch.setHours(1);
	   		timeMarch.setMinutes(0);
	   		timeMarch.setSeconds(0);

	   	// Step back to the last Sunday of March
	   	int i = 31;
	   	// Walks back a day at a time from the 31st until getDay() is 0 (Sunday); e.g. if March 31
	   	// is a Wednesday it stops on the 28th. Every month has a Sunday among its last seven days,
	   	// so the loop ends.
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

	  /**
	   * Android Time months are 0-based, which is why month+1 goes to the sun and moon calculators
	   * while Time.set and the Date setters take t.month unchanged.
	   */
	  public void InitData(double latit,double longit) {


		  Time t = new Time();
		  t.set(System.currentTimeMillis());
		  
		  Time TsunSet=new Time();
		  Time TsunRise=new Time();
		  
		    Sonce sun = new Sonce();
			sun.SonceVzhodZahod(t.year, t.month+1, t.monthDay, latit, longit);
		  
			// These are today's clock times built from Sonce's integer hour and minute fields with
			// seconds at zero; they serve only to classify the current moment as day or night.
			TsunRise.set(0,sun.SunRiseMinuta,sun.SunRiseUra,t.monthDay,t.month,t.year);
			TsunSet.set(0,sun.SunSetMinuta,sun.SunSetUra,t.monthDay,t.month,t.year);
			
		  //---------SUNSET SUNRISE
			Sunrise=sun.SunRiseUra+":"+(sun.SunRiseMinuta<10 ? "0" : "")+sun.SunRiseMinuta;
			Sunset=sun.SunSetUra+":"+(sun.SunSetMinuta<10 ? "0" : "")+sun.SunSetMinuta;

			//----------------------------//
			  DatumUpdate=t.hour+":"+t.minute+":"+t.second+"  ";
			  DatumUpdate+=t.monthDay+"."+(t.month+1)+"."+t.year;
			//----------------------------//
		  
			IsNight=1;
			// Only a moment strictly between sunrise and sunset counts as day; the exact sunrise
			// or sunset instant stays night.
			if (TsunRise.before(t) && TsunSet.after(t)) IsNight=0;
		  
		  //----------------------------//
		  Luna moon=new Luna();
		  double tZone=1;
		//----------------------------//
			Date time=new Date();
			time.setDate(t.monthDay);
			time.setMonth(t.month);
			time.setYear(t.year-1900);
			time.setHours(12);
			time.setMinutes(0);
			time.setSeconds(0);
		// Today's noon is tested so the offset follows the same noon-based rule Sonce applies:
		// tZone is 1 normally and 2 inside the DST span. Date years count from 1900, hence
		// t.year-1900.
		if ( isDST(time) )	tZone=2;
			
		  double td=moon.ucttoj(t.year,t.month+1,t.monthDay,0,0,0,(int)tZone,longit,latit);
		  moon.phase(td);
		  MoonPercentage=(int)(moon.pphase*100)+"%";
		  
		  		  
		  double jd=td;
		  double [] phasar=new double[5];
		  // The search starts from jd+0.5. jyear and jhms write their results into shared fields
		  // on moon (dd, mm, yy, hh, mmm), so each set is read right after its call, before the
		  // next call overwrites it.
		  moon.phasehunt(jd+0.5,phasar);
		  for (int i=0;i<5;i++){
	           moon.jyear( phasar[i]);
	           moon.jhms( phasar[i] );
	           
	           String sd=""+moon.dd+"."+moon.mm+"."+moon.yy;
	           
	           String sh=moon.hh+":";
	           if (moon.mmm <10 ) sh+="0";sh+=moon.mmm;

	           //----------------------------//
	           String sdif="";
	           
	           moon.jyear( phasar[i] );
	           long yy=moon.yy;
	           int mm=moon.mm;
	           int dd=moon.dd;
	           
	           moon.jyear( jd );
	           long yy2=moon.yy;
	           int mm2=moon.mm;
	           int dd2=moon.dd;
	           
	         // Both dates go through mjd with the time of day dropped, so the gap is in whole
	         // calendar days. E.g. a phase on the 14th seen on the 11th gives razlika 3 and sdif
	         // "+3", while a phase falling today leaves sdif empty and then appends "0".
	         double mjdFirst =  moon.mjd(dd, mm, (int)yy,0);
	           double mjdSecond =  moon.mjd(dd2, mm2, (int)yy2,0);   
	           int razlika = Math.abs((int) (mjdFirst-mjdSecond));
	           
	           if (razlika==0 ){
	        	   sdif="";
	           }else{
	           if ((phasar[i]-jd)>0){
		        	   sdif+="+";
		           }else{
		        	   sdif+="-";
		           }
	           }

			           sdif+=Math.abs(razlika);
	           //----------------------------//
	          if (i==0) {
	        		  
	        		  LunaFaza1Date=sd;
	        		  LunaFaza1Time=sh;
	        		  LunaFaza1DateDiff=sdif;
	        		  
	        	  }else if (i==1){
	        		  LunaFaza2Date=sd;
	        		  LunaFaza2Time=sh;
	        		  LunaFaza2DateDiff=sdif;
	        		  
	        	  	}else if (i==2) {
	        		  LunaFaza3Date=sd;
	        		  LunaFaza3Time=sh;
	        		  LunaFaza3DateDiff=sdif;
	        		  
	        	  	} else if (i==3){
	        		  LunaFaza4Date=sd;
	        		  LunaFaza4Time=sh;
	        		  LunaFaza4DateDiff=sdif;
	        		  
	        	  }else if (i==4){
	        		  LunaFaza5Date=sd;
	        		  LunaFaza5Time=sh;
	        		  LunaFaza5DateDiff=sdif;
	        		  
	        	  }
	           //----------------------------//
		  }
		  
		   String s="";
		   // When Luna reports no rise, and below no set, the text is "---" instead of a time.
		   if (moon.isRise) {
          s=moon.riseTimeHours+":";
          if ( moon.riseTimeMinutes<10) s+="0";
           s+=moon.riseTimeMinutes;
             }else{
              s="---";
             }
		   Moonrise=s;
		   
		   if (moon.isSet){
	          s=moon.setTimeHours+":";
	          if (moon.setTimeMinutes<10) s+="0";
	           s+=moon.setTimeMinutes;
		   
		   }else{
		    s="---";
		   }
		   Moonset=s;
		   
		   if (true) {
		 	  s="Dolžina dneva: "+sun.SunDayLenghtUra+":";
		 	  if (sun.SunDayLenghtMinuta<10) s+="0";
		 	  s+=sun.SunDayLenghtMinuta;
		 	  
		 	  DayLength=s;
		   }
		   
		          
		  ImageLuna=0;
		  
		  
	  }

}

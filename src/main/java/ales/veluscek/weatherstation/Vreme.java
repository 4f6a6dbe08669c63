/*
 * Loads readings from a weather station's published files into a Vreme object and builds the
 * bitmaps that show wind direction and weather condition. publicCumulusTxt reads one
 * space-separated text line and publicCumulus reads an XML document. Each first reads a
 * bar-separated file for coordinates, sunrise, sunset and location, then the readings, then sets a
 * day or night flag from the sun times and draws a forecast icon with VrniIcono from the forecast
 * number. If the WidgetOpenWeatherApiIcon preference is 1 and both coordinates are nonzero, each
 * then asks OpenWeatherMap for a condition id and replaces the icon with what
 * VrniIconoOpenWeatherApi returns. Both icon mappers turn a code into cloud, precipitation,
 * thunder and fog names, which GetPojavBitmap layers onto a 180 by 120 bitmap. The loaders write
 * into their data argument, but the day/night test reads SunRise and SunSet of the instance they
 * run on, so the parsed times reach that test only when data is that instance.
 */
package ales.veluscek.weatherstation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one snapshot of station readings as display strings, plus the coordinates and the
 * condition icon, and the code that fills them from the network.
 */
public class Vreme {
    /**
     * Signed decimal degrees once a loader has parsed them: east and north are positive, west and
     * south negative. A value of 0 means the coordinates are unknown, and the OpenWeatherMap
     * lookup is skipped whenever either one is 0.
     */
    double Latitude;
    double Longitude;
    /**
     * Set true by a loader once it has stored readings. VremeInit sets it false, and publicCumulus
     * sets it false on any exception while reading the XML.
     */
    boolean veljavnipotatki;
    /**
     * The 180 by 120 condition icon from GetPojavBitmap, or null when the forecast or condition
     * code matched no icon.
     */
    Bitmap PojavIcon;

    /**
     * Current readings, stored as the source text. publicCumulusTxt appends units or suffixes to
     * some of them; publicCumulus stores the element text as it is, except for presstrendval.
     */
    String current_wind;
    String refresh_time;
    String forecast_nr;
    String winddir;
    String location;

    String forecast_text;
    String temp;
    String intemp;
    String hum;
    String inhum;
    String press;
    String presstrendval;
    String dew;

    String current_rainfall;
    String last_hour_rainfall;

    String avg_windspeed;
    String high_windgust;
    String windunit;

    String wchill;
    String avg_dir;
    String tempUnit;

    /**
     * Today's extremes. publicCumulusTxt fills all of these except today_hour_rainfall, which only
     * the XML loader sets.
     */
    String today_temp_high;
    String today_temp_low;
    String today_press_high;
    String today_press_low;

    String today_hour_rainfall;
    String today_rainfall;
    String today_max_windspeed;
    String today_max_windgust;

    /**
     * Of the yesterday fields, publicCumulusTxt sets only yesterday_rainfall; the rest are filled
     * only by publicCumulus.
     */
    String yesterday_temp_high;
    String yesterday_temp_low;
    String yesterday_press_high;
    String yesterday_press_low;

    String yesterday_rainfall;
    String yesterday_max_windspeed;
    String yesterday_max_windgust;

    /**
     * Record values come only from the record attribute in the XML read by publicCumulus; the text
     * loader leaves them as they were.
     */
    String rec_high_temp;
    String rec_low_temp;
    String rec_high_press;
    String rec_low_press;

    String rec_day_rainfall;

    String rec_hour_rainfall;
    String rec_max_windspeed;
    String rec_max_windgust;

    /**
     * Clock text such as "06:10" or "06.10", cut from the bar-separated file. Both are reset to
     * empty at the start of each loader, and the day/night test runs only when both are non-empty.
     */
    String SunRise;
    String SunSet;

    /**
     * Set only by publicCumulusTxt; SolarRadiation has "W/m2" appended to the raw field.
     */
    String SolarRadiation;
    String UvIndex;
    String MaxSolarRadiation;

    /**
     * Puts every field into a blank state: 0 for the coordinates, false for the valid flag, null
     * for the icon and "" for each string. Readings a loader never writes therefore show as empty
     * text rather than null.
     */
    public void VremeInit()
    {
        Latitude=0;
        Longitude=0;
        veljavnipotatki=false;
        PojavIcon=null;

         SunSet="";
         SunRise="";
         current_wind="";
         refresh_time="";
         forecast_nr="";
         winddir="";
         location="";

         forecast_text="";
         temp="";
         intemp="";
         hum="";
         inhum="";
         press="";
         presstrendval="";
         dew="";

         current_rainfall="";
         last_hour_rainfall="";

         avg_windspeed="";
         high_windgust="";
         windunit="";

         wchill="";
         avg_dir="";
         tempUnit="";

         today_temp_high="";
         today_temp_low="";
         today_press_high="";
         today_press_low="";

         today_hour_rainfall="";
         today_rainfall="";
         today_max_windspeed="";
         today_max_windgust="";

         yesterday_temp_high="";
         yesterday_temp_low="";
         yesterday_press_high="";
         yesterday_press_low="";

         yesterday_rainfall="";
         yesterday_max_windspeed="";
         yesterday_max_windgust="";

         rec_high_temp="";
         rec_low_temp="";
         rec_high_press="";
         rec_low_press="";

         rec_day_rainfall="";

         rec_hour_rainfall="";
         rec_max_windspeed="";
         rec_max_windgust="";

         SolarRadiation="";
         UvIndex="";
         MaxSolarRadiation="";

    }

    /**
     * Returns the index of the first character that is neither a digit nor '.', or -1 for null,
     * for an empty string, or when every character is a digit or a dot. For example, "12.5km"
     * scans '1', '2', '.' and '5', stops at 'k' and returns 4. A leading sign counts as a
     * non-number, so "-3" gives 0.
     */
    public int FirstNonNumber(String p)
    {
        int retval=-1;

        if (p==null)
        {
            retval=-1;
        }
        else if (p.length()==0)
        {
            retval=-1;
        }
        else
        {
            for (int i = 0; i < p.length(); i++)
            {
                if ((!Character.isDigit(p.charAt(i)))&&(p.charAt(i)!='.'))
                {
                    // There is a non-digit at i-th position; break
                    retval= i;
                    break;
                }
            }

        }

        return (retval);
    }

    /**
     * Fills data from two text sources: URL_Station2 is the bar-separated file with position, sun
     * times and location, and URL_Station is a single line of space-separated readings.
     * Coordinates and sun times must be parsed first, because the day/night test and the
     * OpenWeatherMap lookup both depend on them. Unlike publicCumulus, the steps after the first
     * fetch sit outside any try block, so an exception there reaches the caller.
     */
    void publicCumulusTxt(Context cont, Vreme data,String URL_Station,String URL_Station2)
    {
        // Clearing these first means a failed or missing position file leaves coordinates at 0,
        // which later turns off the OpenWeatherMap lookup, and leaves the sun times empty, which
        // keeps the icon in day mode.
        data.SunRise="";
        data.SunSet="";
        data.location="";
        data.Latitude=0;
        data.Longitude=0;
        String s2= "";


        int PosLOStartVal=0;
        int LoNStStart=0;
        int LoNstStop=0;
        int FStart=0;

        int PosLAStartVal=0;
        int LaNStStart=0;
        int LaNstStop=0;
        int FStart2=0;
        int DvPU = 0;
        int TrPC = 0;
        String PosLO ="";
        String PosLA ="";

        String lo1de = "";
        String lo1min ="";
        String lo1sec ="";

        String la1de = "";
        String la1min ="";
        String la1sec ="";

        double Lamin=0;
        double Lasec =0;
        double Lomin =0;
        double Losec =0;

        // LoadStringFromWebOperations returns null when the request fails, and the whole position
        // parse is then skipped.
        s2=LoadStringFromWebOperations(URL_Station2);
        if (s2 != null)
        {
            // fields: longitude|latitude|...|sunrise|sunset|...|location

            try {
                // DvPU is the first bar, which ends the longitude field, and TrPC is the second
                // bar, which ends the latitude field. Without a second bar, TrPC is -1 and the
                // substring below throws, which the catch swallows.
                DvPU = s2.indexOf("|");
                TrPC = s2.indexOf("|", DvPU+1);

                // The hemisphere letter is read as the first character of each field, before any
                // "&nbsp;".
                PosLO = s2.substring(0, 1);
                PosLA = s2.substring(DvPU+1, DvPU + 2);

                String LoPot = s2.substring(0,DvPU);
                String LAPot = s2.substring(DvPU+1, TrPC);

                PosLOStartVal=0;
                // Adding 6 skips past the six characters of "&nbsp;", so each index lands on the
                // first character after that separator.
                LoNStStart=LoPot.indexOf("&nbsp;")+6;
                LoNstStop=LoPot.indexOf("&nbsp;", LoNStStart)+6;
                FStart=LoPot.indexOf("&nbsp;", LoNstStop) + 6;
                // Longitude text has the form letter, then "&nbsp;" degrees "&deg;", "&nbsp;"
                // minutes "&#39;", "&nbsp;" seconds "&quot;". Each number is cut from just after
                // its "&nbsp;" up to its closing entity.
                lo1de = LoPot.substring(LoNStStart, LoPot.indexOf("&deg;"));
                lo1min = LoPot.substring(LoNstStop, LoPot.indexOf("&#39;"));
                lo1sec = LoPot.substring(FStart, LoPot.indexOf("&quot;"));

                LoPot.substring(PosLOStartVal,1);

                PosLAStartVal=0;
                LaNStStart=LAPot.indexOf("&nbsp;")+6;
                LaNstStop=LAPot.indexOf("&nbsp;", LaNStStart)+6;
                FStart2=LAPot.indexOf("&nbsp;",LaNstStop) + 6;
                la1de = LAPot.substring(LaNStStart, LAPot.indexOf("&deg;"));
                la1min = LAPot.substring(LaNstStop, LAPot.indexOf("&#39;"));
                la1sec = LAPot.substring(FStart2, LAPot.indexOf("&quot;"));


                LAPot.substring(PosLAStartVal,1);

                // Minutes and seconds become fractions of a degree. For example, 46 degrees, 3
                // minutes and 36 seconds gives 46 + 3/60 + 36/3600 = 46.06. Each part must be a
                // plain integer, or parseInt throws and every coordinate stays 0.
                Lamin = Integer.parseInt(la1min)/60.0;
                Lasec = Integer.parseInt(la1sec)/3600.0;
                Lomin = Integer.parseInt(lo1min)/60.0;
                Losec = Integer.parseInt(lo1sec)/3600.0;

                // These write the unsigned magnitudes into the fields of the instance running the
                // method; only the signed results below go into data.
                Latitude=Integer.parseInt(la1de)+Lamin+Lasec;
                Longitude=Integer.parseInt(lo1de)+Lomin+Losec;

                // Any first letter other than E or e, such as W, gives a negative longitude;
                // likewise any letter other than N or n gives a negative latitude.
                if (PosLO.equals("E") || PosLO.equals("e"))
                {
                    data.Longitude = Longitude;
                }
                else
                {
                    data.Longitude = -Longitude;
                }

                if (PosLA.equals("N") || PosLA.equals("n"))
                {
                    data.Latitude = Latitude;
                }
                else
                {
                    data.Latitude = -Latitude;
                }

                // The location is everything after the last bar, including the line break
                // convertStreamToString adds. The coordinates are already stored by this point, so
                // if the cutting below throws, they are kept while the location and sun times stay
                // empty, and the empty catch swallows the exception.
                String ns = s2.substring(s2.lastIndexOf("|") + 1);
                data.location = ns;

                String dvP = s2.substring(0,s2.lastIndexOf("|"));

                int  Od = dvP.lastIndexOf("|") + 1;

                dvP.substring(Od);
                // The sun times are counted from the end of the file. For example,
                // "LO|LA|06:10|19:45|X|Town" leaves Sun as "LO|LA|06:10|19:45"; its last field
                // "19:45" becomes SunSet, and the last field of the rest, "06:10", becomes
                // SunRise.
                String Sun = dvP.substring(0,dvP.lastIndexOf("|"));
                int  Dodh = Sun.lastIndexOf("|") + 1;
                String Odh = Sun.substring(Dodh);
                String Rise = Sun.substring(0,Sun.lastIndexOf("|"));
                String Dodhh = Rise.substring(Rise.lastIndexOf("|") + 1);
                data.SunRise=Dodhh;
                data.SunSet=Odh;
            }
            catch (Exception e)
            {

            }

        }

        String[] vrstice;





        // Falls back to the location saved under "location" in the MY_PREFS preferences, with ""
        // when none is stored.
        if (location == "")
        {
            int mode = Context.MODE_PRIVATE;
            SharedPreferences mySharedPreferences = cont.getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);
            data.location=mySharedPreferences.getString("location", "");

        }

        int noc=0;

        // The readings line is fetched with the same cache-busting query parameter. A null result
        // leaves every reading and the valid flag as they were.
        s2=LoadStringFromWebOperations(URL_Station);
        if (s2 != null)
        {
            // A limit of -1 keeps trailing empty fields, so the field positions stay fixed.
            // The line needs at least 57 space-separated fields, because index 56 is read
            // below. A shorter line or an empty file leaves the data invalid.
            vrstice= s2.split(" ", -1);
            if (vrstice.length > 56)
            {
                // Fields 0 and 1 are joined with a space into the refresh time, and field 48 is
                // the forecast number that selects the icon.
                data.winddir=vrstice[11];
                data.refresh_time=vrstice[0] + " " + vrstice[1];
                data.forecast_nr=vrstice[48];

                // myNum stays 0 when the forecast field is not an integer. VrniIcono has no case
                // for 0 and returns null, so no forecast icon is shown unless OpenWeatherMap
                // supplies one.
                int myNum=0;
                try
                {
                    myNum = Integer.parseInt(data.forecast_nr);
                }
                catch(NumberFormatException nfe)
                {

                }


                // The current local time is used both as the moment to test and as the date for
                // building today's sunrise and sunset.
                final Time timeNow=new Time();
                timeNow.set(System.currentTimeMillis());



                Time timeSunSet = new Time();
                Time timeSunRise = new Time();

                noc=0;
                // noc stays 0, meaning day images, unless both sun times are known. Each time must
                // hold hours and minutes separated by '.' or ':', such as "6.10", which becomes
                // "6:10" and gives hour 6 and minute 10; any other form makes the substring or the
                // parse throw.
                if (!SunRise.equals("")&&!SunSet.equals(""))
                {
                    SunRise=SunRise.replace(".",":");
                    SunSet=SunSet.replace(".",":");
                    int trh = Integer.valueOf(SunRise.substring(0,SunRise.indexOf(":")));
                    int trm = Integer.valueOf(SunRise.substring(SunRise.indexOf(":")+1));
                    int tsh = Integer.valueOf(SunSet.substring(0,SunSet.indexOf(":")));
                    int tsm = Integer.valueOf(SunSet.substring(SunSet.indexOf(":")+1));
                    // Time.set takes second, minute, hour, day of month, month and year, so both
                    // times fall on today's date with seconds at 0.
                    timeSunRise.set(0,trm,trh,timeNow.monthDay,timeNow.month,timeNow.year);
                    timeSunSet.set(0,tsm,tsh,timeNow.monthDay,timeNow.month,timeNow.year);

                    // Both comparisons are strict, so the exact sunrise or sunset minute counts as
                    // night. For example, with sunrise 06:10, sunset 19:45 and a current time of
                    // 21:00, the sunset is not after now, so noc becomes 1 and the moon images are
                    // chosen.
                    if (timeSunRise.before(timeNow)&&timeSunSet.after(timeNow))
                    {
                        noc=0;
                    }
                    else
                    {
                        noc=1;
                    }
                }



                // The icon is drawn before the OpenWeatherMap step, which may replace it later.
                data.PojavIcon=VrniIcono(cont, myNum,noc);

                data.forecast_text="";
                // Suffixes are added here so the display needs no formatting: a degree sign on
                // temperature, "%" on humidity and "/h" on the pressure trend.
                data.temp=vrstice[2] + "\u00B0";
                data.tempUnit=vrstice[14];
                data.intemp=vrstice[22];
                data.hum=vrstice[3] + "%";
                data.inhum=vrstice[23];
                // Pressure and rainfall get the unit carried in fields 15 and 16. For example,
                // "1013.2" with "hPa" becomes "1013.2 hPa".
                data.press=vrstice[10] + " " + vrstice[15];
                data.presstrendval=vrstice[18] + "/h";
                data.dew=vrstice[4];
                data.current_rainfall=vrstice[47] + " " + vrstice[16];
                data.last_hour_rainfall=vrstice[9] + " " + vrstice[16];

                // UvIndex and MaxSolarRadiation are copied as text; the empty-string prefix only
                // makes the String conversion explicit.
                data.SolarRadiation=vrstice[45]+"W/m2";
                data.UvIndex=""+vrstice[43];
                data.MaxSolarRadiation=""+vrstice[56];

                data.avg_windspeed=vrstice[5];
                data.current_wind=vrstice[6];
                data.high_windgust=vrstice[32];
                data.windunit=vrstice[13];
                data.wchill=vrstice[24];
                data.avg_dir=vrstice[51];

                data.today_temp_high=vrstice[26];
                data.today_temp_low=vrstice[28];
                data.today_press_high=vrstice[34];
                data.today_press_low=vrstice[36];

                // Field 9 also feeds last_hour_rainfall, which has the unit appended, while this
                // copy has none; field 32 likewise fills both high_windgust and
                // today_max_windgust.
                data.today_rainfall=vrstice[9];
                data.today_max_windspeed=vrstice[30];
                data.today_max_windgust=vrstice[32];

                data.yesterday_rainfall=vrstice[21];

                // The flag is set only after every field is copied. A missing or short line leaves
                // it at its earlier value, since this method never clears it.
                data.veljavnipotatki=true;
            }
        }
        // The preference defaults to 1, so the lookup is on unless the stored value is something
        // else.
        int mode = Context.MODE_PRIVATE;
        SharedPreferences mySharedPreferences = cont.getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

        // Both coordinates must be nonzero, so a station exactly on the equator or on the prime
        // meridian also skips this step.
        if (mySharedPreferences.getInt("WidgetOpenWeatherApiIcon", 1)==1 && data.Latitude!=0&&data.Longitude!=0) {

            // The doubles are joined with Java's default formatting, for example 46.06 becomes
            // "46.06". The URL already carries a query, so the second loader is used, which adds
            // no extra parameter.
            String URL_Station3 = "http://api.openweathermap.org/data/2.5/weather?lat=" + data.Latitude + "&lon=" + data.Longitude + "&APPID=YOUR_OPENWEATHERMAP_APPID";
            s2 = LoadStringFromWebOperations2(URL_Station3);

            if (s2 != null && s2.contains("[{\"id\":")) {

                // weather condition id from the OpenWeatherMap response
                int TrPC1 = s2.indexOf("[{\"id\":");
                // TrpC1 is the first comma after the marker, which ends the id number.
                int TrpC1 = s2.indexOf(",", TrPC1 + 1);

                // Adding 7 skips the seven characters of the marker. For example,
                // [{"id":800,"main" yields "800". A reply without the marker leaves the icon.
                String LoPot = s2.substring(TrPC1 + 7, TrpC1);
                // A non-numeric id makes parseInt throw here, outside any try block. An id with no
                // icon mapping sets PojavIcon to null and replaces the forecast icon.
                if (Integer.parseInt(LoPot) > 0) {

                    data.PojavIcon = VrniIconoOpenWeatherApi(cont, Integer.parseInt(LoPot), noc);
                }
            }
        }
    }

    /**
     * Same role as publicCumulusTxt, but the readings come from an XML document at URL_Station.
     * All parsing of that document, the forecast icon and the day/night test run inside one try
     * block, so a failure marks the data invalid instead of throwing. A null URL_Station skips
     * both the XML and the OpenWeatherMap step.
     */
    void publicCumulus(Context cont,Vreme data,String URL_Station,String URL_Station2)
    {
        // Resetting first means a failed position file leaves coordinates at 0, which disables the
        // OpenWeatherMap lookup, and leaves the sun times empty, which keeps the icon in day mode.
        data.SunRise="";
        data.SunSet="";
        data.location="";
        data.Latitude=0;
        data.Longitude=0;
        String s2= "";


        int PosLOStartVal=0;
        int LoNStStart=0;
        int LoNstStop=0;
        int FStart=0;

        int PosLAStartVal=0;
        int LaNStStart=0;
        int LaNstStop=0;
        int FStart2=0;
        int DvPU = 0;
        int TrPC = 0;
        String PosLO ="";
        String PosLA ="";

        String lo1de = "";
        String lo1min ="";
        String lo1sec ="";

        String la1de = "";
        String la1min ="";
        String la1sec ="";

        double Lamin=0;
        double Lasec =0;
        double Lomin =0;
        double Losec =0;

        s2=LoadStringFromWebOperations(URL_Station2);
        if (s2 != null)
        {
            if (s2 != "")
            {
                // fields: longitude|latitude|...|sunrise|sunset|...|location

                try {
                    // This is the same bar-file layout and cut as in publicCumulusTxt: hemisphere
                    // letter first, then degrees, minutes and seconds separated by "&nbsp;", with
                    // location and sun times taken from the end.
                    DvPU = s2.indexOf("|");
                    TrPC = s2.indexOf("|", DvPU+1);

                    PosLO = s2.substring(0, 1);
                    PosLA = s2.substring(DvPU+1, DvPU + 2);

                    String LoPot = s2.substring(0,DvPU);
                    String LAPot = s2.substring(DvPU+1, TrPC);

                    PosLOStartVal=0;
                    LoNStStart=LoPot.indexOf("&nbsp;")+6;
                    LoNstStop=LoPot.indexOf("&nbsp;", LoNStStart)+6;
                    FStart=LoPot.indexOf("&nbsp;", LoNstStop) + 6;
                    lo1de = LoPot.substring(LoNStStart, LoPot.indexOf("&deg;"));
                    lo1min = LoPot.substring(LoNstStop, LoPot.indexOf("&#39;"));
                    lo1sec = LoPot.substring(FStart, LoPot.indexOf("&quot;"));

                    LoPot.substring(PosLOStartVal,1);

                    PosLAStartVal=0;
                    LaNStStart=LAPot.indexOf("&nbsp;")+6;
                    LaNstStop=LAPot.indexOf("&nbsp;", LaNStStart)+6;
                    FStart2=LAPot.indexOf("&nbsp;",LaNstStop) + 6;
                    la1de = LAPot.substring(LaNStStart, LAPot.indexOf("&deg;"));
                    la1min = LAPot.substring(LaNstStop, LAPot.indexOf("&#39;"));
                    la1sec = LAPot.substring(FStart2, LAPot.indexOf("&quot;"));


                    LAPot.substring(PosLAStartVal,1);

                    // Minutes and seconds are turned into fractions of a degree before adding the
                    // degrees. For example, 14 degrees, 30 minutes and 0 seconds gives 14.5.
                    Lamin = Integer.parseInt(la1min)/60.0;
                    Lasec = Integer.parseInt(la1sec)/3600.0;
                    Lomin = Integer.parseInt(lo1min)/60.0;
                    Losec = Integer.parseInt(lo1sec)/3600.0;

                    Latitude=Integer.parseInt(la1de)+Lamin+Lasec;
                    Longitude=Integer.parseInt(lo1de)+Lomin+Losec;

                    if (PosLO.equals("E") || PosLO.equals("e"))
                    {
                        data.Longitude = Longitude;
                    }
                    else
                    {
                        data.Longitude = -Longitude;
                    }

                    if (PosLA.equals("N") || PosLA.equals("n"))
                    {
                        data.Latitude = Latitude;
                    }
                    else
                    {
                        data.Latitude = -Latitude;
                    }

                    // Coordinates are already stored here, so a failure in the tail parse keeps
                    // them while the location and sun times stay empty.
                    String ns = s2.substring(s2.lastIndexOf("|") + 1);
                    data.location = ns;

                    String dvP = s2.substring(0,s2.lastIndexOf("|"));

                    int  Od = dvP.lastIndexOf("|") + 1;

                    dvP.substring(Od);
                    String Sun = dvP.substring(0,dvP.lastIndexOf("|"));
                    int  Dodh = Sun.lastIndexOf("|") + 1;
                    String Odh = Sun.substring(Dodh);
                    String Rise = Sun.substring(0,Sun.lastIndexOf("|"));
                    String Dodhh = Rise.substring(Rise.lastIndexOf("|") + 1);
                    data.SunRise=Dodhh;
                    data.SunSet=Odh;
                }
                catch (Exception e)
                {

                }

            }
        }

        // noc is set only when a forecast_nr element is seen. Without one, the OpenWeatherMap icon
        // is drawn with day images.
        int noc=0;

        URL xmlURL =null;

        if(URL_Station!=null)
        {

            try  {
                // The changing query value gives each request a distinct URL, so an HTTP cache
                // keyed by URL cannot return an earlier reply. An invalid URL throws here and is
                // caught below, which marks the data invalid.
                xmlURL = new URL(URL_Station + "?unusedValue=" + someRandomString());

                final DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                // With expansion off, the parser keeps entity references as separate nodes instead
                // of replacing them with their text.
                factory1.setExpandEntityReferences(false);
                final DocumentBuilder db = factory1.newDocumentBuilder();
                final Document doc = db.parse(new InputSource(xmlURL.openStream()));
                // Normalizing merges adjacent text nodes, so getFirstChild returns a value as one
                // node rather than in pieces.
                doc.getDocumentElement().normalize();


                // Only the first data child of each misc element is read. The misc pass runs
                // before the realtime pass, so refresh_time and the icon are set before the
                // readings.
                NodeList lst = doc.getElementsByTagName("misc");

                for (int i = 0; i < lst.getLength(); i++) {
                    Node node = lst.item(i);
                    Element fstElmnt = (Element) node;
                    NodeList nameList = fstElmnt.getElementsByTagName("data");
                    Element nameElement = (Element) nameList.item(0);
                    String smisc = nameElement.getAttribute("misc");
                    String srt = nameElement.getAttribute("realtime");
                    String stoday = nameElement.getAttribute("today");
                    String syesterday = nameElement.getAttribute("yesterday");
                    String srecord = nameElement.getAttribute("record");
                    // Unlike the realtime loop, this read has no guard. A data element with no
                    // text throws here, the outer catch marks the data invalid, and the realtime
                    // pass is skipped.
                    String values =  nameElement.getFirstChild().getNodeValue();


                    //<data misc="refresh_time" realtime='' today='' yesterday='' record=''>16:26:43</data>
                    if (smisc != null) {
                        // getAttribute returns "" for a missing attribute, so an element without a
                        // misc attribute matches neither name and is ignored.
                        if (smisc.equals("refresh_time")==true)
                        {
                            data.refresh_time=values;
                        }
                        else if (smisc.equals("forecast_nr")==true)
                        {
                            // The forecast number is stored as text and also parsed for the icon.
                            // A non-integer gives 0, which VrniIcono maps to null.
                            data.forecast_nr=values;

                            int myNum=0;
                            try
                            {
                                myNum = Integer.parseInt(data.forecast_nr);
                            }
                            catch(NumberFormatException nfe)
                            {

                            }



                            final Time timeNow=new Time();
                            timeNow.set(System.currentTimeMillis());



                            Time timeSunSet = new Time();
                            Time timeSunRise = new Time();

                            noc=0;
                            // The day/night test works as in publicCumulusTxt: it runs only when
                            // both sun times are non-empty, and either time must read as hours and
                            // minutes separated by '.' or ':'. A malformed time throws, which is
                            // caught below and marks the data invalid.
                            if (!SunRise.equals("")&&!SunSet.equals(""))
                            {
                                SunRise=SunRise.replace(".",":");
                                SunSet=SunSet.replace(".",":");
                                int trh = Integer.valueOf(SunRise.substring(0,SunRise.indexOf(":")));
                                int trm = Integer.valueOf(SunRise.substring(SunRise.indexOf(":")+1));
                                int tsh = Integer.valueOf(SunSet.substring(0,SunSet.indexOf(":")));
                                int tsm = Integer.valueOf(SunSet.substring(SunSet.indexOf(":")+1));
                                timeSunRise.set(0,trm,trh,timeNow.monthDay,timeNow.month,timeNow.year);
                                timeSunSet.set(0,tsm,tsh,timeNow.monthDay,timeNow.month,timeNow.year);

                                if (timeSunRise.before(timeNow)&&timeSunSet.after(timeNow))
                                {
                                    noc=0;
                                }
                                else
                                {
                                    noc=1;
                                }
                            }



                            // The icon is set while the misc elements are still being read, so it
                            // exists before the readings; the OpenWeatherMap step may replace it
                            // afterwards.
                            data.PojavIcon=VrniIcono(cont, myNum,noc);
                        }

                    }
                }


                // Each realtime element contributes its first data child. The attribute that is
                // non-empty decides which group of fields that child fills.
                lst = doc.getElementsByTagName("realtime");


                for (int i = 0; i < lst.getLength(); i++) {
                    Node node = lst.item(i);
                    Element fstElmnt = (Element) node;
                    NodeList nameList = fstElmnt.getElementsByTagName("data");
                    Element nameElement = (Element) nameList.item(0);
                    String smisc = nameElement.getAttribute("misc");
                    String srt = nameElement.getAttribute("realtime");
                    String stoday = nameElement.getAttribute("today");
                    String syesterday = nameElement.getAttribute("yesterday");
                    String srecord = nameElement.getAttribute("record");
                    String values ="";
                    // An empty data element leaves values as "", so the field it names is cleared
                    // rather than skipped.
                    try {
                        values =nameElement.getFirstChild().getNodeValue();
                    }
                    catch (Exception e)
                    {

                    }

                    // The attributes are checked in a fixed order: misc, realtime, today,
                    // yesterday, record. Only the first non-empty one counts. For example, <data
                    // realtime="temp">21.3</data> sets temp to "21.3", and a name outside its list
                    // is ignored.
                    if(!smisc.equals(""))
                    {
                        if (smisc.equals("winddir")==true)
                        {
                            data.winddir=values;
                        }
                        else if (smisc.equals("location")==true)
                        {
                            data.location=values;
                        }
                    }
                    else if (!srt.equals(""))
                    {
                        if (srt.equals("forecast_text")==true)
                        {
                            data.forecast_text=values;
                        }
                        else if (srt.equals("temp")==true)
                        {
                            data.temp=values;
                        }
                        else if (srt.equals("intemp")==true)
                        {
                            data.intemp=values;
                        }
                        else if (srt.equals("hum")==true)
                        {
                            data.hum=values;
                        }
                        else if (srt.equals("inhum")==true)
                        {
                            data.inhum=values;
                        }
                        else if (srt.equals("press")==true)
                        {
                            data.press=values;
                        }
                        else if (srt.equals("presstrendval")==true)
                        {
                            // This is the only XML value that gets a suffix; every other value is
                            // stored exactly as the element text.
                            data.presstrendval=values+"/h";
                        }
                        else if (srt.equals("dew")==true)
                        {
                            data.dew=values;
                        }
                        else if (srt.equals("current_rainfall")==true)
                        {
                            data.current_rainfall=values;
                        }
                        else if (srt.equals("last_hour_rainfall")==true)
                        {
                            data.last_hour_rainfall=values;
                        }
                        else if (srt.equals("avg_windspeed")==true)
                        {
                            data.avg_windspeed=values;
                        }
                        else if (srt.equals("high_windgust")==true)
                        {
                            data.high_windgust=values;
                        }
                        else if (srt.equals("windunit")==true)
                        {
                            data.windunit=values;
                        }
                        else if (srt.equals("wchill")==true)
                        {
                            data.wchill=values;
                        }
                        else if (srt.equals("avg_dir")==true)
                        {
                            data.avg_dir=values;
                        }
                    }
                    else if (!stoday.equals(""))
                    {

                        if (stoday.equals("today_temp_high")==true)
                        {
                            data.today_temp_high=values;
                        }
                        else if (stoday.equals("today_temp_low")==true)
                        {
                            data.today_temp_low=values;
                        }
                        else if (stoday.equals("today_press_high")==true)
                        {
                            data.today_press_high=values;
                        }
                        else if (stoday.equals("today_press_low")==true)
                        {
                            data.today_press_low=values;
                        }
                        else if (stoday.equals("today_hour_rainfall")==true)
                        {
                            data.today_hour_rainfall=values;
                        }
                        else if (stoday.equals("today_rainfall")==true)
                        {
                            data.today_rainfall=values;
                        }
                        else if (stoday.equals("today_max_windspeed")==true)
                        {
                            data.today_max_windspeed=values;
                        }
                        else if (stoday.equals("today_max_windgust")==true)
                        {
                            data.today_max_windgust=values;
                        }
                    }
                    else if (!syesterday.equals(""))
                    {
                        if (syesterday.equals("yesterday_temp_high")==true)
                        {
                            data.yesterday_temp_high=values;
                        }
                        else if (syesterday.equals("yesterday_temp_low")==true)
                        {
                            data.yesterday_temp_low=values;
                        }
                        else if (syesterday.equals("yesterday_press_high")==true)
                        {
                            data.yesterday_press_high=values;
                        }
                        else if (syesterday.equals("yesterday_press_low")==true)
                        {
                            data.yesterday_press_low=values;
                        }
                        else if (syesterday.equals("yesterday_rainfall")==true)
                        {
                            data.yesterday_rainfall=values;
                        }
                        else if (syesterday.equals("yesterday_max_windspeed")==true)
                        {
                            data.yesterday_max_windspeed=values;
                        }
                        else if (syesterday.equals("yesterday_max_windgust")==true)
                        {
                            data.yesterday_max_windgust=values;
                        }
                    }
                    else if (!srecord.equals(""))
                    {
                        if (srecord.equals("rec_high_temp")==true)
                        {
                            data.rec_high_temp=values;
                        }
                        else if (srecord.equals("rec_low_temp")==true)
                        {
                            data.rec_low_temp=values;
                        }
                        else if (srecord.equals("rec_high_press")==true)
                        {
                            data.rec_high_press=values;
                        }
                        else if (srecord.equals("rec_low_press")==true)
                        {
                            data.rec_low_press=values;
                        }
                        else if (srecord.equals("rec_day_rainfall")==true)
                        {
                            data.rec_day_rainfall=values;
                        }
                        else if (srecord.equals("rec_hour_rainfall")==true)
                        {
                            data.rec_hour_rainfall=values;
                        }
                        else if (srecord.equals("rec_max_windspeed")==true)
                        {
                            data.rec_max_windspeed=values;
                        }
                        else if (srecord.equals("rec_max_windgust")==true)
                        {
                            data.rec_max_windgust=values;
                        }
                    }

                    // Set once for each realtime element handled. If the document has none, the
                    // flag keeps whatever it held before.
                    data.veljavnipotatki=true;
                }

            } catch (IOException|SAXException| ParserConfigurationException  e2) {
                // An IO, parse or parser-configuration failure marks the data invalid. Fields set
                // before the failure keep their new values.
                data.veljavnipotatki=false;
            }
            catch (Exception e)
            {
                // Any other runtime failure, such as a missing data child, a malformed sun time or
                // an unexpected node type, also marks the data invalid.
                data.veljavnipotatki=false;
            }
            // The same opt-in preference as in publicCumulusTxt, defaulting to 1. This step runs
            // even when the XML failed, as long as coordinates were parsed.
            int mode = Context.MODE_PRIVATE;
            SharedPreferences mySharedPreferences = cont.getSharedPreferences(WeatherStationActivity.MY_PREFS, mode);

            if (mySharedPreferences.getInt("WidgetOpenWeatherApiIcon", 1)==1 && data.Latitude!=0&&data.Longitude!=0) {

                // The query is complete, so it goes through LoadStringFromWebOperations2, which
                // appends no cache-busting parameter.
                String URL_Station3 = "http://api.openweathermap.org/data/2.5/weather?lat=" + data.Latitude + "&lon=" + data.Longitude + "&APPID=YOUR_OPENWEATHERMAP_APPID";
                s2 = LoadStringFromWebOperations2(URL_Station3);

                if (s2 != null && s2.contains("[{\"id\":")) {

                    // weather condition id from the OpenWeatherMap response
                    int TrPC1 = s2.indexOf("[{\"id\":");
                    int TrpC1 = s2.indexOf(",", TrPC1 + 1);

                    // The id text lies between the seven-character marker and the next comma. A
                    // non-numeric id throws here, outside the try, and reaches the caller.
                    String LoPot = s2.substring(TrPC1 + 7, TrpC1);
                    if (Integer.parseInt(LoPot) > 0) {

                        data.PojavIcon = VrniIconoOpenWeatherApi(cont, Integer.parseInt(LoPot), noc);
                    }
                }
            }
        }
    }



    /**
     * Maps a 16-point compass text, in any letter case, to 0 for N through 15 for NNW, going
     * clockwise: "SSW" gives 9. Any other text gives -1. A null argument throws when toLowerCase
     * is called, which is why GetWindBitmap checks for null first.
     */
    public static int GetWindDirection(String ss)
    {
        int retval=-1;

                if (ss.toLowerCase().equals("n"))
                {
                    retval=0;
                }
                else if (ss.toLowerCase().equals("nne"))
                {
                    retval=1;
                }
                else if (ss.toLowerCase().equals("ne"))
                {
                    retval=2;
                }
                else if (ss.toLowerCase().equals("ene"))
                {
                    retval=3;
                }
                else if (ss.toLowerCase().equals("e"))
                {
                    retval=4;
                }
                else if (ss.toLowerCase().equals("ese"))
                {
                    retval=5;
                }
                else if (ss.toLowerCase().equals("se"))
                {
                    retval=6;
                }
                else if (ss.toLowerCase().equals("sse"))
                {
                    retval=7;
                }
                else if (ss.toLowerCase().equals("s"))
                {
                    retval=8;
                }
                else if (ss.toLowerCase().equals("ssw"))
                {
                    retval=9;
                }
                else if (ss.toLowerCase().equals("sw"))
                {
                    retval=10;
                }
                else if (ss.toLowerCase().equals("wsw"))
                {
                    retval=11;
                }
                else if (ss.toLowerCase().equals("w"))
                {
                    retval=12;
                }
                else if (ss.toLowerCase().equals("wnw"))
                {
                    retval=13;
                }
                else if (ss.toLowerCase().equals("nw"))
                {
                    retval=14;
                }
                else if (ss.toLowerCase().equals("nnw"))
                {
                    retval=15;
                }

        return retval;
    }

    /**
     * Returns the arrow image whose resource name ends with the direction number from
     * GetWindDirection, decoded at its resource size.
     */
    public static Bitmap GetWindBitmap(Context cont, String s1)
    {
        // wdir_18 is the fallback image: it is used for a null text, and also for an unknown text,
        // since -1 matches none of the branches below.
        Integer imgwd = R.drawable.wdir_18;

        if (s1 != null)
        {

            int nrwd = GetWindDirection(s1);

            if (nrwd==0)
            {
                imgwd = R.drawable.wdir_0;
            }
            else if (nrwd==1)
            {
                imgwd = R.drawable.wdir_1;
            }
            else if (nrwd==2)
            {
                imgwd = R.drawable.wdir_2;
            }
            else if (nrwd==3)
            {
                imgwd = R.drawable.wdir_3;
            }
            else if (nrwd==4)
            {
                imgwd = R.drawable.wdir_4;
            }
            else if (nrwd==5)
            {
                imgwd = R.drawable.wdir_5;
            }
            else if (nrwd==6)
            {
                imgwd = R.drawable.wdir_6;
            }
            else if (nrwd==7)
            {
                imgwd = R.drawable.wdir_7;
            }
            else if (nrwd==8)
            {
                imgwd = R.drawable.wdir_8;
            }
            else if (nrwd==9)
            {
                imgwd = R.drawable.wdir_9;
            }
            else if (nrwd==10)
            {
                imgwd = R.drawable.wdir_10;
            }
            else if (nrwd==11)
            {
                imgwd = R.drawable.wdir_11;
            }
            else if (nrwd==12)
            {
                imgwd = R.drawable.wdir_12;
            }
            else if (nrwd==13)
            {
                imgwd = R.drawable.wdir_13;
            }
            else if (nrwd==14)
            {
                imgwd = R.drawable.wdir_14;
            }
            else if (nrwd==15)
            {
                imgwd = R.drawable.wdir_15;
            }
        }
        else
        {
            imgwd = R.drawable.wdir_18;
        }

        // decodeResource decodes the chosen drawable on each call; nothing is cached between
        // calls.
        Bitmap bitmap = BitmapFactory.decodeResource(cont.getResources(), imgwd);


        return bitmap;
    }

    /**
     * Returns the current time in milliseconds as text. Calls made in different milliseconds give
     * different values, which keeps each request URL unique.
     */
    public String someRandomString() {
        return "" + System.currentTimeMillis();
    }

    /**
     * Fetches a URL as it is and returns its body as text. Any failure, including a bad URL, a
     * network error or content that is not a stream, is swallowed and returns null.
     */
    private String LoadStringFromWebOperations2(String url) {
        InputStream is = null;
        String result = null;

        try {

            URL obj = new URL(url);
            // The cast assumes getContent returns a stream; if it returns some other object, the
            // ClassCastException is caught and the result stays null.
            is=((InputStream)obj.getContent());
            result=convertStreamToString(is);

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Like LoadStringFromWebOperations2, but it appends "?unusedValue=" and the current
     * milliseconds, so it suits only URLs that have no query yet. It returns null on any failure.
     */
    private String LoadStringFromWebOperations(String url) {
        InputStream is = null;
        String result = null;

        try {

            URL obj = new URL(url+ "?unusedValue=" + someRandomString());
            is=((InputStream)obj.getContent());
            result=convertStreamToString(is);

        } catch (Exception e) {

        }

        return result;
    }


    /**
     * Reads the whole stream as UTF-8, line by line. A null stream gives "" without reading
     * anything.
     */
    public String convertStreamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line terminator, so one "\n" is added back after every
                    // line. A non-empty result therefore always ends with "\n", even if the source
                    // did not.
                    sb.append(line).append("\n");
                }
            } finally {
                // The stream is closed even when a read throws; the IOException still reaches the
                // caller.
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }




    /**
     * Turns an OpenWeatherMap condition id into the layer names used by GetPojavBitmap and returns
     * the drawn icon. Ids that have no case below, such as 313, 615 or 951, return null at once.
     * noc is passed through to choose between day and night images.
     */
    public Bitmap VrniIconoOpenWeatherApi(Context cont, int nr, int noc)
    {

            /*
ID 	Main 	                    Description
200 	Thunderstorm 	            light rain
201 	Thunderstorm 	            rain
202 	Thunderstorm 	            heavy rain
210 	Thunderstorm 	            light thunderstorm
211 	Thunderstorm 	            thunderstorm
212 	Thunderstorm 	            heavy thunderstorm
221 	Thunderstorm 	            ragged thunderstorm
230 	Thunderstorm 	            thunderstorm with light drizzle
231 	Thunderstorm 	            thunderstorm with drizzle
232 	Thunderstorm 	            thunderstorm with heavy drizzle
300 	Drizzle 	                light intensity drizzle
301 	Drizzle 	                drizzle
302 	Drizzle 	                heavy intensity drizzle
310 	Drizzle 	                light intensity drizzle rain
311 	Drizzle 	                drizzle rain
312 	Drizzle 	                heavy intensity drizzle rain
313 	Drizzle 	                shower rain and drizzle
314 Drizzle                   heavy shower rain and drizzle
321 	Drizzle 	                shower drizzle
500 	Rain 	                    light rain
501 	Rain 	                    moderate rain
502 	Rain 	                    heavy intensity rain
503 	Rain 	                    very heavy rain
504 	Rain 	                    extreme rain
511 	Rain 	                    freezing rain
520 	Rain 	                    light intensity shower rain
521 	Rain 	                    shower rain
522 	Rain 	                    heavy intensity shower rain
531 	Rain 	                    ragged shower rain
600 	Snow 	                    light snow
601 	Snow 	                    Snow
602 	Snow 	                    Heavy snow
611 	Snow 	                    Sleet
612 	Shower snow 	            Shower sleet
615 	Rain and snow 	            Light rain and snow
616 	Rain and snow 	            Rain and snow
620 	Shower snow 	            Light shower snow
621 	Shower snow 	            Shower snow
622 	Shower snow 	            Heavy shower snow
701 	Mist 	                    mist
711 	Smoke 	                    Smoke
721 	Haze 	                    Haze
731 	Dust 	                    sand/ dust whirls
741 	Fog 	                    fog
751 	Sand 	                    sand
761 	Dust 	                    dust
762 	Ash 	                    volcanic ash
771 	Squall                      squalls
781 	Tornado 	                tornado
800 	Clear 	                    Clear sky
801 	Clouds 	                    few clouds: 11-25%
802 	Clouds 	                    scattered clouds: 25-50%
803 	Clouds 	                    broken clouds: 51-84%
804 	Clouds 	                    overcast clouds: 85-100%
900 	Extreme 	                tornado
901 	Extreme 	                tropical storm
902 	Extreme 	                hurricane
903 	Extreme 	                cold
904 	Extreme 	                hot
905 	Extreme 	                windy
906 	Extreme 	                hail
951 	Additional 	                calm
952 	Additional 	                light breeze
953 	Additional 	                gentle breeze
954 	Additional 	                moderate breeze
955 	Additional 	                fresh breeze
956 	Additional 	                strong breeze
957 	Additional 	                high wind, near gale
958 	Additional 	                gale
959 	Additional 	                severe gale
960 	Additional 	                storm
961 	Additional 	                violent storm
962 	Additional 	                hurricane
             */
        String obl="";
        // obl names the cloud cover, poj the precipitation layer and pojmoc its intensity. TS set
        // to "ts" adds lightning with strength TSmoc, and megla set to "fg" adds fog with strength
        // meglamoc. A value left as "" adds no layer.
        String poj="";
        String pojmoc="";

        String TS="";
        String TSmoc="";

        String megla="";
        String meglamoc="";

        switch (nr) {
            // The thunderstorm ids, 200 through 232, all set overcast with rain or showers and add
            // a lightning layer. Here the lightning strength does not follow the wording of the
            // id; for example, 200 "light rain" gets heavy lightning.
            case 200:
                // light rain
                obl = "overcast";
                poj = "ra";
                pojmoc = "light";
                TS = "ts";
                TSmoc = "heavy";
                break;
            case 201:
                //rain
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                TS = "ts";
                TSmoc = "heavy";
                break;
            case 202:
                //heavy rain
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "heavy";
                break;
            case 210:
                //light thunderstorm
                obl = "overcast";
                poj = "ra";
                pojmoc = "light";
                TS = "ts";
                TSmoc = "light";
                break;

            case 211:
                //thunderstorm
                obl = "overcast";
                poj = "ra";
                pojmoc = "light";
                TS = "ts";
                TSmoc = "light";
                break;
            case 212:
                //heavy thunderstorm
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "heavy";
                break;
            case 221:
                //ragged thunderstorm
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "heavy";
                break;
            case 230:
                //thunderstorm with light drizzle
                obl = "overcast";
                poj = "shra";
                pojmoc = "light";
                TS = "ts";
                TSmoc = "light";
                break;
            case 231:
                // thunderstorm with drizzle
                obl = "overcast";
                poj = "shra";
                pojmoc = "mod";
                TS = "ts";
                TSmoc = "light";
                break;
            case 232:
                //thunderstorm with heavy drizzle
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "mod";
                break;
            // The drizzle ids map to the shower images "shra", with intensity from the id.
            case 300:
                obl = "overcast";
                poj = "shra";
                pojmoc = "light";
                break;
            case 301:
                obl = "overcast";
                poj = "shra";
                pojmoc = "mod";
                break;
            case 302:

                obl = "overcast";
                poj = "shra";
                pojmoc = "heavy";
                break;
            case 310:
                obl = "overcast";
                poj = "shra";
                pojmoc = "light";
                break;
            case 311:
                obl = "overcast";
                poj = "shra";
                pojmoc = "mod";
                break;
            case 312:
                obl = "overcast";
                poj = "shra";
                pojmoc = "heavy";
                break;
            case 321:
                obl = "overcast";
                poj = "shra";
                pojmoc = "mod";
                break;
            case 500:
                obl = "overcast";
                poj = "ra";
                pojmoc = "light";
                break;
            case 501:
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 502:
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                break;
            case 503:
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                break;
            case 504:
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                break;
            case 511:
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 520:
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 521:
                obl = "overcast";
                poj = "shra";
                pojmoc = "mod";
                break;
            case 522:
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                break;
            case 600:
                obl = "overcast";
                poj = "sn";
                pojmoc = "light";
                break;
            case 601:
                obl = "overcast";
                poj = "sn";
                pojmoc = "mod";
                break;
            case 602:
                obl = "overcast";
                poj = "sn";
                pojmoc = "heavy";
                break;
            case 611:
                obl = "overcast";
                poj = "sn";
                pojmoc = "mod";
                break;
            case 621:
                obl = "overcast";
                poj = "shsn";
                pojmoc = "mod";
                break;
            // The haze and fog ids set only the fog layer. obl and poj stay empty, so
            // GetPojavBitmap finds no base image and returns null for these ids.
            case 701:
                megla = "fg";
                meglamoc = "light";
                break;
            case 711:
                megla = "fg";
                meglamoc = "light";
                break;
            case 721:
                megla = "fg";
                meglamoc = "light";
                break;
            case 731:
                megla = "fg";
                meglamoc = "light";
                break;
            case 741:
                megla = "fg";
                meglamoc = "mod";
                break;
            case 800:
                obl = "clear";
                poj = "";
                break;
            case 801:
                obl = "mostclear";
                poj = "";
                break;
            case 802:
                obl = "slightcloudy";
                poj = "";
                break;
            case 803:
                obl = "modcloudy";
                poj = "";
                break;
            case 804:
                obl = "overcast";
                poj = "";
                break;
            // The ids from 900 to 906 leave every name empty. GetPojavBitmap then chooses no base
            // image and the result is null, the same as the default case.
            case 900:
                // tornado
                break;
            case 901:
                // tropical storm
                break;
            case 902:
                // hurricane
                break;
            case 903:
                //cold
                break;
            case 904:
                //hot
                break;
            case 905:
                // windy
                break;
            case 906:
                //  hail
                break;
            // Any id without a case gives null, which the callers store as the icon.
            default:
                return null;

        }

        // With poj empty, the icon is a plain sky image; otherwise a precipitation layer is drawn
        // over the sky.
        return GetPojavBitmap( cont, obl, poj, pojmoc, TS, TSmoc, megla, meglamoc, noc);
    }



    /**
     * Maps a station forecast number from 1 to 26 onto the same layer names and returns the drawn
     * icon. Any other number, including the 0 that callers use when parsing fails, returns null.
     */
    public Bitmap VrniIcono(Context cont,int nr,int noc)
    {
        String obl="";
        String poj="";
        String pojmoc="";
        String TS="";
        String TSmoc="";
        String megla="";
        String meglamoc="";
        // Each case sets only the layers it needs; everything else stays "" and adds nothing. Fog
        // is never set by this method.
        switch (nr) {
            case 1:
                //prejasno
                obl = "clear";
                poj = "";
                break;
            case 2:
                //jasno
                obl = "clear";
                poj = "";
                break;
            case 3:
                //delno oblacno
                obl = "slightcloudy";
                poj = "";
                break;
            case 4:
                //pre/delno oblacno, rahel dež
                obl = "slightcloudy";
                poj = "shra";
                pojmoc = "light";
                break;
            case 5:
                //pre/delno megleno/oblacno, rahel sneg
                obl = "partcloudy";
                poj = "shra";
                pojmoc = "light";
                break;
            case 6:
                //delno oblačno
                obl = "partcloudy";
                poj = "";
                break;
            case 7:
                // oblačno, rahel dež
                obl = "partcloudy";
                poj = "shra";
                pojmoc = "light";
                break;
            case 8:
                //                                             oblačno, rahel sneg
                obl = "partcloudy";
                poj = "shra";
                pojmoc = "light";
                break;
            case 9:
                // oblačno, dež zmerno
                obl = "partcloudy";
                poj = "shra";
                pojmoc = "mod";
                break;
            case 10:
                // oblačno
                obl = "partcloudy";
                poj = "";
                break;
            case 11:
                //točasna ploha

                obl = "partcloudy";
                poj = "shra";
                pojmoc = "heavy";

                break;
            case 12:
                //delno deževno  5
                obl = "modcloudy";
                poj = "";
                break;
            case 13:
                //švigotni sneg
                obl = "prevcloudy";
                poj = "";
                break;
            case 14:
                //oblačno, dež močno
                obl = "partcloudy";
                poj = "shra";
                pojmoc = "heavy";
                break;
            case 15:
                //oblačno, dež lokalno
                obl = "partcloudy";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 16:
                //oblačno, zmerno lokalno deževno
                obl = "partcloudy";

                poj = "ra";
                pojmoc = "mod";
                break;
            case 17:
                //17
                //neurje, lokalno oblacno
                obl = "modcloudy";

                poj = "ra";
                pojmoc = "mod";
                TS = "ts";
                TSmoc = "light";
                break;
            case 18:
                //18
                // oblazcno deževno
                obl = "partcloudy";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 19:
                //19
                //pretežno oblačno z dežjem
                obl = "prevcloudy";
                poj = "shra";
                pojmoc = "heavy";
                break;
            case 20:
                //20
                //oblažcno, ploha
                obl = "overcast";
                poj = "shra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "light";
                break;
            case 21:
                //21
                //neba ni viditi zmerno deževno
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                break;
            case 22:
                //22
                //neba ni viditi zmerno deževno
                obl = "overcast";
                poj = "ra";
                pojmoc = "mod";
                TS = "ts";
                TSmoc = "light";
                break;
            case 23:
                //23 oblačno
                //res neprijetno
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                break;
            case 24:
                //24
                //neurje oblacno
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "light";
                break;
            case 25:
                //25
                //neurje pretezno oblacno
                obl = "prevcloudy";
                poj = "ra";
                pojmoc = "mod";

                TS = "ts";
                TSmoc = "heavy";
                break;
            case 26:
                //26
                //neurje zmerno deževno
                obl = "overcast";
                poj = "ra";
                pojmoc = "heavy";
                TS = "ts";
                TSmoc = "heavy";
                break;
            // Numbers outside 1 to 26 return null before any drawing happens.
            default:
                return null;

        }

        return GetPojavBitmap( cont, obl, poj, pojmoc, TS, TSmoc, megla, meglamoc, noc);

    }

    /**
     * Builds a 180 by 120 icon by stretching several drawables over the whole canvas, in this
     * order: sky, fog, precipitation, lightning. Each later layer is drawn on top of the earlier
     * ones. With noc equal to 1, the sky set switches to the moon and night images. Which sky
     * images are used depends on whether a precipitation layer is present.
     */
    public static Bitmap GetPojavBitmap(Context cont,String obl,String poj,String pojmoc,String TS,String TSmoc, String megla,String meglamoc,int noc)
    {
        Bitmap bitmap=null;
        // Every layer is scaled to exactly this size, whatever the size of the source drawable.
        int IconX=180;
        int IconY=120;

        // This test compares references. The callers here pass the literal "", which Java interns,
        // so their empty values take this branch.
        if (poj=="")
        {



            Integer img=0;


            // When noc is 1, the night image for the same cover name is used; "clear" becomes the
            // moon instead of the sun.
            if (noc==1)
            {
                if (obl.toLowerCase().equals("clear"))
                {
                    img = R.drawable.moon;
                }
                else if (obl.toLowerCase().equals("mostclear"))
                {

                    img = R.drawable.m_cloudy1;
                }
                else if (obl.toLowerCase().equals("slightcloudy"))
                {
                    img = R.drawable.m_cloudy2;
                }
                else if (obl.toLowerCase().equals("partcloudy"))
                {
                    img = R.drawable.m_cloudy3;
                }
                else if (obl.toLowerCase().equals("modcloudy"))
                {
                    img = R.drawable.m_cloudy4;
                }
                else if (obl.toLowerCase().equals("prevcloudy"))
                {
                    img = R.drawable.m_cloudy5;
                }
                else if (obl.toLowerCase().equals("overcast"))
                {
                    img = R.drawable.m_cloudy6;
                }
                else if (obl.toLowerCase().equals("fg"))
                {
                    img = R.drawable.fog2;
                }
            }
            else
            {
                if (obl.toLowerCase().equals("clear"))
                {
                    img = R.drawable.sunny;
                }
                else if (obl.toLowerCase().equals("mostclear"))
                {

                    img = R.drawable.cloudy1;
                }
                else if (obl.toLowerCase().equals("slightcloudy"))
                {
                    img = R.drawable.cloudy2;
                }
                else if (obl.toLowerCase().equals("partcloudy"))
                {
                    img = R.drawable.cloudy3;
                }
                else if (obl.toLowerCase().equals("modcloudy"))
                {
                    img = R.drawable.cloudy4;
                }
                else if (obl.toLowerCase().equals("prevcloudy"))
                {
                    img = R.drawable.cloudy5;
                }
                else if (obl.toLowerCase().equals("overcast"))
                {
                    img = R.drawable.cloudy6;
                }
                else if (obl.toLowerCase().equals("fg"))
                {
                    img = R.drawable.fog2;
                }
            }





            Paint paint = new Paint();

            // img stays 0 when obl matches none of the names, for example an empty obl. No bitmap
            // is created and null is returned, so fog and lightning are not drawn either.
            if (img != 0)
            {
                Bitmap cloud = BitmapFactory.decodeResource(cont.getResources(), img);
                bitmap = Bitmap.createBitmap(IconX,IconY, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // The source rectangle covers the whole drawable and the destination covers the
                // whole icon, so the image is stretched to 180 by 120.
                Rect bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                Rect boundFinal = new Rect(0, 0, IconX, IconY);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);

                // The fog layer defaults to fog2; only the "light" strength chooses fog1.
                if (megla.toLowerCase().equals("fg"))
                {
                    img = R.drawable.fog2;

                    if (meglamoc.toLowerCase().equals("light"))
                    {
                        img = R.drawable.fog1;
                    }
                    else if (meglamoc.toLowerCase().equals("mod"))
                    {
                        img = R.drawable.fog2;
                    }
                    else if (meglamoc.toLowerCase().equals("heavy"))
                    {
                        img = R.drawable.fog2;
                    }
                    cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                    bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                    boundFinal = new Rect(0, 0, IconX, IconY);
                    canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                    // Drawing the same layer twice with the default source-over blending puts it
                    // over itself, so semi-transparent pixels come out denser than after one pass.
                    canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                }
                // Lightning is drawn last so that it sits above the sky and the fog; only the
                // "light" strength chooses lightning1, and any other value gives lightning2.
                if (TS.toLowerCase().equals("ts"))
                {
                    img=R.drawable.lightning2;

                    if (TSmoc.toLowerCase().equals("light"))
                    {
                        img=R.drawable.lightning1;
                    }
                    else if (TSmoc.toLowerCase().equals("mod"))
                    {
                        img=R.drawable.lightning2;
                    }
                    else if (TSmoc.toLowerCase().equals("heavy"))
                    {
                        img = R.drawable.lightning2;
                    }
                    cloud = BitmapFactory.decodeResource(cont.getResources(), img);
                    bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                    boundFinal = new Rect(0, 0, IconX, IconY);
                    canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                    canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                }
            }


        }
        else
        {
            Paint paint = new Paint();
            bitmap = Bitmap.createBitmap(IconX,IconY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // c6 is the fallback sky when obl matches no name, so a precipitation icon always gets
            // a sky layer; the night fallback is c6 as well.
            Integer img=R.drawable.c6;
            if (noc==1)
            {
                if (obl.toLowerCase().equals("clear"))
                {
                    img = R.drawable.moon;
                }
                else if (obl.toLowerCase().equals("mostclear"))
                {

                    img = R.drawable.m_c1;
                }
                else if (obl.toLowerCase().equals("slightcloudy"))
                {
                    img = R.drawable.m_c2;
                }
                else if (obl.toLowerCase().equals("partcloudy"))
                {
                    img = R.drawable.m_c3;
                }
                else if (obl.toLowerCase().equals("modcloudy"))
                {
                    img = R.drawable.m_c4;
                }
                else if (obl.toLowerCase().equals("prevcloudy"))
                {
                    img = R.drawable.m_c5;
                }
                else if (obl.toLowerCase().equals("overcast"))
                {
                    img = R.drawable.m_c6;
                }
                else if (obl.toLowerCase().equals("fg"))
                {
                    img = R.drawable.fog2;
                }
            }
            else
            {
                if (obl.toLowerCase().equals("clear"))
                {
                    img = R.drawable.sunny;
                }
                else if (obl.toLowerCase().equals("mostclear"))
                {

                    img = R.drawable.c1;
                }
                else if (obl.toLowerCase().equals("slightcloudy"))
                {
                    img = R.drawable.c2;
                }
                else if (obl.toLowerCase().equals("partcloudy"))
                {
                    img = R.drawable.c3;
                }
                else if (obl.toLowerCase().equals("modcloudy"))
                {
                    img = R.drawable.c4;
                }
                else if (obl.toLowerCase().equals("prevcloudy"))
                {
                    img = R.drawable.c5;
                }
                else if (obl.toLowerCase().equals("overcast"))
                {
                    img = R.drawable.c6;
                }
                else if (obl.toLowerCase().equals("fg"))
                {
                    img = R.drawable.fog2;
                }
            }
            // The sky is drawn first, and every later layer is drawn over it.
            Bitmap cloud = BitmapFactory.decodeResource(cont.getResources(), img);

            Rect bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
            Rect boundFinal = new Rect(0, 0, IconX, IconY);
            canvas.drawBitmap(cloud, bounds, boundFinal, paint);

            if (megla.toLowerCase().equals("fg"))
            {
                img = R.drawable.fog2;

                if (meglamoc.toLowerCase().equals("light"))
                {
                    img = R.drawable.fog1;
                }
                else if (meglamoc.toLowerCase().equals("mod"))
                {
                    img = R.drawable.fog2;
                }
                else if (meglamoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.fog2;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }

            // Only one precipitation kind is drawn, chosen by poj. Each kind defaults to its
            // middle image when the intensity is missing or unknown, uses image 1 for "light" and
            // image 3 for "heavy" (ts instead stays at lightning2 for "heavy").
            if (poj.toLowerCase().equals("fg"))
            {
                img = R.drawable.fog2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img = R.drawable.fog1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img = R.drawable.fog2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.fog2;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }

            else if (poj.toLowerCase().equals("ra"))
            {
                // Rain uses rain1, rain2 or rain3 for light, moderate or heavy.
                img=R.drawable.rain2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.rain1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.rain2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.rain3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }
            else if (poj.toLowerCase().equals("shra"))
            {
                img=R.drawable.sh2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.sh1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.sh2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.sh3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);

            }
            else if (poj.toLowerCase().equals("shrasn"))
            {
                // "shrasn" chooses the shsn images, while "shsn" below chooses the sn images.
                img=R.drawable.shsn2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.shsn1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.shsn2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.shsn3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);

            }

            //   sn - snow                       shsn - shower snow
            //   rasn - rain+snow
            else if (poj.toLowerCase().equals("sn"))
            {
                // Plain snow "sn" uses snow1 to snow3; VrniIconoOpenWeatherApi passes this for the
                // 600 ids and for 611.
                img=R.drawable.snow2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.snow1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.snow2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.snow3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }
            else if (poj.toLowerCase().equals("rasn"))
            {
                img=R.drawable.snowrain2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.snowrain1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.snowrain2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.snowrain3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);

            }

            else if (poj.toLowerCase().equals("shsn"))
            {
                // "shsn", which VrniIconoOpenWeatherApi passes for id 621, draws the sn images.
                img=R.drawable.sn2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.sn1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.sn2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.sn3;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }
            else if (poj.toLowerCase().equals("ts"))
            {
                // A "ts" precipitation value draws lightning in place of rain, using pojmoc as its
                // strength.
                img=R.drawable.lightning2;

                if (pojmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.lightning1;
                }
                else if (pojmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.lightning2;
                }
                else if (pojmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.lightning2;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);

                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }
            // The thunder flag is checked separately from poj, so a condition can show rain and
            // lightning together; the lightning is drawn last so it is on top.
            if (TS.toLowerCase().equals("ts"))
            {
                img=R.drawable.lightning2;

                if (TSmoc.toLowerCase().equals("light"))
                {
                    img=R.drawable.lightning1;
                }
                else if (TSmoc.toLowerCase().equals("mod"))
                {
                    img=R.drawable.lightning2;
                }
                else if (TSmoc.toLowerCase().equals("heavy"))
                {
                    img = R.drawable.lightning2;
                }
                cloud = BitmapFactory.decodeResource(cont.getResources(), img);

                bounds = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
                boundFinal = new Rect(0, 0, IconX, IconY);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
                canvas.drawBitmap(cloud, bounds, boundFinal, paint);
            }

        }
        // The result is null only in the plain-sky branch when no sky image matched; the
        // precipitation branch always returns a bitmap.
        return bitmap;

    }
}

/*
 * DateTime keeps a broken-down date and time (year, month, day, hour, min, sec, day of week, day
 * of year) beside ntp, a count of seconds since 1900-01-01. The default constructor reads the
 * system clock and derives ntp with ToNTP. The other constructors and refresh derive the fields
 * from ntp through FromNTP. FromNTP walks whole years from 2000 and hands the remaining day to
 * FixMonthDay to split it into month and day. The string methods rebuild a Calendar from the
 * fields and format it with shared static SimpleDateFormat instances.
 */
package com.telrenix.datetime;

import nanoxml.XMLElement;
import com.telrenix.resources.errormessages.Errors;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * This class sets/gets Date & Time.
 */
public class DateTime {
	public long ntp=0;
	/**
	 * Seconds east of UTC, since the default constructor divides the raw offset in milliseconds by
	 * 1000; nothing shown here adds it to ntp.
	 */
	public double tmzOffset=0;
	public boolean isDST=false;

	public int month=0;
	public int day=0;
	public int year=0;
	public int day_of_year = 0;
	public int hour=0;
	public int min=0;
	public int sec=0;
	/**
	 * Set by FromNTP as (days since 1900-01-01 + 1) % 7, so 1900-01-01 gives 1.
	 */
	public int dow=0;

	public double latitude, longitude;
    /**
     * Chooses how refresh builds ntp from the fields.
     */
    public short type=DATE_AND_TIME;

	public static final int NTP_EPOCH = 15020;
	public static final long SEC_IN_DAY = 3600L * 24L;
	public static long TIME_12_00_AM=0;
	/**
	 * 12 * 3600 - 1 seconds, the last second before noon.
	 */
	public static long TIME_11_59_59_AM=43199;
	public static long TIME_12_00_PM=43200;
	public static long TIME_11_59_59_PM=86399;


	public static final int   YEAR_STARTS_WITH_DAY = 1;
	public static final int   EPOC_YEAR = 2000;
	// days from the NTP epoch (1900-01-01) to EPOC_YEAR
	public static final long  EPOC_OFFSET = 36524L;

	public static final int DST_OFFSET = 60*60; // in seconds

	// format constants for date and time.
	public static final String UD_YEAR_FORMAT = "yyyy";
	public static final String UD_TIME_FORMAT = "hh:mm a";
	public static final String UD_LONG_TIME_FORMAT = "hh:mm:ss a";
	public static final String UD_DATE_FORMAT = "MM/dd/yyyy";
	public static final String UD_SHORT_DATE_FORMAT = "M/d/yy";
	public static final String UD_SHORT_DATE_TIME_FORMAT = "M/d/yy hh:mm a";
	public static final String UD_LONG_DATE_TIME_FORMAT = "E MM/dd/yyyy hh:mm:ss a";
	// end format constants for date and time.
	/* time types */
	//military time format 
	public static final short MILITARY_TIME_FORMAT = 26;
	
	
	//Is AM
	public static final short IS_AM = 0;
	//date only
	public static final short DATE_ONLY = 1;
	//time only
	public static final short TIME_ONLY = 2;
	//full date and time
	public static final short DATE_AND_TIME = 3;
	

	/**
	 * Entry m is the number of days before month m in a 365-day year, so index 1 (January) is 0;
	 * entry 13 is 365 and ends the search in FixMonthDay.
	 */
	public static final int[] monthdays = {
		0, 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365};               

	public static final SimpleDateFormat datetimeFormatter = new SimpleDateFormat(
			UD_LONG_DATE_TIME_FORMAT);
	public static final SimpleDateFormat timeFormatter = new SimpleDateFormat(
			UD_TIME_FORMAT);
	public static final SimpleDateFormat longTimeFormatter = new SimpleDateFormat(
			UD_LONG_TIME_FORMAT);
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			UD_DATE_FORMAT);
	public static final SimpleDateFormat shortDatetimeFormatter= new SimpleDateFormat(
			UD_SHORT_DATE_TIME_FORMAT);

	public DateTime() {
		Calendar date=Calendar.getInstance();
		year=date.get(Calendar.YEAR);
		month=date.get(Calendar.MONTH)+1;
		day=date.get(Calendar.DAY_OF_MONTH);
		hour=date.get(Calendar.HOUR_OF_DAY);
		min=date.get(Calendar.MINUTE);
		sec=date.get(Calendar.SECOND);
		// getRawOffset leaves out daylight saving, which is why isDST is read separately on the
		// next line.
		tmzOffset = date.getTimeZone().getRawOffset()/1000;
		isDST = date.getTimeZone().inDaylightTime(date.getTime());
		ntp=ToNTP(year, month, day, hour, min, sec);
	}

	public DateTime( int y, int m, int d, int h, int min, int s, short timeFormat, int tmzOffset, boolean isDST ) {
		this.year=y; this.month=m; this.day=d;
		// h is read as a 12-hour clock value unless timeFormat is MILITARY_TIME_FORMAT, so this
		// must run before refresh uses hour.
		this.setMilitaryHour(h,timeFormat);
		this.min=min; this.sec=s;
		this.tmzOffset = tmzOffset;
		this.isDST = isDST;
		this.refresh();
	}

	public DateTime(String datetime) {
		this.update(datetime);
	}

	public DateTime(long ntp) {
		this.update(ntp);
	}

	public void refresh() {
	switch(type){
		case DATE_ONLY:
			ntp=ToNTP(year, month, day, 0, 0, 0);
			break;
		case TIME_ONLY:
			ntp=(hour)*3600+min*60+sec;
			break;
		case DATE_AND_TIME:
			ntp=ToNTP(year, month, day, hour, min, sec);
			break;
		}
		// Rewrites every field from ntp, so a DATE_ONLY value ends up with hour, min and sec at
		// zero.
		DateTime.FromNTP(ntp, this);
	}
	public void setMilitaryHour(int h, short timeFormat){
		if(timeFormat == MILITARY_TIME_FORMAT)	
        	this.hour = h;
        else{
        	// Any format other than IS_AM and MILITARY_TIME_FORMAT counts as PM: 7 becomes 19 and
        	// 12 stays 12, while 12 AM becomes 0.
        	if(timeFormat == IS_AM)
        		//Set am time.
        		this.hour = (h == 12 ? 0 :h);	
        	else
        		//set pm time.
        		this.hour = (h == 12 ? 12 :(h + 12)); 

        }     
	}	
	public void update(String datetime) {
		if( datetime != null ) {
			XMLElement cfg = new XMLElement();
			try {
				StringReader reader = new StringReader(datetime);
				cfg.parseFromReader(reader);
				reader.close();
			} catch( Exception x) {
				// A parse failure reports error 1000 and returns before any field is changed.
				Errors.showError(1000, "DateTime");
				return;
			}
            // Inside a SOAP envelope the values sit two levels down, under the first child of the
            // first child.
            if( cfg.getTagName().equals("s:Envelope") ) {
                    cfg = (XMLElement)cfg.getChildren().elementAt(0);
                    cfg = (XMLElement)cfg.getChildren().elementAt(0);
            }
			Vector/*<XMLElement>*/ cfe = cfg.getChildren();
			int i = 0;
			for( i=0;i< cfe.size();i++) {
				XMLElement e=(XMLElement)cfe.elementAt(i);
				if(e.getTagName().equals("NTP")) {
					// Parsed as a double and truncated, so a fractional or exponent form is
					// accepted.
					ntp=new Double(e.getContents()).longValue();
				} else if(e.getTagName().equals("TMZOffset")) {
					tmzOffset=new Integer(e.getContents()).intValue();
				} else if(e.getTagName().equals("DST")) {
					isDST=e.getContents().equals("true")? true : false;
				} else if(e.getTagName().equals("Lat")) {
					latitude=Double.parseDouble(e.getContents());
				} else if(e.getTagName().equals("Long")) {
					longitude=Double.parseDouble(e.getContents());
				} else if(e.getTagName().equals("Sunrise")) {
					sunrise_ntp=Long.parseLong(e.getContents());
				} else if(e.getTagName().equals("Sunset")) {
					sunset_ntp=Long.parseLong(e.getContents());
				}
			}
		}
		// Runs for null input too, and then rebuilds the fields from the ntp already held.
		this.update(ntp);
	}

	public void update(long ntp) {
		DateTime.FromNTP(ntp, this);
		// FromNTP never writes ntp itself, so the value is stored here.
		this.ntp=ntp;
	}

	public Calendar getDateTime() {
		// getInstance keeps the current milliseconds and default time zone, and only the fields
		// set below are replaced.
		Calendar date=Calendar.getInstance();
		date.set(Calendar.YEAR,year);
		date.set(Calendar.MONTH,month-1);
		date.set(Calendar.DAY_OF_MONTH,day);
		date.set(Calendar.HOUR_OF_DAY,hour);
		date.set(Calendar.MINUTE,min);
		date.set(Calendar.SECOND,sec);
		return date;
	}

	public long sunrise_ntp, sunset_ntp;
	// Modified Julian Day number of the given date
	public static long DateToNTP(int y, int m, int d) {
		// Trace for 1900-01-01: 697300 - 3325 - 14 + 30 + 1 + 1721028 - 2400000 = 15020, which
		// equals NTP_EPOCH.
		return 367*y - 7 * (y+(m+9)/12)/4 - 3 * ((y+(m-9)/7)/100+1)/4+275*m/9+d+1721028-2400000;
	}

	// seconds since 1900-01-01 (MJD 15020)
	public static long ToNTP(int y, int m, int d, int h, int min, int s) {
		long Days=DateToNTP(y,m,d)-NTP_EPOCH;
		return Days*SEC_IN_DAY+h*3600+min*60+s;
	}

	public static boolean IsLeap( int year ) {
		// Any year divisible by 4 counts as a leap year.
		if( (year % 4)==0 ) return true;
		return false;
	}

	public static int DAYS_IN_YEAR(int year ) {return (IsLeap(year)?366:365);}

	/**
	 * The day of year turns into a month and day, or month and day stay 0 when it passes the
	 * year's length; for example dn 45 becomes 44 zero-based, and since monthdays[2] is 31 but
	 * monthdays[3] is 59, this gives February 44 - 31 + 1 = 14.
	 */
	public static DateTime FixMonthDay( DateTime bt ) {
		long dn = 0;
		bt.month = 0; bt.day = 0;

		dn = bt.day_of_year;

		if( ! IsLeap( bt.year ) ) {
			if( dn > 365 ) return bt;
		} else {
			if( dn > 366 ) return bt;
			// In a leap year day 60 is February 29, and later days move down one so the 365-day
			// table still fits.
			if( dn == 60 ) { bt.month = 2; bt.day  = 29; return bt; }
			if( dn > 60 ) dn--;
		}

		dn--;

		bt.month = 1;
		while( (bt.month<13) && (monthdays[bt.month+1] <= dn) )
			bt.month++;

		bt.day = (int)dn - monthdays[bt.month] + 1;
		return bt;
	}
	public static boolean isInMorning( long ntp )
	{
        // Compares against seconds within a day, so ntp here must be a time of day, such as a
        // TIME_ONLY value.
        if(ntp >= TIME_12_00_AM && ntp <= TIME_11_59_59_AM){
            return true;
        }else{
        	return false;
        }
        
	}
	public static boolean isInEvening( long ntp){
        if(ntp >= TIME_12_00_PM && ntp <= TIME_11_59_59_PM){
        	return true;
            }
        else
        {
        	return false;
        }
    
	} 
	
	public static DateTime FromNTP( long cv, DateTime bt ) {
		// Seconds from 1900-01-01 to 2000-01-01; the year walk starts from EPOC_YEAR.
		long x = EPOC_OFFSET * SEC_IN_DAY; 
		long tv = cv -x;
		long tmp = 0;
		int w = EPOC_YEAR;

		bt.dow = (int) ( ((cv / SEC_IN_DAY) +1)%7 );

		// For 2001-01-01 00:00, tv is 366 days: the loop passes 2000 and 2001 and leaves w at
		// 2002.
		while( tmp <= tv ) {
			tmp += SEC_IN_DAY * DAYS_IN_YEAR( w );
			w++;
		}
		// The loop goes one year too far, so both w and tmp step back; in the example this gives
		// 2001 with tv then 0.
		w--;
		tmp -= SEC_IN_DAY * DAYS_IN_YEAR( w );

		bt.year = w;

		tv -= tmp;
		// Made 1-based because FixMonthDay expects January 1 as 1.
		bt.day_of_year = (int)(tv/SEC_IN_DAY) + YEAR_STARTS_WITH_DAY;

		tv %= SEC_IN_DAY;
		bt.hour = (int)tv/3600 ;
		bt.min = ((int)(tv/60)) % 60 ;
		bt.sec = ((int)tv )%60;
		bt = FixMonthDay(bt);

		// After this step day_of_year holds the 1-based day plus one.
		bt.day_of_year++;

		return bt;
	}

	public String toString() {
		// Formats the fields, not ntp, so fields changed by hand without refresh show up as they
		// stand.
		return datetimeFormatter.format(getDateTime().getTime());
	}
	
	public String toTimeString() {
		return timeFormatter.format(getDateTime().getTime());
	}
	
	public String toLongTimeString() {
		return longTimeFormatter.format(getDateTime().getTime());
	}
	
	public String toDateString() {
		return dateFormatter.format(getDateTime().getTime());
	}
	public String toShortDateTimeString() {
		return shortDatetimeFormatter.format(getDateTime().getTime());
	}
	
}

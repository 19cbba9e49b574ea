/*
 * Static helpers that format and parse Calendar values with one of seven fixed SimpleDateFormat
 * patterns chosen by an integer type code; any other code uses the yyyy-MM-dd HH:mm:ss pattern. A
 * factory from epoch milliseconds is also provided. Each call builds its own formatter in the
 * default time zone and locale.
 */
package app.prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * A null calendar gives an empty string. Type 6 uses KK, the 0-11 hour, with an am/pm marker.
	 * Type 7 writes T and Z as literal text, so the time stays in the default zone.
	 */
	public static synchronized String formatCalendar(Calendar calendar, int dateFormatType) {
		
		if (calendar == null) 
			return "";

		switch (dateFormatType) {
		case 1:
			return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) ;
		case 2:
			return new SimpleDateFormat("yyyyMMddHHmm").format(calendar.getTime());
		case 3:
			return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
		case 4:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime());
		case 5:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
		case 6:
			return new SimpleDateFormat("yyyy-MM-dd KK:mm a").format(calendar.getTime());
		case 7:
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(calendar.getTime());
			
		default:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
		}
	}

	public static synchronized Calendar parseCalendar(String source, int dateFormatType) {

		// Created before parsing, so a failed parse returns it still holding the moment of this
		// call; DateFormat.parse may stop before the end of source, leaving trailing text ignored.
		Calendar calendar = Calendar.getInstance();
		try {
			switch (dateFormatType) {
			case 1:
				calendar.setTime((new SimpleDateFormat("yyyyMMdd")).parse(source)); 
				return calendar;
			case 2:
				calendar.setTime((new SimpleDateFormat("yyyyMMddHHmm")).parse(source)); 
				return calendar;
			case 3:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd")).parse(source));
				return calendar;
			case 4:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(source));
				return calendar;
			case 5:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(source));
				return calendar;
			case 6:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd KK:mm a")).parse(source));
				return calendar;
			case 7:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")).parse(source));
				return calendar;
				
			default:
				calendar.setTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(source));
				break;
			}
		} catch (Exception e) {
			// unparsable input falls back to the current time
		}
		return calendar;
	}

	public static synchronized Calendar calendarFromMillis(long date) {
		
		// Milliseconds count from the epoch; the calendar uses the default zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		
		return calendar;
	}
}

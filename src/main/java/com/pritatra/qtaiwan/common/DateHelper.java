/*
 * Formats dates as text using fixed patterns; a null date gives an empty string.
 */
package com.pritatra.qtaiwan.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
	public static String stringWithFormat(Date _date, String strFormat){
		String stringWithFormat = "";
		if(_date != null){
			// SimpleDateFormat uses the default locale and time zone, and each call builds a new
			// formatter.
			SimpleDateFormat sf = new SimpleDateFormat(strFormat);
			stringWithFormat = sf.format(_date);
		}
		return stringWithFormat;
	}
	
	public static String stringYMDFormat(Date _date){
		// The year, month and day are zero-padded and separated by slashes.
		return DateHelper.stringWithFormat(_date, "yyyy/MM/dd");
	}
	
	public static String stringYMDHMSFormat(Date _date){
		return DateHelper.stringWithFormat(_date, "yyyy/MM/dd HH:mm:ss");
	}
}

/*
 * Turns nobreak readings and dates into display strings, and parses date text back into Date.
 * Every method is static and keeps no state. The numeric formatters use String.format with a fixed
 * precision and a unit suffix, so the decimal mark follows the default locale. The date methods
 * build a new SimpleDateFormat on each call, so no formatter instance is shared between threads.
 * formatDate and formatDateAndTime(Date) return null for a null date, and the parsers log a
 * warning and return null when the text does not match.
 */
package br.org.welmeno.nhs.manager.common.util;

import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFormatter {
	public static final String FULL_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String SEC2400_DATETIME_FORMAT = "MM,dd,yyyy,HH,mm,ss";
	public static final String DATE_AND_TIME_FORMAT = "dd/MM/yyyy HH:mm";
	public static final String DATE_FORMAT = "dd/MM/yyyy";
	
	private static Logger logger = LoggerFactory.getLogger(DataFormatter.class);

	@Deprecated
	public static String formatCSSClass(String preffix, EnumNobreakStatus status) {
		return preffix + "-TODO";
	}
	
	/**
	 * Convert a float value to a percentual String
	 * <p>Example 0.3273 returns 33%</p> 
	 * <p>Example 0.3241 returns 32%</p>
	 * @param value not null
	 * @return formatted String {#value in percent rounded}%
	 */
	public static String formatPercentual(float value){
		// %% writes a literal percent sign. The value is not clamped, so 1.5 gives "150%".
		return String.format("%.0f%%", value*100);
	}
	
	public static String formatTime(Integer autonomy){
		// The input is minutes, and minutes are not zero-padded: 135 gives 135/60 = 2 and 135%60 =
		// 15, so "2h15min", while 65 gives "1h5min". Null gives an empty string.
		return ((autonomy != null) ? String.format("%dh%dmin", (autonomy/60), (autonomy%60)) : "");
	}
	
	public static String formatTimeWithSeconds(Integer seconds) {
		// 3725 seconds gives 3725/3600 = 1 hour, (3725%3600)/60 = 2 minutes and 3725%60 = 5
		// seconds, so "1h2min5s".
		return ((seconds != null) ? String.format("%dh%dmin%ds", (seconds / 3600), (seconds % 3600) / 60, seconds % 60) : "");
	}

	/**
	 * Formats Nobreak Autonomy Remaining Charge
	 * @param autonomy Remaining Autonomy
	 * @param charge Remaining charge in percentage
	 * @return Formatted Remaining Autonomy with charge percentage
	 */
	public static String formatAutonomyRemainingCharge(Integer autonomy, float charge) {
		// The charge is passed as a fraction and goes through formatPercentual, so 0.5 becomes
		// "50%".
		String ret = String.format("%s", formatPercentual(charge));
		if (autonomy != null) {
			// Percent and time are joined with no separator: autonomy 90 gives "50%1h30min". A
			// null autonomy leaves just "50%".
			ret += String.format("%s", formatTime(autonomy));
		}
		return ret;
	}
	
	public static String formatCoordinate(double coordinate){
		// Seven decimal places, with the decimal mark taken from the default locale.
		return String.format("%.7f", coordinate);
	}
	
	public static String formatVolt(double volts){
		return String.format("%.1fV", volts);
	}
	
	public static String formatAmpere(double amperes){
		return String.format("%.1fA", amperes);
	}
	
	public static String formatWatt(double watts){
		return String.format("%.0fW", watts);
	}
	
	public static String formatHertz(double Hz){
		return String.format("%.1fHz", Hz);
	}
	
	public static String formatCelsius(float degrees){
		// Degrees are rounded to a whole number: 41.6 gives "42ºC".
		return String.format("%.0fºC", degrees);
	}
	
	public static String formatDate(Date date) {
		String result = null;
		
		if (date != null) {
			result =  new SimpleDateFormat(DATE_FORMAT).format(date);
		}
		
		return result;
	}
	
	public static String formatDateAndTime(Date date) {
		String result = null;
		
		if (date != null) {
			result =  new SimpleDateFormat(DATE_AND_TIME_FORMAT).format(date);
		}
		
		return result;
	}

	public static String formatDateAndTime(Date date, String format) { 
		return new SimpleDateFormat(format).format(date);
	}
	
	public static Date parseDateAndTime(String date) {
		try {
			// Parses DATE_AND_TIME_FORMAT, the form formatDateAndTime(Date) writes. A parse failure
			// is logged and null is returned.
			return new SimpleDateFormat(DATE_AND_TIME_FORMAT).parse(date);
		} catch (ParseException e) {
			logger.warn("Falha ao converter data {}. Formato: {}", date, DATE_AND_TIME_FORMAT);
			return null;
		}	
	}
	
	public static Date parseDateAndTime(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			logger.warn("Falha ao converter data {}. Formato: {}", date, format);
			return null;
		}	
	}
	
	public static String formatLifeCycle(Integer lifeCycle){
		// The value is printed as a whole count of days, for example 30 gives "30 dia(s)".
		return String.format("%d dia(s)", lifeCycle);
	}

}

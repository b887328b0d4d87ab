package be.ac.garvevex.bsb.parsers.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Converts the date and time strings of time series tables into milliseconds
 * since 1970-01-01 (UTC). The constants select the format of the strings.
 */
public class TimeSeriesHeaderProcessor {

	/** dd/MM/yyyy, e.g. 01/01/2015 (also dd/MM/yy with a year prefix) */
	public static String VDP_DATES = "vdp_dates";
	/** dd/MM/yyyy, dates counted back from the stop of work */
	public static String VDP_STOPWORK_DATE = "vdp_stopwork_date";
	/** ddMMyyyy, e.g. 01032015 (or 1032015) */
	public static String VDP_SAMPLING_DATE = "vdp_sampling_date";
	/** HH:mm, time of the day */
	public static String VDP_SAMPLING_TIME = "vdp_sampling_time";
	/** dd/MM/yyyy-HH:mm, date and time */
	public static String VDP_CALORY_TIME = "vdp_calory_time";
	/** yyyy-MM-dd */
	public static String NEFRO_DATE = "nefro_date";

	/** Holds the result of the last successful conversion. */
	public static Calendar RESULT_CAL = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	private static Map<String, String> FORMAT_VS_PATTERN = new HashMap<String, String>();
	static {
		FORMAT_VS_PATTERN.put(VDP_DATES, "dd/MM/yyyy");
		FORMAT_VS_PATTERN.put(VDP_STOPWORK_DATE, "dd/MM/yyyy");
		FORMAT_VS_PATTERN.put(VDP_SAMPLING_DATE, "ddMMyyyy");
		FORMAT_VS_PATTERN.put(VDP_SAMPLING_TIME, "HH:mm");
		FORMAT_VS_PATTERN.put(VDP_CALORY_TIME, "dd/MM/yyyy-HH:mm");
		FORMAT_VS_PATTERN.put(NEFRO_DATE, "yyyy-MM-dd");
	}

	/**
	 * @param value the date or time string
	 * @param format one of the format constants of this class
	 * @param yearPrefix completes a two-digit year at the end of value (e.g. "19" turns 05/03/62 into 05/03/1962); "" for none
	 * @return milliseconds since 1970-01-01 UTC (negative before), or Long.MIN_VALUE if value cannot be converted
	 */
	public static Long convertTimeStr(String value, String format, String yearPrefix) {
		String pattern = FORMAT_VS_PATTERN.get(format);
		if (pattern == null) {
			throw new IllegalArgumentException("Unknown time format " + format);
		}
		value = value.trim();
		if (format.equals(VDP_SAMPLING_DATE) && value.length() == 7) {
			value = "0" + value; // day without its leading zero, e.g. 1072015
		}
		if (!yearPrefix.isEmpty() && value.matches(".*\\D\\d{2}")) {
			value = value.substring(0, value.length() - 2) + yearPrefix + value.substring(value.length() - 2);
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setLenient(false);
		try {
			RESULT_CAL.setTime(dateFormat.parse(value));
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
		return RESULT_CAL.getTimeInMillis();
	}
}

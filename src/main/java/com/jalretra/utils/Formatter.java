package com.jalretra.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Static helpers for parsing and formatting numbers, dates, lists and markup strings. The date
 * formats are built once, in the static blocks below.
 */
public class Formatter {
	  private static Hashtable weekMap = new Hashtable ();
	  private static ResourceBundle stdRb;
	  private static ResourceBundle localRb;
	  private static SimpleDateFormat sdf;
	  /**
	   * Used only as the String[] type template for toArray in commaListConjunction.
	   */
	  private static String [] STR_ARY = {""};
	  static org.apache.log4j.Logger cat = org.apache.log4j.Logger.getLogger(Formatter.class);
	  
	  /**
	   * The pattern has no grouping, but parse still reads only the leading number. "12abc" gives
	   * 12, and "3.7" gives 3 once intValue truncates (with a '.' decimal separator). Text with no
	   * leading digits throws, so the caller gets the default.
	   */
	  private static final DecimalFormat dfInt = new DecimalFormat("##########");
	  private static final DecimalFormat dfLong = new DecimalFormat("####################");

	  private static SimpleDateFormat recordSdf;
	  private static SimpleDateFormat dateFullMinusTimeSdf;
	  private static String fileLinkDisplayString;
	  
	  private static final SimpleDateFormat sdfStrictDateTime = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
	  private static final SimpleDateFormat sdfStrictDate;
	  static {
		  // Strict parsing rejects out-of-range fields such as 02/30 instead of rolling them into
		  // the next month.
		  sdfStrictDateTime.setLenient (false);
		  sdfStrictDate = new SimpleDateFormat ("MM/dd/yyyy");
		  sdfStrictDate.setLenient (false);
	  }

	  static {
		weekMap.put ("Sunday", "Sun");
		weekMap.put ("Monday", "Mon");
		weekMap.put ("Tuesday", "Tue");
		weekMap.put ("Wednesday", "Wed");
		weekMap.put ("Thursday", "Thu");
		weekMap.put ("Friday", "Fri");
		weekMap.put ("Saturday", "Sat");

		// A failure anywhere in this block is only logged, and every assignment after the failing
		// line is skipped. Those formats stay null, and the methods that use them then throw
		// NullPointerException.
		try {
			localRb = ResourceBundle.getBundle ("com.jalretra.tags.decorator.display");
			fileLinkDisplayString = new String (localRb.getString("SCHEDULE_FILE_LINK_DISPLAY_STRING"));
			String scheduleFileFriendlyFormat = new String (localRb.getString("SCHEDULE_FILE_FRIENDLY_FORMAT"));

		  	stdRb = ResourceBundle.getBundle("com.jalretra.sched.formats");
			  recordSdf = new SimpleDateFormat(stdRb.getString("DATE_Record"));
			  dateFullMinusTimeSdf = new SimpleDateFormat(stdRb.getString("DATE_FullMinusTime"));
			  sdf = new SimpleDateFormat (scheduleFileFriendlyFormat);
		}catch (Exception e) {
			cat.error("Exception while trying to get formatting properties file", e);
		}
	 }


	/**
	 * Get formatted version voyage number.
	 * @param voyageNumber The voyage number.
	 * @return The formatted voyage number.
	 */
	public static String getFormattedVoyageNumber(int voyageNumber) {
	  // Always exactly three digits. Short numbers are zero-padded and high-order digits are
	  // dropped, so 7 gives "007" and 1234 gives "234".
	  java.text.NumberFormat nf =
	  java.text.NumberFormat.getIntegerInstance();
	  nf.setMaximumIntegerDigits(3);
	  nf.setMinimumIntegerDigits(3);
	  return nf.format(voyageNumber);
	}

	/** parse an int from a string*/
	public static int parseInt (String s, int defaultValue){
		// null, and anything without a leading number, returns defaultValue.
		if (s == null) return defaultValue;
		try {
			return (dfInt.parse(s).intValue());
		} catch (Exception e){
			return defaultValue;
		}
	}

	public static long parseLong (String s, long defaultValue){
		if (s == null) return defaultValue;
		try {
			// A number beyond the long range parses to a Double, and longValue clamps it to
			// Long.MAX_VALUE or Long.MIN_VALUE.
			return (dfLong.parse(s).longValue());
		} catch (Exception e){
			return defaultValue;
		}
	}

	/**
	 * Parse a string value to a boolean.
	 * @param value String Input value.
	 * @param defaultValue boolean Default value.
	 * @return boolean The value of the parsed value or the default value if
	 * it cannot be parsed.
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) {
	    // defaultValue is used only for null. Any other unrecognised text, including "N" or "",
	    // gives false.
	    if (value == null) return defaultValue;
	    if ("Y".equalsIgnoreCase(value)) return true;
	    if ("T".equalsIgnoreCase(value)) return true;
	    if ("TRUE".equalsIgnoreCase(value)) return true;
	    if ("YES".equalsIgnoreCase(value)) return true;
	    if ("1".equals(value)) return true;
	    return false;
	}

	public static String emptyIfNull (String value) { return ((value == null) ? "" : value); }


	/**
	 * Whitespace-only strings are kept; nullTrim treats them as empty.
	 */
	public static String nullIfEmpty (String value) { return ((value == null || value.length()==0) ? null : value); }
	/**
	 * returns null if trimmed string is empty, returns trimmed string if not null nor empty
	 */
	public static String nullTrim (String value) {
		if (value == null)return null;
		value = value.trim();
		return ((value == null || value.length()==0) ? null : value);
	}



	/**
	 * values are numbers
	 */
	public static String dateStringMMddyyyy (String year, String month, String day) {
		// No padding or validation; the parts are joined as given, so ("99", "3", "7") gives
		// "3/7/99".
		return month + "/" + day + "/" + year;
	}

	/**
	 * values are numbers (or String representations of them) which are NOT padded left.
	 * For a failed parse, a ParseException is thrown - about the only format flexibility is the allowance of two or four digit
	 * years.  A value of "0:0" for hour and minute is a valid time.
	 */
	public static Date parseStrictDateTime (String month, String day, String year, String hour, String min) throws ParseException {
		// Nulls become "" so that a missing part surfaces as a ParseException from the strict
		// format, not a NullPointerException.
		if (month == null)month = "";
		month = month.trim();
		if (day == null)day = "";
		day = day.trim();
		if (year == null)year = "";
		year = year.trim();
		if (hour == null)hour = "";
		hour = hour.trim();
		if (min == null)min = "";
		min = min.trim();

		// handle two and four digit years
		year = makeFourDigitYear(year);
		String s =  month + "/" + day + "/" + year + " " + hour + ":" + min;
		return sdfStrictDateTime.parse(s);
	}

	/**
	 * for use if a date field is chosen as opposed to specific datetime fields.  Months, days, and years are set off,
	 * but hour and minutes are not.
	 */
	public static Date parseStrictDate (String month, String day, String year) throws ParseException {
		if (month == null)month = "";
		month = month.trim();
		if (day == null)day = "";
		day = day.trim();
		if (year == null)year = "";
		year = year.trim();

		// handle two and four digit years
		year = makeFourDigitYear(year);
		String s =  month + "/" + day + "/" + year;
		return sdfStrictDate.parse(s);
	}


	/** helper function */
	private static String makeFourDigitYear (String year) throws ParseException {
		try {
			// Non-numeric text is returned unchanged for the date parser to reject. Years 1 to 99
			// are placed in the current century and moved back one century if that lands 60 or
			// more years ahead. With a current year of 2010, "5" gives 2005 and "75" gives 1975.
			// Anything still below 1000 throws ParseException, including 0, negatives and
			// three-digit years.
			int yearInt = Integer.parseInt(year);

			if (yearInt > 0 && yearInt < 100) { // non-padded two digit year
				Calendar cal = new GregorianCalendar();
				cal.setTime(new Date());
				int curYear = cal.get(Calendar.YEAR);
				int x = curYear / 100;
				x*=100;
				yearInt += x;
				if (yearInt >= curYear + 60) {
					yearInt -= 100;
				}
				year = Integer.toString(yearInt);
			}

			// check for four digits
			if (yearInt < 1000)throw new ParseException("Invalid year", 0);
		} catch (NumberFormatException nfe) {// swallow it, they must enter numbers - one through four digit years allowed
		}
		return year;
	}

	/**
	 * parse date from separate parts
	 */
	public static Date parseDateParts (String month, String day, String year) throws ParseException {
		if (month == null)month = "";
		if (day == null)day = "";
		if (year == null)year = "";
		// Uses the bundle's DATE_FullMinusTime format, which is lenient by default, unlike
		// parseStrictDate. There is no two-digit year handling on this path.
		return parseDateMMddyyyy(month.trim() + "/" + day.trim() + "/" + year.trim());
	}

	public static Date parseDateMMddyyyy (String date) throws ParseException {
		return dateFullMinusTimeSdf.parse(date);
	}


	public static String commaListOr (String commaSep) {
		return commaListConjunction (commaSep, "or");
	}
	/**
	 * convert comma separated list of items to
	 * "a" --> "a"
	 * "a,b" --> "a and b"
	 * "a,b,c" --> "a,b, and c"
	 */
	public static String commaListAnd (String commaSep) {
		return commaListConjunction (commaSep, "and");
	}
	public static String commaListConjunction (String commaSep, String conj) {
		// Exactly two items are trimmed and joined with the conjunction. Any other count keeps the
		// original text and replaces only the last comma, so "a,b,c" gives "a,b, and c" and a
		// single item comes back unchanged.
		String [] s = (String [])StringUtil.split(',', commaSep).toArray(STR_ARY);
		if (s.length == 2) return s[0].trim() + " " + conj + " " + s[1].trim();
		StringBuffer sb = new StringBuffer ();
		sb.append(commaSep);
		int idx = sb.toString().lastIndexOf(",");
		// A comma at position 0 is never replaced.
		if (idx > 0) {
			sb.replace(idx, idx+1, ", " + conj + " ");
		}
		return sb.toString();
	}

	/**
	 * join string array elements together using delim as the joiner.
	 * null and whitespace array elements are skipped.  Extra delim characters at the end are removed.
	 */
	public static String join (String [] list, String delim) {
		if (list == null) return "";
		if (list.length == 0) return "";
		// A single element is returned as is, even if it is null or blank. Only longer arrays skip
		// null and blank entries.
		if (list.length == 1) return list[0];
		StringBuffer sb = new StringBuffer ();
		String val = "";
		for (int x=0; x<list.length; x++) {
			if (list[x] == null) continue;
			val = list[x] + "";
			// Blank entries are skipped, but non-blank ones are appended untrimmed.
			if (val.trim().length() > 0) {
				sb.append(val);
				sb.append(delim);
			}
		}
		// If there's a delimiter at the end of the join, remove it.
		for (int x=0; x < delim.length(); x++) {
			if (sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
		}
        return sb.toString();
    }

	/**
	 * Join a Collection of Objects, assuming they are all Strings.
	 */
	public static String join (Collection items, String delim)  {
		if (items == null) return "";
		if (items.isEmpty()) return "";
		String [] list = {""};
		// A non-String element makes toArray throw ArrayStoreException.
		list = (String [])items.toArray(list);
		return join (list, delim);
	}

	/**
	 * Join a Set of Objects, assuming they are all Strings.
	 */
	public static String join (Set items, String delim)  {
		if (items == null) return "";
		if (items.isEmpty()) return "";
		String [] list = {""};
		list = (String [])items.toArray(list);
		return join (list, delim);
	}


	/** pad if not empty
	 *
	 * @param s add spaces before and after s only if the string is neither null nor empty
	 *
	 */
	public static String padIfNotEmpty(String s){
		s = DataValidation.fixNull(s).trim();
		if (s.equals("")) return s;
		return " " + s + " ";
	}
	public static String attribute (String name, String value, String quots) {
		value = DataValidation.fixNull(value).trim();
		// A blank value drops the whole attribute, returning "" rather than name="".
		if (value.equals("")) return value;
		return name + "=" + quots + value + quots;
	}

	public static char firstChar(String s){
		// Throws StringIndexOutOfBoundsException on an empty string.
		return s.charAt(0);
	}

    public static Date stringToDate(String s, SimpleDateFormat sdf){
    	Date date = null;
    	try {
    		date = sdf.parse(s);
    		Calendar cal = new GregorianCalendar();
    		cal.setTime(date);
    		cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(s));
    		cal.add(Calendar.MINUTE, Integer.parseInt(s));
    		date = cal.getTime();
    	}catch (Exception e){
    		date = null;
    	}
    	return date;
    }

	public static String beginTag(String el){
		return "<" + el.trim() + ">";
	}

	public static String beginTag(String el, String attr){
		// padIfNotEmpty surrounds attr with spaces, so ("td", "x='1'") gives "<td x='1' >". A
		// blank attr gives "<td>".
		attr = padIfNotEmpty(attr);
		return "<" + el.trim() + attr + ">";
	}

	public static String endTag(String el){
		return "</" + el.trim() + ">";
	}

  	/**
   *  makes string representing d, which uses formatString, which should be
   *  supported by SimpleDateFormat
   *
   */
    public static String dateToStringFormat(Date d, String formatString) {
	    SimpleDateFormat foo = new SimpleDateFormat(formatString);
	    return foo.format(d);
    }

  	public static String dateToMMDD (Date d) {
  		SimpleDateFormat foo = new SimpleDateFormat("M/d");
  		return foo.format (d);
  	}
	public static String dateToMM (Date d) {
		SimpleDateFormat foo = new SimpleDateFormat("MMM"); //name of month
		return foo.format(d);
	}
	public static String dateToDD (Date d) {
		SimpleDateFormat foo = new SimpleDateFormat("d");	// no leading zero
		return foo.format(d);
	}


  	/**
  	 * makes string representing d in M/d/yyyy format
  	 */
	public static String dateToMMDDYYYY (Date d) {
		SimpleDateFormat foo = new SimpleDateFormat("M/d/yyyy");
		return foo.format (d);
	}

    public static String dateToYYYY (Date d){
        SimpleDateFormat foo = new SimpleDateFormat("yyyy");
        return foo.format(d);
    }


	/**
	 * returns name of day of the week.
	 *
	 */
	public static String dateToDayOfWeekFull (Date d) {
		// A single E yields the abbreviated day name in the default locale, e.g. "Mon" in English.
		SimpleDateFormat foo = new SimpleDateFormat("E");
		return foo.format (d);
	}

	public static String dateToDayOfWeekShort (Date d) {
		SimpleDateFormat foo = new SimpleDateFormat("E");
		String w = foo.format (d).trim();
		return w;
	}
	public static String dateToDayOfWeekShort2 (Date d) {
		String w = dateToDayOfWeekShort(d);
		if (w == null) return "";
		// Keeps the first two characters, so "Mon" becomes "Mo". A name shorter than two
		// characters would throw.
		return w.substring(0, 2);
	}

	/** given start and end dates sd, ed, return something like:
	 * "Dec" or "Dec/Jan". To be used when a set of dates may be within the same month or in 2 consecutive months.
	 *
	 * @param sd start date
	 * @param ed end date
	 */
	public static String getMonthSpan(Date sd, Date ed) {
		SimpleDateFormat foo = new SimpleDateFormat("MMM");
		String m1 = foo.format(sd);
		String m2 = foo.format(ed);
		// Only month names are compared. The same month in different years gives one name, and a
		// span over more than two months shows only its ends, e.g. "Nov/Jan".
		if (m1.equals(m2)) return m1;
		return m1 + "/" + m2;
	}

    /**
     * Given a start date and the number of days to increment, this
     * returns the incremented date.
     * @param startDate
     * @param numOfDays
     * @return date that is startDate incremented by numOfDays days (normalized)
     */
    public static Date incrementDateByDays(Date startDate, int numOfDays) {
        Calendar cal = new GregorianCalendar();
        startDate = com.jalretra.utils.DateUtils.normalize(startDate);
        cal.setTime(startDate);
        // Adding days rolls over month and year ends; a negative count moves backwards.
        cal.add(Calendar.DAY_OF_MONTH, numOfDays);
        return (com.jalretra.utils.DateUtils.normalize(cal.getTime()));
    }

	/**
	 * Format date for use as key for hashmaps, tables, etc.
	 */
	public static String dateKey (Date d) {
		// Zero-padded, so every key has the same length; March 7 starts "03/07/".
		return  new SimpleDateFormat("MM/dd/yyyy").format(d);
	}

	/**
	 * Parse date from key created using dateKey (Date d)
	 */
	public static Date dateKeyToDate (String dateKey) throws ParseException {
		// Parses with the bundle's DATE_FullMinusTime format, not the MM/dd/yyyy pattern that
		// dateKey writes. The round trip depends on that format accepting this form.
		return parseDateMMddyyyy (dateKey);
	}


    /**
     * generated time string. Format is
     * "HHmm".
     * @param d date
     */
    public static String dateToTime (Date d){
        // 24-hour clock, zero-padded, no separator: 9:05 pm gives "2105".
        SimpleDateFormat foo = new SimpleDateFormat("HHmm");
        return foo.format(d);
    }

}

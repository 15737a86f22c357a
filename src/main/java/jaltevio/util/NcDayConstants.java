/*
 * Represents the seven weekdays as fixed instances, each with a number from 1 (Sunday) to 7
 * (Saturday) and a short lower-case key, and converts between numbers, keys and display names.
 * Building the constants fills a static key-to-number map that getDay(String) reads, and long
 * names are mapped onto those keys so that both forms parse. getStringValue picks short or long
 * names based on the current process type, while toString always gives the capitalized name.
 */
package jaltevio.util;

import java.io.Serializable;
import java.util.Hashtable;

import jaltevio.starter.SingletonServiceProvider;

public class NcDayConstants implements Serializable {
	static final long serialVersionUID = 70009003;
	/**
	 * Day numbers shared by every switch below; any value outside 1 to 7 gives a null result.
	 */
	private static final int m_sunday = 1;
	private static final int m_monday = 2;
	private static final int m_tuesday = 3;
	private static final int m_wednesday = 4;
	private static final int m_thursday = 5;
	private static final int m_friday = 6;
	private static final int m_saturday = 7;
	/**
	 * Short keys stored in dayMap and returned by getStringValue outside the isBaltic processes.
	 */
	private static final String m_sundayString = "sun";
	private static final String m_mondayString = "mon";
	private static final String m_tuesdayString = "tue";
	private static final String m_wednesdayString = "wed";
	private static final String m_thursdayString = "thu";
	private static final String m_fridayString = "fri";
	private static final String m_saturdayString = "sat";
	
	/**
	 * Long names returned by getStringValue in isBaltic processes and accepted by getDay(String)
	 * through balticDayStrings.
	 */
	private static final String m_baltic_sundayString = "sunday";
	private static final String m_baltic_mondayString = "monday";
	private static final String m_baltic_tuesdayString = "tuesday";
	private static final String m_baltic_wednesdayString = "wednesday";
	private static final String m_baltic_thursdayString = "thursday";
	private static final String m_baltic_fridayString = "friday";
	private static final String m_baltic_saturdayString = "saturday";
	
	private Integer m_day_int;
	private String m_day_string;
	
	/**
	 * Has no initializer; the first constructor call creates the map, and it is complete once the
	 * seven constants near the end of the class exist.
	 */
	private static Hashtable dayMap;
	
	private NcDayConstants(int index, String day) {
		m_day_int = new Integer(index);
		m_day_string = day;
		if(dayMap == null) {
			dayMap = new Hashtable();
		}
		dayMap.put(m_day_string, m_day_int);
	}

	/**
	 * Maps a day number back to its shared constant, e.g. 3 gives TUESDAY; any other number, such
	 * as 0 or 8, gives null.
	 */
	public static NcDayConstants getDay(int value) {
		switch(value) {
			case m_sunday:
				return SUNDAY;
			case m_monday:
				return MONDAY;
			case m_tuesday:
				return TUESDAY;
			case m_wednesday:
				return WEDNESDAY;
			case m_thursday:
				return THURSDAY;
			case m_friday:
				return FRIDAY;
			case m_saturday:
				return SATURDAY;
			default:
				return null;
		}
	}

	public int intValue() {
		return m_day_int.intValue();
	}

	public String stringValue() {
		return m_day_string;
	}
	
	/**
	 * Resolves a short key directly, or a long name in two steps: "monday" misses dayMap,
	 * balticDayStrings turns it into "mon", and dayMap gives 2, so MONDAY is returned. Matching is
	 * case-sensitive, so "Monday" gives null, as does a null key.
	 */
	public static NcDayConstants getDay(String key) {
		if(dayMap == null || key == null) {
			return null;
		} else {
			Integer I = (Integer)dayMap.get(key);
			if(I == null) {
				key = (String)balticDayStrings.get(key);
				if(key != null){
					I = (Integer)dayMap.get(key);
				}
			}
			if(I != null) {
				return getDay(I.intValue());
			} else {
				return null;
			}
		}
	}

	/**
	 * Reads the process type from SingletonServiceProvider on every call, and one must already be
	 * set because isBaltic is called on it. Index 4 gives "wednesday" in an isBaltic process and
	 * "wed" otherwise; any index outside 1 to 7 gives null.
	 */
	public static String getStringValue(int index) {
		String value = null;
		if(SingletonServiceProvider.getInstance().getProcessType().isBaltic())
		{
			 switch(index) {
				case m_sunday:
					value = m_baltic_sundayString;
					break;
				case m_monday:
					value = m_baltic_mondayString;
					break;
				case m_tuesday:
					value = m_baltic_tuesdayString;
					break;
				case m_wednesday:
					value = m_baltic_wednesdayString;
					break;
				case m_thursday:
					value = m_baltic_thursdayString;
					break;
				case m_friday:
					value = m_baltic_fridayString;
					break;
				case m_saturday:
					value = m_baltic_saturdayString;
					break;
				default:
					break;
			}			
		}else
		{
			switch(index) {
				case m_sunday:
					value = m_sundayString;
					break;
				case m_monday:
					value = m_mondayString;
					break;
				case m_tuesday:
					value = m_tuesdayString;
					break;
				case m_wednesday:
					value = m_wednesdayString;
					break;
				case m_thursday:
					value = m_thursdayString;
					break;
				case m_friday:
					value = m_fridayString;
					break;
				case m_saturday:
					value = m_saturdayString;
					break;
				default:
					break;
			}
		}

		return value;
	}

	/**
	 * Display text does not depend on the process type, e.g. WEDNESDAY prints as "Wednesday".
	 */
	public String toString() {
		return getLongStringValue(intValue());
	}

	/**
	 * There is no default case, so an index outside 1 to 7 leaves value null.
	 */
	public static String getLongStringValue(int index) {
		String value = null;

		switch(index) {
			case m_sunday:
				value = "Sunday";
				break;
			case m_monday:
				value = "Monday";
				break;
			case m_tuesday:
				value = "Tuesday";
				break;
			case m_wednesday:
				value = "Wednesday";
				break;
			case m_thursday:
				value = "Thursday";
				break;
			case m_friday:
				value = "Friday";
				break;
			case m_saturday:
				value = "Saturday";
				break;
		}
		return value;
	}

	/**
	 * Equality rests on the day number alone, so a copy made by deserialization still equals the
	 * matching constant; hashCode returns that same number to stay consistent.
	 */
	public boolean equals(Object obj) {
		 boolean isEqual = null != obj;
		 isEqual = isEqual && obj instanceof NcDayConstants;
		 if(isEqual)
		 {
	 		Integer  theOtherValue = ((NcDayConstants)obj).m_day_int;
		 	isEqual = isEqual && m_day_int.equals(theOtherValue);

		 }
		 return isEqual;
	}

	public int hashCode() {
		return m_day_int.intValue();
	}
	// maps the long day names to the short keys used in dayMap
	private static Hashtable balticDayStrings = new Hashtable();

	static
	{	balticDayStrings.put(m_baltic_sundayString,m_sundayString);
		balticDayStrings.put(m_baltic_mondayString,m_mondayString);
		balticDayStrings.put(m_baltic_tuesdayString,m_tuesdayString);
		balticDayStrings.put(m_baltic_wednesdayString,m_wednesdayString);
		balticDayStrings.put(m_baltic_thursdayString,m_thursdayString);
		balticDayStrings.put(m_baltic_fridayString,m_fridayString);
		balticDayStrings.put(m_baltic_saturdayString,m_saturdayString);
	}
	
	public static NcDayConstants SUNDAY   = new NcDayConstants(m_sunday,m_sundayString);
	public static NcDayConstants MONDAY   = new NcDayConstants(m_monday,m_mondayString);
	public static NcDayConstants TUESDAY  = new NcDayConstants(m_tuesday,m_tuesdayString);
	public static NcDayConstants WEDNESDAY= new NcDayConstants(m_wednesday,m_wednesdayString);
	public static NcDayConstants THURSDAY = new NcDayConstants(m_thursday,m_thursdayString);
	public static NcDayConstants FRIDAY   = new NcDayConstants(m_friday,m_fridayString);
	public static NcDayConstants SATURDAY = new NcDayConstants(m_saturday,m_saturdayString);

	/**
	 * Listed Sunday first, so DAYS[i] holds the day numbered i + 1.
	 */
	public static NcDayConstants[] DAYS  = {
			NcDayConstants.SUNDAY, 
			NcDayConstants.MONDAY, 
			NcDayConstants.TUESDAY, 
			NcDayConstants.WEDNESDAY,
			NcDayConstants.THURSDAY,
			NcDayConstants.FRIDAY,
			NcDayConstants.SATURDAY};

}

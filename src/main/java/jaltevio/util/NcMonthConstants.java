/*
 * Represents the twelve months as fixed instances numbered from 0 (January) to 11 (December), each
 * with a lower-case name, and converts between numbers, names and capitalized display text.
 * Building the constants fills a static name-to-number map that getMonth(String) reads. Unlike the
 * day constants, no name depends on the process type.
 */
package jaltevio.util;

import java.io.Serializable;
import java.util.Hashtable;

public class NcMonthConstants implements Serializable {
	static final long serialVersionUID = 70009003;
	/**
	 * Numbers start at 0, so JANUARY is 0 and DECEMBER is 11; every switch below returns null for
	 * anything outside that range.
	 */
	private static final int m_january = 0;
	private static final int m_february = 1;
	private static final int m_march = 2;
	private static final int m_april = 3;
	private static final int m_may = 4;
	private static final int m_june = 5;
	private static final int m_july = 6;
	private static final int m_august = 7;
	private static final int m_september = 8;
	private static final int m_october = 9;
	private static final int m_november = 10;
	private static final int m_december = 11;
	private static final String m_janString = "january";
	private static final String m_febString = "february";
	private static final String m_marString = "march";
	private static final String m_aprString = "april";
	private static final String m_mayString = "may";
	private static final String m_junString = "june";
	private static final String m_julString = "july";
	private static final String m_augString = "august";
	private static final String m_sepString = "september";
	private static final String m_octString = "october";
	private static final String m_novString = "november";
	private static final String m_decString = "december";

	private Integer m_month_int;
	private String m_month_string;
	/**
	 * Has no initializer; the first constructor call creates the map, and the twelve constants
	 * right below fill it during class initialization.
	 */
	private static Hashtable monthMap;
	
	private NcMonthConstants(int index, String month) {
		m_month_int = new Integer(index);
		m_month_string = month;
		
		if(monthMap == null) {
			monthMap = new Hashtable();
		}
		monthMap.put(m_month_string, m_month_int);
	}

	/**
	 * Each constructor call adds its name and number to monthMap, e.g. MARCH stores "march" with
	 * 2.
	 */
	public static NcMonthConstants JANUARY   = new NcMonthConstants(m_january, m_janString);
	public static NcMonthConstants FEBRUARY  = new NcMonthConstants(m_february, m_febString);
	public static NcMonthConstants MARCH     = new NcMonthConstants(m_march, m_marString);
	public static NcMonthConstants APRIL     = new NcMonthConstants(m_april, m_aprString);
	public static NcMonthConstants MAY       = new NcMonthConstants(m_may, m_mayString);
	public static NcMonthConstants JUNE      = new NcMonthConstants(m_june, m_junString);
	public static NcMonthConstants JULY      = new NcMonthConstants(m_july, m_julString);
	public static NcMonthConstants AUGUST    = new NcMonthConstants(m_august, m_augString);
	public static NcMonthConstants SEPTEMBER = new NcMonthConstants(m_september, m_sepString);
	public static NcMonthConstants OCTOBER   = new NcMonthConstants(m_october, m_octString);
	public static NcMonthConstants NOVEMBER  = new NcMonthConstants(m_november, m_novString);
	public static NcMonthConstants DECEMBER  = new NcMonthConstants(m_december, m_decString);

	/**
	 * Listed in number order, and the trailing comma adds no element, so MONTHS[i] is the month
	 * numbered i for i from 0 to 11.
	 */
	public static NcMonthConstants[] MONTHS  = {
			NcMonthConstants.JANUARY, 
			NcMonthConstants.FEBRUARY, 
			NcMonthConstants.MARCH, 
			NcMonthConstants.APRIL,
			NcMonthConstants.MAY,
			NcMonthConstants.JUNE,
			NcMonthConstants.JULY,
			NcMonthConstants.AUGUST,
			NcMonthConstants.SEPTEMBER,
			NcMonthConstants.OCTOBER,
			NcMonthConstants.NOVEMBER,
			NcMonthConstants.DECEMBER,
			};


	/**
	 * Maps a number to its shared constant, e.g. 9 gives OCTOBER; 12 or -1 gives null.
	 */
	public static NcMonthConstants getMonth(int value) {
		switch(value) {
			case m_january:
				return JANUARY;
			case m_february:
				return FEBRUARY;
			case m_march:
				return MARCH;
			case m_april:
				return APRIL;
			case m_may:
				return MAY;
			case m_june:
				return JUNE;
			case m_july:
				return JULY;
			case m_august:
				return AUGUST;
			case m_september: 
				return SEPTEMBER;
			case m_october:
				return OCTOBER;
			case m_november: 
				return NOVEMBER;
			case m_december: 
				return DECEMBER;
			default:
				return null;
		}
	}

	public int intValue() {
		return m_month_int.intValue();
	}

	public String stringValue() {
		return m_month_string;
	}
	
	/**
	 * Looks the name up in monthMap, then reuses getMonth(int), so "june" gives 5 and then JUNE.
	 * Matching is case-sensitive and there is no short form, so "June", "jun" or a null key gives
	 * null.
	 */
	public static NcMonthConstants getMonth(String key) {
		if(monthMap == null || key == null) {
			return null;
		} else {
			Integer I = (Integer)monthMap.get(key);
			if(I == null) {
				return null;
			}
			return getMonth(I.intValue());
		}
	}


	/**
	 * Returns the same lower-case name that monthMap uses as its key, so
	 * getMonth(getStringValue(i)) gives back the month numbered i.
	 */
	public static String getStringValue(int index) {
		switch(index) {
			case m_january:
				return m_janString;
			case m_february:
				return m_febString;
			case m_march:
				return m_marString;
			case m_april:
				return m_aprString;
			case m_may:
				return m_mayString;
			case m_june:
				return m_junString;
			case m_july:
				return m_julString;
			case m_august:
				return m_augString;
			case m_september: 
				return m_sepString;
			case m_october:
				return m_octString;
			case m_november: 
				return m_novString;
			case m_december: 
				return m_decString;
			default:
				return null;
		}
	}
	/**
	 * Display text, e.g. NOVEMBER prints as "November".
	 */
	public String toString() {
		return getCapStringValue(intValue());
	}

	public static String getCapStringValue(int index) {
		switch(index) {
			case m_january:
				return "January";
			case m_february:
				return "February";
			case m_march:
				return "March";
			case m_april:
				return "April";
			case m_may:
				return "May";
			case m_june:
				return "June";
			case m_july:
				return "July";
			case m_august:
				return "August";
			case m_september: 
				return "September";
			case m_october:
				return "October";
			case m_november: 
				return "November";
			case m_december: 
				return "December";
			default:
				return null;
		}
	}
	/**
	 * Equality rests on the month number alone, so a deserialized copy still equals its constant,
	 * and hashCode returns that number to match.
	 */
	public boolean equals(Object obj) {
		 boolean isEqual = null != obj;
		 isEqual = isEqual && obj instanceof NcMonthConstants;
		 if(isEqual)
		 {
	 		Integer  theOtherValue = ((NcMonthConstants)obj).m_month_int;
		 	isEqual = isEqual && m_month_int.equals(theOtherValue);

		 }
		 return isEqual;
	}

	public int hashCode() {
		return m_month_int.intValue();
	}

}

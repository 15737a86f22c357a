/*
 * Small static helpers for the data tier. They map booleans to the integers 0 and 1 and back,
 * format a Date as a JDBC {d '...'} escape literal, parse locale-formatted numbers into longs, and
 * split strings into arrays of tokens.
 */
package jaltevio.datatier;

import com.norbevia.i18n.Calendar;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

public class MiscUtil
{
	public static int getInt (boolean inFlag )
	{
		int return_int = 0;
		if (inFlag == true)
		{
			return_int = 1;
		}
		return return_int;
	}
	
	public static boolean	getBoolean(int inInt)
	{
		boolean return_flag = false;
		// Only exactly 1 maps to true; values such as 0, 2 or -1 all give false.
		if (inInt == 1)
		{
			return_flag = true;
		}
		return return_flag;
		
	}
	
    public static String formatDate( Date inDate) 
    {
        Calendar    calendar = new Calendar();
        calendar.setTime(inDate);
        StringBuffer date_string = new StringBuffer();
        date_string.append("{d '");
        // fields 1, 2 and 5 are year, month and day of month
        date_string.append(calendar.get(1));
        date_string.append("-");
        // The +1 turns the month field into a 1-based month, so a field value of 2 is written as
        // "03".
        appentInt(calendar.get(2)+1,date_string);
        date_string.append('-');
        appentInt(calendar.get(5),date_string);
        date_string.append("'}");
        return date_string.toString();
    }
    
    private static void appentInt(int inInt,StringBuffer inBuffer)
    {
        // Values below 10 get a leading zero, so 7 becomes "07". The year is appended without this
        // padding.
        if (inInt < 10)
        {
            inBuffer.append("0");
        }
        inBuffer.append(inInt);
        return;
        
    }
    
    public static long convertStringToLong (String inString) throws ParseException  
    {
        Number number = null;
        try
        {
            // This uses the default-locale NumberFormat, which parses the leading numeric part of
            // the string. longValue then drops any fraction, so "12.9" gives 12, and "12abc" also
            // gives 12.
            number = NumberFormat.getInstance().parse(inString);
        }
        catch (ParseException parseException)
        {
           throw parseException;
        }
        return number.longValue();
    }
    
    
    public static String[] getTokens(String inArg, String inDelimeters)
    {
        StringTokenizer st = new StringTokenizer(inArg,inDelimeters);
        // The array is sized from countTokens, and StringTokenizer skips empty tokens; "a,,b"
        // split on "," gives ["a", "b"].
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i< tokens.length; i++)
        {
            tokens[i] = st.nextToken();
        }
        return tokens;
        
    }	
	
	
	
};

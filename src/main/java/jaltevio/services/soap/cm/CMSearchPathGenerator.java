package jaltevio.services.soap.cm;

import com.norbevia.sds.event.IEventId;

public class CMSearchPathGenerator {
	/** The queryAt search path for a schedule */
	private final static String m_SCHEDULE_SEARCH = "//schedule";
	
	public static String historyPath(IEventId id)
	{
		return "//history[@eventID='"+id.toXMLString()+"']";
	}
	
	/**
	 * Create a search path for getting a parent of some child node
	 */
	public static String getParent(String child_path)
	{
		return child_path + "/parent::*";
	}
	
	
	/**
	 * Create a search path to get <code>schedule</code> store entries with the
	 * delivery units task id.
	 */
	public static String getSchedule(String id)
	{
		// For example, id "42" gives "//schedule[@taskID='42']".
		return m_SCHEDULE_SEARCH + "[@taskID='" + id + "']";
	}
	
	public static String getScheduleParent(String id)
	{
		return getParent(getSchedule(id));
	}
	
	
	public static String getScopedScheduleParent(String scopePath, String id)
	{
		// queryat locations are absolute!!
		while(scopePath.endsWith("/"))
		{
			scopePath = scopePath.substring(0, scopePath.length()-1);
		}
		
		return scopePath + getParent(getSchedule(id));
	}
	
	public static String getScopedSchedule(String scopePath, String id)
	{
		// queryat locations are absolute!!
		while(scopePath.endsWith("/"))
		{
			scopePath = scopePath.substring(0, scopePath.length()-1);
		}
		return scopePath + getSchedule(id);
	}
}

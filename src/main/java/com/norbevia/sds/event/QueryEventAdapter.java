/*
 * Wraps a QueryEventsOptions object and exposes its fields as plain Java values: dates as Date,
 * sort order as a boolean, skip and max counts, statuses, and reference property lists. Every
 * getter reads from the wrapped options and every setter writes into it, so the adapter keeps no
 * state of its own and changes made through either side are seen by the other. Start and end times
 * are required: reading an unset one raises MonitorServiceException with a localized keyword
 * naming the missing bound.
 */
package com.norbevia.sds.event;

import com.norbevia.developer.schemas.bibus._3.EventRefProp;
import com.norbevia.developer.schemas.bibus._3.EventRefPropEnum;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryEventsOptions;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.monitor.api.MonitorServiceException;

import java.util.Date;
import java.util.Locale;

public class QueryEventAdapter
{
	
	/**
	 * The wrapped options. The constructor does not check it, so a null here makes most accessors
	 * throw NullPointerException, while the two date getters report a missing date instead.
	 */
	private QueryEventsOptions m_query;
	public static final String HISTORY = "history";
	public static final String RUNNABLE = "runnable";

	public QueryEventAdapter(QueryEventsOptions query)
	{
		m_query = query;
	}
	
	public static final String SCHEDULED_STATE = EventStatus.SCHEDULED.statusName();

	/**
	 * @return the start date
	 * @throws MonitorServiceException 
	 */
	public Date getStartDate() throws MonitorServiceException
	{
		Date now = new Date(System.currentTimeMillis() );
		try
		{
			// A null start time makes getTime() throw NullPointerException. The catch below turns
			// that into SCHD_INVALID_DATE with the localized start keyword, so the current-time
			// value above is never returned.
			now = m_query.getStartTime().getTime();
		}
		catch(NullPointerException e)
		{
			// The keyword is localized with the JVM default locale, not a caller locale.
			String startKeyword = I18NUtil.getMessage(I18NCode.SCHD_START_KEYWORD, Locale.getDefault());
			throw new MonitorServiceException(I18NCode.SCHD_INVALID_DATE, new Object[]{startKeyword});
		}			
		return now;
	}
	
	/**
	 * @param startDate the start date to set
	 */
	public void setStartDate(Date startDate)
	{
		// Stored as a UTC Calendar built by TimeUtils. getStartDate converts it back to a Date
		// with Calendar.getTime.
		m_query.setStartTime( TimeUtils.dateToUTCJavaCalendar(startDate));
	}

	/**
	 * @return the end date
	 * @throws MonitorServiceException 
	 */
	public Date getEndDate() throws MonitorServiceException
	{
		Date now = new Date(System.currentTimeMillis() );
		try
		{
			// Same handling as the start date: a null end time becomes SCHD_INVALID_DATE carrying
			// the localized end keyword.
			now = m_query.getEndTime().getTime();
		}
		catch (NullPointerException e)
		{
			String endKeyword = I18NUtil.getMessage(I18NCode.SCHD_END_KEYWORD, Locale.getDefault());
			throw new MonitorServiceException(I18NCode.SCHD_INVALID_DATE, new Object[]{endKeyword});
		}
		return now;
	}
	
	/**
	 * @param endDate the end date to set
	 */
	public void setEndDate(Date endDate)
	{
		m_query.setEndTime(TimeUtils.dateToUTCJavaCalendar(endDate));
	}

	/**
	 * @return the skip count
	 */
	public int getSkipCount()
	{
		return m_query.getSkipObjects();
	}
	
	/**
	 * @param skipCount the skip count to set
	 */
	public void setSkipCount(int skipCount)
	{
		m_query.setSkipObjects(skipCount);
	}

	/**
	 * @return the max return
	 */
	public int getMaxReturn()
	{
		return m_query.getMaxObjects();
	}
	
	/**
	 * @param maxReturn the max return
	 */
	public void setMaxReturn(int maxReturn)
	{
		m_query.setMaxObjects(maxReturn);
	}

	/**
	 * @return the ascending
	 */
	public boolean isAscending()
	{
		// An unset order counts as ascending. Null and ascending both return true, and only
		// descending returns false.
		OrderEnum order = m_query.getOrder();
		if(null == order)
		{
			order = OrderEnum.ascending;
		}
		return order.equals(OrderEnum.ascending);
	}
	
	/**
	 * @param ascending the ascending to set
	 */
	public void setAscending(boolean ascending)
	{
		OrderEnum orderEnum = null;
		if(ascending)
		{
			orderEnum = OrderEnum.ascending;
		}
		else
		{
			orderEnum = OrderEnum.descending;
		}
		
		// Always stores a non-null order, so after any call here getOrder no longer returns null.
		m_query.setOrder(orderEnum);
	}

	/**
	 * @return the statuses
	 */
	public String[] getStatuses()
	{
		return m_query.getStatus();
	}
	
	/**
	 * @param statuses the statuses to set
	 */
	public void setStatuses(String[] statuses)
	{
		m_query.setStatus(statuses);
	}
	
	public PropEnum[] getRefProps()
	{
		// A fixed list of three properties that ignores the wrapped query. A new array is built on
		// each call.
		PropEnum[] props = { PropEnum.searchPath, PropEnum.defaultName, PropEnum.objectClass };
		return props;
	}
	
	public PropEnum[] getRunnableRefProps()
	{
		PropEnum[] props = null;
		// Only the first entry named runnable is used, because the loop breaks on it. Each entry
		// must have a non-null ref prop name, or equals throws NullPointerException.
		EventRefProp[] eventProps = m_query.getRefProps();
		if(eventProps != null)
		{
			for(int i = 0; i < eventProps.length; i++)
			{
				EventRefProp eventRefProp = eventProps[i];
				if(eventRefProp.getRefPropName().equals(EventRefPropEnum.runnable))
				{
					props = eventRefProp.getProperties();
					break;
				}
			}
		}
		// Falls back to the same three defaults as getRefProps in three cases: there are no ref
		// props, none is named runnable, or the matching entry's properties are null.
		if(props == null)
		{
			props = new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName, PropEnum.objectClass};
		}
		
		return props;
	}

}

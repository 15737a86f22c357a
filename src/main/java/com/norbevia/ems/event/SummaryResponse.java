package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.spec.queryEvent.castor.Summary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The summary counts of a future events query: the events between the start
 * and end date counted per status, and, when the summary asks for a grouping,
 * per hour or day from the start date.
 * <p>
 * getSummary returns them as parameter values: one per status (name: the
 * status, value: its count), suspendedCount (the suspended events, whatever
 * their date) and, when grouped, one per period in order (name: the start of
 * the period, UTC; one value per status: use the status, display its count).
 */
public class SummaryResponse
{
	/**
	 * The groupings of the summary counts, named as in the specification.
	 */
	public enum GroupBy
	{
		/**
		 * Period lengths in milliseconds: 3,600,000 for an hour and 86,400,000 for a day.
		 */
		hour(60L * 60 * 1000),
		day(24L * 60 * 60 * 1000);

		private final long m_millis;

		private GroupBy(long millis)
		{
			m_millis = millis;
		}
	}

	private static final String SUSPENDED_COUNT = "suspendedCount";

	private Date m_startDate;
	private Date m_endDate;
	private GroupBy m_groupBy;
	private int m_suspendedCount;
	/**
	 * A TreeMap, so the totals and the status items of every period come out in status name order.
	 */
	private Map<String, Integer> m_totals = new TreeMap<String, Integer>();
	/**
	 * Keyed by the period index from the start date. Only periods with at least one event have an
	 * entry.
	 */
	private Map<Integer, Map<String, Integer>> m_periods = new TreeMap<Integer, Map<String, Integer>>();

	/**
	 * Counts over the range of summary, grouped as it says.
	 */
	public SummaryResponse(Summary summary)
	{
		m_startDate = summary.getStartTime();
		m_endDate = summary.getEndTime();
		// The groupBy string must be exactly "hour" or "day". Any other name throws
		// IllegalArgumentException, and null throws NullPointerException.
		m_groupBy = GroupBy.valueOf(summary.getGroupBy());
	}

	/**
	 * Counts over start to end, not grouped.
	 */
	public SummaryResponse(Date start, Date end)
	{
		// Without a grouping, getSummary reports only the totals and the suspended count.
		m_startDate = start;
		m_endDate = end;
	}

	public Date getStartDate()
	{
		return m_startDate;
	}

	public Date getEndDate()
	{
		return m_endDate;
	}

	public void setSuspendedCount(int suspendedCount)
	{
		m_suspendedCount = suspendedCount;
	}

	/**
	 * Counts an event of the given status running at date (ignored outside the range).
	 */
	public void incrementCount(Date date, EventStatus status)
	{
		// Both ends are inclusive, so an event exactly at the start or the end is counted.
		if (date.before(m_startDate) || date.after(m_endDate))
		{
			return;
		}
		String name = status.statusName();
		increment(m_totals, name);
		if (m_groupBy != null)
		{
			// The index counts periods from the start: start 00:00, event 02:30 and hour grouping
			// give period 2.
			Integer period = Integer.valueOf((int) ((date.getTime() - m_startDate.getTime()) / m_groupBy.m_millis));
			Map<String, Integer> counts = m_periods.get(period);
			if (counts == null)
			{
				counts = new TreeMap<String, Integer>();
				m_periods.put(period, counts);
			}
			increment(counts, name);
		}
	}

	/**
	 * @return the counts as parameter values
	 */
	public AsynchDetailParameterValues getSummary()
	{
		List<ParameterValue> parameters = new ArrayList<ParameterValue>();
		for (Map.Entry<String, Integer> total : m_totals.entrySet())
		{
			parameters.add(makeParameterValue(total.getKey(), new ParmValueItem[] { makeItem(total.getValue().toString(),
					total.getValue().toString()) }));
		}
		// Always reported, even when zero, and not limited to the date range.
		String suspended = Integer.toString(m_suspendedCount);
		parameters.add(makeParameterValue(SUSPENDED_COUNT, new ParmValueItem[] { makeItem(suspended, suspended) }));

		// Periods are skipped when the end is before the start.
		if (m_groupBy != null && !m_endDate.before(m_startDate))
		{
			// A new format is made on each call because SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The count is inclusive: start 00:00, end 03:00 and hour grouping give 4 periods (0
			// to 3), the last starting at the end date.
			long periods = (m_endDate.getTime() - m_startDate.getTime()) / m_groupBy.m_millis + 1;
			for (int i = 0; i < periods; i++)
			{
				Map<String, Integer> counts = m_periods.get(Integer.valueOf(i));
				List<ParmValueItem> items = new ArrayList<ParmValueItem>();
				// Every period lists every status seen in the totals, with "0" where it had no
				// events, so all periods carry the same items.
				for (String status : m_totals.keySet())
				{
					Integer count = (counts == null) ? null : counts.get(status);
					items.add(makeItem(status, (count == null) ? "0" : count.toString()));
				}
				Date periodStart = new Date(m_startDate.getTime() + i * m_groupBy.m_millis);
				parameters.add(makeParameterValue(format.format(periodStart), items.toArray(new ParmValueItem[items.size()])));
			}
		}

		AsynchDetailParameterValues values = new AsynchDetailParameterValues();
		values.setParameters(parameters.toArray(new ParameterValue[parameters.size()]));
		return values;
	}

	private static void increment(Map<String, Integer> counts, String name)
	{
		Integer count = counts.get(name);
		counts.put(name, Integer.valueOf((count == null) ? 1 : count.intValue() + 1));
	}

	private static ParameterValue makeParameterValue(String name, ParmValueItem[] items)
	{
		ParameterValue value = new ParameterValue();
		value.setName(name);
		value.setValue(items);
		return value;
	}

	private static SimpleParmValueItem makeItem(String use, String display)
	{
		SimpleParmValueItem item = new SimpleParmValueItem();
		item.setUse(use);
		item.setDisplay(display);
		return item;
	}
}

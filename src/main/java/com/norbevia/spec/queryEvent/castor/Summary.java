package com.norbevia.spec.queryEvent.castor;

import java.util.Date;

/**
 * The summary counts: events counted per status between start and end, grouped by hour or day.
 */
public class Summary
{
	/** The start of the counted range */
	private Date _startTime;

	/** The end of the counted range */
	private Date _endTime;

	/** The grouping: hour or day */
	private String _groupBy;

	/**
	 * All three start null until set.
	 */
	public Summary()
	{
		super();
	}

	/**
	 * @return the start of the counted range
	 */
	public Date getStartTime()
	{
		return this._startTime;
	}

	/**
	 * @param startTime the start of the counted range
	 */
	public void setStartTime(final Date startTime)
	{
		this._startTime = startTime;
	}

	/**
	 * @return the end of the counted range
	 */
	public Date getEndTime()
	{
		return this._endTime;
	}

	/**
	 * @param endTime the end of the counted range
	 */
	public void setEndTime(final Date endTime)
	{
		this._endTime = endTime;
	}

	/**
	 * @return the grouping: hour or day
	 */
	public String getGroupBy()
	{
		return this._groupBy;
	}

	/**
	 * @param groupBy the grouping: hour or day
	 */
	public void setGroupBy(final String groupBy)
	{
		// Any string is stored. Nothing here checks that it is hour or day, or its case.
		this._groupBy = groupBy;
	}
}

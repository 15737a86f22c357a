package com.norbevia.spec.eventRecordState.castor;

/**
 * The paging state of an event query, kept in the state data of the
 * conversation: the rows of the page last returned, from start to end.
 */
public class EventRecordState implements java.io.Serializable
{
	/** The first row of the page */
	private int _start;

	/** The last row of the page */
	private int _end;

	/**
	 * A start or end never set reads as 0. Serializable, so renaming or retyping the fields
	 * changes the serialized form.
	 */
	public EventRecordState()
	{
		super();
	}

	/**
	 * @return the first row of the page
	 */
	public int getStart()
	{
		return this._start;
	}

	/**
	 * @param start the first row of the page
	 */
	public void setStart(final int start)
	{
		this._start = start;
	}

	/**
	 * @return the last row of the page
	 */
	public int getEnd()
	{
		return this._end;
	}

	/**
	 * @param end the last row of the page
	 */
	public void setEnd(final int end)
	{
		this._end = end;
	}
}

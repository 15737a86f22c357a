package com.norbevia.spec.queryEvent.castor;

/**
 * The rows of the result to return, from start to end (1 is the first row).
 */
public class Display
{
	/** The first row */
	private int _start;

	/** The last row */
	private int _end;

	/**
	 * An unset start or end stays 0, which is before the first row, since rows count from 1.
	 */
	public Display()
	{
		super();
	}

	/**
	 * @return the first row
	 */
	public int getStart()
	{
		return this._start;
	}

	/**
	 * @param start the first row
	 */
	public void setStart(final int start)
	{
		this._start = start;
	}

	/**
	 * @return the last row
	 */
	public int getEnd()
	{
		return this._end;
	}

	/**
	 * @param end the last row
	 */
	public void setEnd(final int end)
	{
		this._end = end;
	}
}

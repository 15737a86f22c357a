package com.norbevia.spec.queryEvent.castor;

/**
 * The query event specification: which events to return (filters, scope), in which order (sort, sub-sort), which rows (display) and the summary counts to compute.
 */
public class QueryEventSpecification
{
	/** The filters the events must pass */
	private Filters _filters;

	/** The objects or events the query is restricted to */
	private Scope _scope;

	/** The order of the events */
	private Sort _sort;

	/** The order of the details of an event */
	private SubSort _subSort;

	/** The range and grouping of the summary counts */
	private Summary _summary;

	/** The rows to return */
	private Display _display;

	/**
	 * All six parts start null and stay null unless set. Each getter may return null, so callers
	 * must check before reading further, e.g. before getDisplay().getStart().
	 */
	public QueryEventSpecification()
	{
		super();
	}

	/**
	 * @return the filters the events must pass
	 */
	public Filters getFilters()
	{
		return this._filters;
	}

	/**
	 * @param filters the filters the events must pass
	 */
	public void setFilters(final Filters filters)
	{
		// Setters store the object given, so later changes to it show through this specification.
		this._filters = filters;
	}

	/**
	 * @return the objects or events the query is restricted to
	 */
	public Scope getScope()
	{
		return this._scope;
	}

	/**
	 * @param scope the objects or events the query is restricted to
	 */
	public void setScope(final Scope scope)
	{
		this._scope = scope;
	}

	/**
	 * @return the order of the events
	 */
	public Sort getSort()
	{
		return this._sort;
	}

	/**
	 * @param sort the order of the events
	 */
	public void setSort(final Sort sort)
	{
		this._sort = sort;
	}

	/**
	 * @return the order of the details of an event
	 */
	public SubSort getSubSort()
	{
		return this._subSort;
	}

	/**
	 * @param subSort the order of the details of an event
	 */
	public void setSubSort(final SubSort subSort)
	{
		this._subSort = subSort;
	}

	/**
	 * @return the range and grouping of the summary counts
	 */
	public Summary getSummary()
	{
		return this._summary;
	}

	/**
	 * @param summary the range and grouping of the summary counts
	 */
	public void setSummary(final Summary summary)
	{
		this._summary = summary;
	}

	/**
	 * @return the rows to return
	 */
	public Display getDisplay()
	{
		return this._display;
	}

	/**
	 * @param display the rows to return
	 */
	public void setDisplay(final Display display)
	{
		this._display = display;
	}
}

package com.norbevia.spec.queryEvent.castor;

/**
 * The scope of a query event specification: the search paths of the objects, or one event, its children or its restarts.
 */
public class Scope
{
	/** The search paths of the objects (and their descendants) */
	private SearchPaths _searchPaths;

	/** The one event */
	private String _eventID;

	/** The parent of the events (its children) */
	private String _parentEventID;

	/** The restarted event */
	private String _restartEventID;

	/** The parent of the restarted events */
	private String _restartParentEventID;

	/**
	 * Every member starts null. Nothing here keeps the event IDs exclusive of each other or of the
	 * search paths, so several may be set at once.
	 */
	public Scope()
	{
		super();
	}

	/**
	 * @return the search paths of the objects (and their descendants)
	 */
	public SearchPaths getSearchPaths()
	{
		// Returns the stored SearchPaths itself, so adding to it changes this scope.
		return this._searchPaths;
	}

	/**
	 * @param searchPaths the search paths of the objects (and their descendants)
	 */
	public void setSearchPaths(final SearchPaths searchPaths)
	{
		this._searchPaths = searchPaths;
	}

	/**
	 * @return the one event
	 */
	public String getEventID()
	{
		return this._eventID;
	}

	/**
	 * @param eventID the one event
	 */
	public void setEventID(final String eventID)
	{
		this._eventID = eventID;
	}

	/**
	 * @return the parent of the events (its children)
	 */
	public String getParentEventID()
	{
		return this._parentEventID;
	}

	/**
	 * @param parentEventID the parent of the events (its children)
	 */
	public void setParentEventID(final String parentEventID)
	{
		this._parentEventID = parentEventID;
	}

	/**
	 * @return the restarted event
	 */
	public String getRestartEventID()
	{
		return this._restartEventID;
	}

	/**
	 * @param restartEventID the restarted event
	 */
	public void setRestartEventID(final String restartEventID)
	{
		this._restartEventID = restartEventID;
	}

	/**
	 * @return the parent of the restarted events
	 */
	public String getRestartParentEventID()
	{
		return this._restartParentEventID;
	}

	/**
	 * @param restartParentEventID the parent of the restarted events
	 */
	public void setRestartParentEventID(final String restartParentEventID)
	{
		this._restartParentEventID = restartParentEventID;
	}
}

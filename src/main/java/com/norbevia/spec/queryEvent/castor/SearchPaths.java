package com.norbevia.spec.queryEvent.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * The search paths of the scope of a query event specification.
 */
public class SearchPaths
{
	/** The search paths */
	private List<String> _searchPathList;

	public SearchPaths()
	{
		super();
		// Starts empty, never null, so getSearchPath() with no paths gives an empty array.
		this._searchPathList = new ArrayList<String>();
	}

	/**
	 * @param searchPath a search path to add
	 */
	public void addSearchPath(final String searchPath)
	{
		// Nulls and duplicates are kept as given.
		this._searchPathList.add(searchPath);
	}

	/**
	 * @param index the index of the search path
	 * @return the search path at index
	 * @throws IndexOutOfBoundsException if index is not that of a search path
	 */
	public String getSearchPath(final int index)
	{
		return this._searchPathList.get(index);
	}

	/**
	 * @return the search paths
	 */
	public String[] getSearchPath()
	{
		// A new array each call, so changing it leaves the list unchanged.
		return this._searchPathList.toArray(new String[this._searchPathList.size()]);
	}

	/**
	 * @return the number of search paths
	 */
	public int getSearchPathCount()
	{
		return this._searchPathList.size();
	}
}

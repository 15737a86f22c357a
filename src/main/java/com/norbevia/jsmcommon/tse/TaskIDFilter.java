package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.util.Filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter of task ids by a set of ids: it either accepts the ids of the set only, or
 * every id except those of the set.
 */
public class TaskIDFilter implements Filter
{
	private final Set<TaskID> m_ids = new HashSet<TaskID>();
	private final boolean m_exclude;

	/**
	 * @param ids the set of ids (null for none)
	 * @param exclude true to accept every id except those of the set, false to accept only those
	 */
	public TaskIDFilter(TaskID[] ids, boolean exclude)
	{
		if (ids != null)
		{
			// A null array gives an empty set. The filter then accepts everything when excluding
			// and nothing otherwise.
			m_ids.addAll(Arrays.asList(ids));
		}
		m_exclude = exclude;
	}

	public boolean accept(Object id)
	{
		// This is an exclusive or. Example: with exclude false, an id in the set gives true; with
		// exclude true, the same id gives false. An object that is not a TaskID is never in the
		// set, so it is accepted only when excluding.
		return m_ids.contains(id) != m_exclude;
	}
}

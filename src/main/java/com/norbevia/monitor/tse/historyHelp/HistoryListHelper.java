/*
 * Collects history entries alongside a list of task ids, returning histories through a
 * HistoryIterator and ids as an array.
 */
package com.norbevia.monitor.tse.historyHelp;

import java.util.ArrayList;
import java.util.List;

public class HistoryListHelper
{
    private List m_histories = new ArrayList();
    private List m_ids = new ArrayList();
    public HistoryListHelper()
    {
    }
    public void add(String id)
    {
        // Only this overload skips ids already present; the two-argument add appends every id it
        // gets.
        if(!m_ids.contains(id))
        {
            m_ids.add(id);
        }
    }
    public String[] getTaskIds()
    {
        return (String [])m_ids.toArray(new String[m_ids.size()]);
    }
    public HistoryIterator iterator()
    {

        return new HistoryIterator(m_histories.iterator());
    }
    public void add(String id, HistoryAndDetails historyList)
    {
        m_histories.add(historyList);
        m_ids.add(id);
    }
}

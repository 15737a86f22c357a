/*
 * Wraps a raw iterator so that each step hands back a HistoryAndDetails, passing hasNext and next
 * through to it.
 */
package com.norbevia.monitor.tse.historyHelp;

import java.util.Iterator;

public class HistoryIterator
{
    Iterator m_iterator;
    public HistoryIterator(Iterator it)
    {
        m_iterator = it;
    }
    public HistoryAndDetails next()
    {
        HistoryAndDetails historyAndDetails = null;
        Object obj = m_iterator.next();
        // Any other element, null included, yields null instead of a cast error.
        if(obj instanceof HistoryAndDetails)
        {
            historyAndDetails = (HistoryAndDetails) obj;
        }
        return historyAndDetails;
    }

    public boolean hasNext()
    {
        return m_iterator.hasNext();
    }
}

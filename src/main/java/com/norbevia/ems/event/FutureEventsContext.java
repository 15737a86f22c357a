/*
 * Holds one future-events request's paging inputs and its result: FutureEventsHandler reads the
 * maximum object and skip counts and stores the finished response here. Until the handler sets it,
 * the response is null, and both counts are zero unless set.
 */
package com.norbevia.ems.event;

import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;

/**
 * Get/Set the query spec and the future events response being processed
 */
public class FutureEventsContext
{
    private FutureEventsResponse m_response;
    private QueryEventSpecification m_querySpec;
    private int m_maxObjects;
    private int m_skipCount;

    
    public FutureEventsResponse getFutureEventsResponse()
    {
        return m_response;
    }

    public void setFutureEventsResponse(FutureEventsResponse respIn)
    {
        m_response = respIn;
    }

    public QueryEventSpecification getQuerySpecification()
    {
        return m_querySpec;
    }

    public void setQuerySpecification(QueryEventSpecification specIn)
    {
        m_querySpec = specIn;
    }

    public int getMaxObjects()
    {
        return m_maxObjects;
    }

    public void setMaxObjects(int max)
    {
        m_maxObjects = max;
    }

    public int getSkipCount()
    {
        return m_skipCount;
    }

    public void setSkipCount(int skipCt)
    {
        m_skipCount= skipCt;
    }
}

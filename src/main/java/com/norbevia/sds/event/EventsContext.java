/*
 * Holds the state that event handlers share while they process one request. That state is the
 * events being worked on, a running processed count, the query adapter and response, collected
 * query records, update faults, and named event lists keyed by the string constants. The
 * constructor sets the count to zero and every collection to empty. So the getters that guard
 * against null only throw after a setter has stored null, or for the adapter, before it has been
 * set. Handlers accumulate results through the add methods and read them back through the getters.
 */
package com.norbevia.sds.event;

import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Convenience class utilized by the event handlers to access objects within the context. */
public class EventsContext
{
    /** Context constants */
    public static final String FUTURE_TRANSIENT_EVENTS = "FUTURE_TRANSIENT_EVENTS";
    public static final String FUTURE_EVENTS = "FUTURE_EVENTS";
    public static final String NON_LOCAL_EVENTS = "NON_LOCAL_EVENTS";
    public static final String LOCAL_CANCEL = "LOCAL_CANCEL";
    public static final String LOCAL_HOLD = "LOCAL_HOLD";
    /**
     * Lists are matched by this string value, so code that builds the key by hand must use the
     * value, not the constant's name.
     */
    public static final String LOCAL_RELEASE = "LOCAL_RELASE";
    public static final String ORPHANED_EVENTS = "ORPHANED_EVENTS";

    // Member variables
    private Event[] m_events;
    private Integer m_processedEventsCount;
    private QueryEventAdapter m_queryEventAdapter;
    private QueryEventResponse m_queryEventResponse;
    private List m_query_event_list;
    private List m_updateEventFaults;
    private Map m_eventLists;

    public EventsContext() {
        m_events = new Event[0];
        m_processedEventsCount = new Integer(0);
        m_query_event_list = new LinkedList();
        m_updateEventFaults = new LinkedList();
        m_eventLists = new HashMap();
    }

    public void addToProcessedEventsCount(int count) {
        // Integer is immutable, so each call stores a newly boxed sum; for example, a count of 3
        // plus 2 stores 5. A negative count lowers the total, and there is no overflow check.
        m_processedEventsCount = new Integer(m_processedEventsCount.intValue() + count);
    }

    public void addToQueryEventResponse(EventRecord event) {
        m_query_event_list.add(event);
    }

    public void addUpdateEventFault(SDSServiceException fault) {
        m_updateEventFaults.add(fault);
    }

    public Event[] getEvents() throws ProcessHandlerException {
        // Returns the stored array itself, so a caller's changes show in the context; this throws
        // only after setEvents(null).
        if (m_events == null) throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] {Event.class.getName()});
        return m_events;
    }

    public List getEventList(String key)
    {
        // Returns null for a key never set, and the caller gets the stored list itself rather than
        // a copy.
        return (List) m_eventLists.get(key);
    }

    public int getEventsProcessedCount() throws ProcessHandlerException {
        if (m_processedEventsCount == null) throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] {Integer.class.getName()});
        return m_processedEventsCount.intValue();
    }

    public QueryEventAdapter getQueryEventAdapter() throws ProcessHandlerException {
        // The adapter has no default value, so this throws until setQueryEventAdapter has been
        // called with a non-null adapter.
        if (m_queryEventAdapter == null) throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] {QueryEventAdapter.class.getName()});
        return m_queryEventAdapter;
    }

    public EventRecord[] getQueryEventResponse() throws ProcessHandlerException {
        if (m_query_event_list == null) throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] {EventRecord.class.getName()});
        // Copies the collected records into a new array in the order they were added; the array is
        // empty if no record was added.
        return (EventRecord[]) m_query_event_list.toArray(new EventRecord[m_query_event_list.size()]);
    }

    public List getUpdateEventFaults() {
        // Returns the live list, so faults added through it are visible to later readers.
        return m_updateEventFaults;
    }

    public QueryEventResponse getQueryEventSDSResponse() {
        // Unlike the guarded getters, this returns null without throwing when no response has been
        // set.
        return m_queryEventResponse;
    }

    public void setEvents(Event[] events) {
        m_events = events;
    }

    public void setEventList(String key, List eventList) {
        m_eventLists.put(key, eventList);
    }

    public void setQueryEventAdapter(QueryEventAdapter adapter) {
        m_queryEventAdapter = adapter;
    }

    public void setQueryEventSDSResponse(QueryEventResponse response) {
        m_queryEventResponse = response;
    }
}

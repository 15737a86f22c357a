package com.norbevia.sds.event.handlers;

import com.norbevia.sds.event.Event;
import com.norbevia.sds.handler.ProcessHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for a "list map": schedule guid mapped to the list of that schedule's events.
 */
public abstract class EventHandlerBase implements ProcessHandler
{

    /**
     * builds a list hash given a list of events
     * @param events
     * @return a map of schedule guid to the list of its events
     */
    protected Map buildListMap(List events) 
    {
        Map map = new HashMap();
        // A null or empty list gives an empty map, never null.
        if (events != null && events.size() > 0)
        {
            Iterator iter = events.iterator();
            while (iter.hasNext())
            {
                Event event = (Event) iter.next();
                String guid = event.getEventId().getGuid();
                // Events sharing a guid go into one list in their original order.
                if (!map.containsKey(guid))
                {
                    map.put(guid, new ArrayList());
                }
                ((List)map.get(guid)).add(event);
            }
        }
        return map;
    }
    
    /**
     * Removes an event from the list map
     * @param map
     * @param event
     */
    protected void removeEvent(Map map, Event event)
    {
        // The guid must already be a key, since the list is fetched without a check. An emptied
        // list stays in the map under its guid.
        String guid = event.getEventId().getGuid();
        ((List)map.get(guid)).remove(event);
    }
 
    /**
     * Removes all events of the given schedule from the list map
     * @param map
     * @param scheduleGuid
     */
    protected void removeEvents(Map map, String scheduleGuid)
    {
        map.remove(scheduleGuid);
    }
    
    /**
     * Get the events from the list map
     * @param map
     * @return all events in the map
     */
    protected List getEvents(Map map)
    {
        List allEvents = new ArrayList();
        // The map is a HashMap, so the order of the guid groups in the result is not defined.
        // Order is kept only within one guid.
        Set keys = map.keySet();
        
        Iterator iter = keys.iterator();
        while (iter.hasNext())
        {
            List events = (List)map.get(iter.next());
            Iterator eventItr = events.iterator();
            while (eventItr.hasNext())
            {
                allEvents.add(eventItr.next());
            }
        }
        return allEvents;
    }
    /**
     * Removes from the given listMap every entry whose guid is not in the given list of guids
     * @param listMap
     * @param guids
     * @return true if any entry was removed
     */
    protected boolean filterListMap(Map listMap, List guids)
    {
        boolean isFiltered = false;
        // Removal goes through the entry iterator, which is the only way to drop entries while
        // iterating without a ConcurrentModificationException.
        Iterator mapIter = listMap.entrySet().iterator();
        while (mapIter.hasNext())
        {
            Map.Entry entry = (Map.Entry)mapIter.next();
            // Keys are compared with List.contains, so each check is linear in the size of guids.
            if (!guids.contains(entry.getKey()))
            {
                mapIter.remove();
                isFiltered = true;
            }
        }
        
        return isFiltered;
    }
}

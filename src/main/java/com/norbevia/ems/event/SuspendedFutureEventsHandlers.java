/*
 * Eagerly created singleton supplying the suspended-events handler chain; each getHandlers call
 * returns a new list holding one new SuspendedFutureEventsHandler.
 */
package com.norbevia.ems.event;

import java.util.LinkedList;
import java.util.List;

public class SuspendedFutureEventsHandlers {

    private static SuspendedFutureEventsHandlers m_instance = new SuspendedFutureEventsHandlers();

    private SuspendedFutureEventsHandlers(){    
    }

    public static SuspendedFutureEventsHandlers getInstance() {
        return m_instance;
    }
    
    public List getHandlers() {
        List handlers = new LinkedList();
        handlers.add(new SuspendedFutureEventsHandler());
        return handlers;
    }
}

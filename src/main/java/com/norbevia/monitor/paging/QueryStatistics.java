package com.norbevia.monitor.paging;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class simply provides methods to record the number of
 * child events for each TaskStatus or EventStatus.
 * For example, running 5, Succeeded 2, etc.
 */
public class QueryStatistics {

    /**
     * Keys are Integer status ids and values are Integer counts. The casts below rely on this,
     * since the map is untyped and unsynchronized.
     */
    private HashMap m_statistics = new HashMap();  
    
    /**
     * Store into the statistics map the status id as key and
     * the count as the value
     * 
     * @param status
     * @param count
     */
    public void setCount(TaskStatus status, int count) {
        // A null status is ignored. This replaces any stored count, whereas updateCount adds to
        // it.
        if (status != null) {
        m_statistics.put(new Integer(status.getId()), new Integer(count));
        }
    }
    
    /**
     * Returns the count of tasks based on the TaskStatus
     * 
     * @param status
     * @return
     */
    public int getCount(TaskStatus status) {
        int count = 0;
        // A null status throws NullPointerException here. A status never recorded reads as 0.
        Integer statusInt = new Integer(status.getId());
        if(m_statistics.containsKey(statusInt)) {
            Integer countInt = (Integer)m_statistics.get(statusInt);
            count = countInt.intValue();
        }
        return count;
    }
    
    /**
     * Increment the count for the TaskStatus with the given increment
     * 
     * @param status
     * @param count
     */
    private void updateCount(TaskStatus status, int count) {
        Integer statusInt = new Integer(status.getId());
        Integer countInt = null;
        if (m_statistics.containsKey(statusInt)) {
            countInt = (Integer)m_statistics.get(statusInt);
        }
        else {
            countInt = new Integer(0);
        }
        // A missing key starts at 0. For example, a stored 3 with an increment of 2 becomes 5.
        countInt = new Integer(count + countInt.intValue());
        m_statistics.put(statusInt, countInt);
    }
    
    /**
     * Increments the count for the actual status derived from the TaskStatus
     * and the executingCount
     * 
     * @param status
     * @param count
     * @param executingCount
     */
    public void updateCount(TaskStatus status, int count, int executingCount) {
        // The count is filed under the status that getActualStatus returns for executingCount,
        // which may differ from the status passed in.
        status = TaskStateRecord.getActualStatus(status, executingCount);
        updateCount(status, count);
    }
    
    /**
     * Returns an iterator of the HashMap
     * 
     * @return
     */
    public Iterator statisticIterator() {
        // This is a live iterator over the map's entries, so any change to the map while iterating
        // makes it fail.
        return m_statistics.entrySet().iterator();
    }
    
    /**
     * Returns a string representing the statistics information in the HashMap
     * 
     * @return
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator iter = statisticIterator();
        TaskStatus status;
        EventStatus eventStatus;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getKey() != null) {
                // The key's string form is parsed back as a byte, so an id outside -128..127
                // throws NumberFormatException.
                status = TaskStatus.fromId(Byte.parseByte(entry.getKey().toString()));
                eventStatus = TaskStatus.mapStatus(status);
                if (status != null) {
                    buf.append(eventStatus.statusName() + "->" + entry.getValue());
                    if (iter.hasNext()) buf.append(", ");
                }
            }
        }
        return buf.toString();
    }

    /**
     * Returns true if the counts in the HashMap add up to zero.
     */
    public boolean empty() {
        Iterator iter = statisticIterator();
        int count = 0;
        // The loop stops at the first point where the running total is nonzero. An empty map
        // counts as empty, and so do counts such as 2 and -2 that sum to zero.
        while (iter.hasNext() && count == 0) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getValue() != null) {
                count += ((Integer)entry.getValue()).intValue();
            }
        }
        return (count == 0);
    }
    
}

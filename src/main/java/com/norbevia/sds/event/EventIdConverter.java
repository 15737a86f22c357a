package com.norbevia.sds.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Utility class for util with event ids in soap objects
 *
 */
public class EventIdConverter
{
    
    private static final String EVENT_ID = "eventID";
    private static final String VALUE = "value";
    private static final String ITEM = "item";
    private static final String OBJECTS = "objects";
    /**
     * Both paths are relative to the node passed in. A single id sits at eventID/value, and an
     * array is objects/item, each item holding its own eventID/value.
     */
    private static final String EVENT_ID_VALUE = "./" + EVENT_ID  + "/"+ VALUE;
    private static final String EVENT_ID_ARRAY_ITEM = "./" + OBJECTS + "/" + ITEM;

    
    /**
     * 
     * Add a single Event Id to a element.
     * 
     * @param element
     * @param id
     */
    public static void setEventId(Element element, IEventId id)
    {
        // A null element or null id adds nothing.
        if(element == null || id == null)
        {
            return;
        }
        Element eventIdElement = DocumentFactory.getInstance().createElement(EVENT_ID);
        Element valueElement =  DocumentFactory.getInstance().createElement(VALUE);
        valueElement.setText(id.toXMLString());
        eventIdElement.add(valueElement);
        element.add(eventIdElement);        
    }
    
    /**
     * 
     * set an array
     * 
     * @param element
     * @param ids
     */
    public static void setEventId(Element element, IEventId[] ids)
    {
        if(element == null)
        {
            return;
        }
        Element objects = DocumentFactory.getInstance().createElement(OBJECTS);
        
        // The ids array must be non-null. A null entry yields an item with no eventID child,
        // because the single-id overload skips it.
        for(int i=0; i < ids.length; i++)
        {
            Element item =  DocumentFactory.getInstance().createElement(ITEM);
            // Each item gets the same eventID/value shape as a single id, so getEventIds can read
            // every item with getEventId.
            setEventId(item, ids[i]);
            objects.add(item);
        }
        element.add(objects);
        
    }
    
    /**
     * 
     * get an IEventId from a single element
     * 
     * @param element
     * @return the event id, or null if element is null
     */
    public static IEventId getEventId(Node element)
    {
        if(element == null)
        {
            return null;
        }
        Node eventIdNode =  element.selectSingleNode(EVENT_ID_VALUE);
        
        String idString = eventIdNode != null? eventIdNode.getText() : "";
        return EventId.valueOf(idString);
    }
    
    /**
     * 
     * get an array of IEventId from an element
     * 
     * @param element
     * @return the event ids, empty if element is null
     */
    @SuppressWarnings("unchecked")
    public static IEventId[] getEventIds(Node element)
    {
        if(element == null)
        {
            return new EventId[0];
        }
        
        ArrayList eventIds = new ArrayList();        
        List list =   element.selectNodes(EVENT_ID_ARRAY_ITEM);       
        
        // Iterate over all the items and pick out the eventIDs.
        Iterator iter = list.iterator();
        while(iter.hasNext())
        {
            Node eventIdElement = (Node) iter.next();
            // Ids are collected in document order, one per objects/item node.
            eventIds.add(getEventId(eventIdElement));
        }
        
        IEventId[] ids = new IEventId[eventIds.size()];
        eventIds.toArray(ids);
        return ids;

    }
    
    public static void  main(String[] args)
    {
        EventIdConverter c = new EventIdConverter();
    }
}

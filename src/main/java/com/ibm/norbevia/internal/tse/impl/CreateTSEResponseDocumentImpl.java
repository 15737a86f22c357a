/*
 * Maps the createTSEResponse element of the tse namespace onto typed XmlBeans objects. The nested
 * CreateTSEResponseImpl carries one heirachyID string and a repeating list of eventID strings.
 * Both kinds of child are stored under an empty namespace, unlike the namespaced root. Each value
 * has a plain accessor that converts to and from String via SimpleValue, and an x-prefixed
 * accessor that works on the XmlString element itself. Every method of the nested class locks
 * monitor() and calls check_orphaned() before reading or editing the store, so compound steps such
 * as find-then-add happen as one unit.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.CreateTSEResponseDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

public class CreateTSEResponseDocumentImpl extends XmlComplexContentImpl implements CreateTSEResponseDocument {
    private static final long serialVersionUID = 1L;

    public CreateTSEResponseDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Qualified name of the root element; it must match the schema namespace for lookups to
     * succeed.
     */
    private static final QName CREATETSERESPONSE$0 = new QName(
            "http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "createTSEResponse");

    @Override
    public CreateTSEResponse getCreateTSEResponse() {
        synchronized (monitor()) {
            check_orphaned();
            CreateTSEResponse target = null;
            // The first createTSEResponse is returned, or null for an empty document.
            target = (CreateTSEResponse) get_store()
                    .find_element_user(CREATETSERESPONSE$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    @Override
    public void setCreateTSEResponse(CreateTSEResponse createTSEResponse) {
        // SINGLETON kind: reuses or creates the root at position 0, then sets the given response
        // into it.
        generatedSetterHelperImpl(createTSEResponse, CREATETSERESPONSE$0, 0,
                XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    @Override
    public CreateTSEResponse addNewCreateTSEResponse() {
        synchronized (monitor()) {
            check_orphaned();
            CreateTSEResponse target = null;
            // Appends a new root without removing any existing one, so the getter keeps returning
            // the first.
            target = (CreateTSEResponse) get_store()
                    .add_element_user(CREATETSERESPONSE$0);
            return target;
        }
    }
    
    
    /**
     * Response body: the string values are read and written through the element objects in the
     * store, and no copy is held here.
     */
    public static class CreateTSEResponseImpl 
    	extends XmlComplexContentImpl
    	implements CreateTSEResponse 
    	{
        private static final long serialVersionUID = 1L;
        /**
         * The schema type passed in is the one the store uses to build the child element objects.
         */
        public CreateTSEResponseImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * The empty namespace URI means heirachyID and eventID are matched as unqualified names; a
         * tse-qualified element with the same local name would not be found.
         */
        private static final QName HEIRACHYID$0 = 
            new QName("", "heirachyID");
        private static final QName EVENTID$2 = 
            new QName("", "eventID");

        /**
         * Gets the "heirachyID" element
         */
        @Override
        public String getHeirachyID()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the first heirachyID: null when absent, otherwise its text as a String.
                target = (SimpleValue)get_store().find_element_user(HEIRACHYID$0, 0);
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "heirachyID" element
         */
        @Override
		public XmlString xgetHeirachyID()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Unlike getHeirachyID, this returns the element object itself, which is null when
                // absent.
                target = (XmlString)get_store().find_element_user(HEIRACHYID$0, 0);
                return target;
            }
        }

        /**
         * Sets the "heirachyID" element
         */
        @Override
		public void setHeirachyID(String heirachyID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create keeps at most one heirachyID created by this setter; a later call
                // overwrites the same element instead of adding another.
                target = (SimpleValue)get_store().find_element_user(HEIRACHYID$0, 0);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_element_user(HEIRACHYID$0);
                }
                target.setStringValue(heirachyID);
            }
        }

        /**
         * Sets (as xml) the "heirachyID" element
         */
        @Override
		public void xsetHeirachyID(XmlString heirachyID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Same find-or-create step as setHeirachyID, but the whole XmlString value is set
                // into the element rather than a String.
                target = (XmlString)get_store().find_element_user(HEIRACHYID$0, 0);
                if (target == null)
                {
                    target = (XmlString)get_store().add_element_user(HEIRACHYID$0);
                }
                target.set(heirachyID);
            }
        }

        /**
         * Gets array of all "eventID" elements
         */
        @Override
		public String[] getEventIDArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                List targetList = new ArrayList();
                // Elements are collected in document order and converted one by one. For example,
                // eventIDs "a" and "b" give ["a", "b"], and none gives an empty array rather than
                // null.
                get_store().find_all_element_users(EVENTID$2, targetList);
                String[] result = new String[targetList.size()];
                for (int i = 0, len = targetList.size() ; i < len ; i++)
                {
                    result[i] = ((SimpleValue)targetList.get(i)).getStringValue();
                }
                return result;
            }
        }

        /**
         * Gets ith "eventID" element
         */
        @Override
		public String getEventIDArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // A position past the end makes the store return null, which becomes
                // IndexOutOfBoundsException; with three eventIDs, i = 3 throws.
                target = (SimpleValue)get_store().find_element_user(EVENTID$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) array of all "eventID" elements
         */
        @Override
		public XmlString[] xgetEventIDArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                List targetList = new ArrayList();
                // Returns the element objects rather than their text; changing array slots does
                // not alter the document.
                get_store().find_all_element_users(EVENTID$2, targetList);
                XmlString[] result = new XmlString[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets (as xml) ith "eventID" element
         */
        @Override
		public XmlString xgetEventIDArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Uses the same bounds rule as getEventIDArray(int): a missing position throws
                // instead of returning null.
                target = (XmlString)get_store().find_element_user(EVENTID$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "eventID" element
         */
        @Override
		public int sizeOfEventIDArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts eventID elements; valid indexes run from 0 to this value minus one.
                return get_store().count_elements(EVENTID$2);
            }
        }

        /**
         * Sets array of all "eventID" element
         */
        @Override
		public void setEventIDArray(String[] eventIDArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // arraySetterHelper makes the eventID count equal to the array length and writes
                // the strings in array order. For example, setting a two-element array on a list
                // of three leaves two.
                arraySetterHelper(eventIDArray, EVENTID$2);
            }
        }

        /**
         * Sets ith "eventID" element
         */
        @Override
		public void setEventIDArray(int i, String eventID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Unlike setHeirachyID, nothing is created here: i must already exist, or
                // IndexOutOfBoundsException is thrown.
                target = (SimpleValue)get_store().find_element_user(EVENTID$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.setStringValue(eventID);
            }
        }

        /**
         * Sets (as xml) array of all "eventID" element
         */
        @Override
		public void xsetEventIDArray(XmlString[]eventIDArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Same resizing as setEventIDArray, but each slot receives an XmlString value
                // instead of a String.
                arraySetterHelper(eventIDArray, EVENTID$2);
            }
        }

        /**
         * Sets (as xml) ith "eventID" element
         */
        @Override
		public void xsetEventIDArray(int i, XmlString eventID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Replaces the value at an existing position only; out-of-range i throws.
                target = (XmlString)get_store().find_element_user(EVENTID$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(eventID);
            }
        }

        /**
         * Inserts the value as the ith "eventID" element
         */
        @Override
		public void insertEventID(int i, String eventID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // The new element is placed at position i, and the old ith and later elements
                // shift up by one before the text is set.
                SimpleValue target = 
                    (SimpleValue)get_store().insert_element_user(EVENTID$2, i);
                target.setStringValue(eventID);
            }
        }

        /**
         * Appends the value as the last "eventID" element
         */
        @Override
		public void addEventID(String eventID)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Appends to the end, so the new value lands at index sizeOfEventIDArray() - 1.
                target = (SimpleValue)get_store().add_element_user(EVENTID$2);
                target.setStringValue(eventID);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "eventID" element
         */
        @Override
		public XmlString insertNewEventID(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Inserts an empty element at position i and returns it, so the caller sets the
                // value through the returned XmlString.
                target = (XmlString)get_store().insert_element_user(EVENTID$2, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "eventID" element
         */
        @Override
		public XmlString addNewEventID()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Appends an empty element and leaves its value to the caller.
                target = (XmlString)get_store().add_element_user(EVENTID$2);
                return target;
            }
        }

        /**
         * Removes the ith "eventID" element
         */
        @Override
		public void removeEventID(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later eventIDs shift down by one index, so removing inside a forward loop skips
                // elements.
                get_store().remove_element(EVENTID$2, i);
            }
        }

        

		
	
	

      
    } 
    
    
}

/*
 * Backs an XMLBeans document whose root is the invokeBus element in the bus namespace, with a
 * nested type for that element that appends unqualified body and headers children. Each accessor
 * takes the store's monitor, calls check_orphaned to require that the object is still attached to
 * its store, then finds or appends child elements by QName.
 */
package com.ibm.xmlns.prod.norbevia.internal.tse.bus.impl;

import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;
import com.ibm.xmlns.prod.norbevia.internal.tse.bus.TExtensibleElements;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one invokeBus(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus) element.
 *
 * This is a complex type.
 */
public class InvokeBusDocumentImpl extends XmlComplexContentImpl implements InvokeBusDocument
{
    private static final long serialVersionUID = 1L;
    
    public InvokeBusDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Lookups match both namespace and local name, so an invokeBus element in any other namespace
     * is not found here.
     */
    private static final QName INVOKEBUS$0 = 
        new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus", "invokeBus");
    
    
    /**
     * Gets the "invokeBus" element
     */
    public InvokeBusDocument.InvokeBus getInvokeBus()
    {
        synchronized (monitor())
        {
            check_orphaned();
            InvokeBusDocument.InvokeBus target = null;
            // Index 0 selects the first matching child; the store returns null when there is none.
            target = (InvokeBusDocument.InvokeBus)get_store().find_element_user(INVOKEBUS$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "invokeBus" element
     */
    public void setInvokeBus(InvokeBusDocument.InvokeBus invokeBus)
    {
        // The singleton kind makes the XMLBeans helper overwrite the existing first invokeBus
        // element, or create one when absent, so at most one is kept.
        generatedSetterHelperImpl(invokeBus, INVOKEBUS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "invokeBus" element
     */
    public InvokeBusDocument.InvokeBus addNewInvokeBus()
    {
        synchronized (monitor())
        {
            check_orphaned();
            InvokeBusDocument.InvokeBus target = null;
            // Unlike setInvokeBus, this always appends, so calling it on a document that already
            // has the element leaves two invokeBus children.
            target = (InvokeBusDocument.InvokeBus)get_store().add_element_user(INVOKEBUS$0);
            return target;
        }
    }
    /**
     * An XML invokeBus(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus).
     *
     * This is a complex type.
     */
    public static class InvokeBusImpl extends XmlComplexContentImpl implements InvokeBusDocument.InvokeBus
    {
        private static final long serialVersionUID = 1L;
        
        public InvokeBusImpl(SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * The empty namespace makes body and headers unqualified; children qualified with the bus
         * namespace would not match these names.
         */
        private static final QName BODY$0 = 
            new QName("", "body");
        private static final QName HEADERS$2 = 
            new QName("", "headers");
        
        
        /**
         * Appends and returns a new empty "body" element
         */
        public TExtensibleElements addNewBody()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TExtensibleElements target = null;
                // Each call appends another body rather than replacing one.
                target = (TExtensibleElements)get_store().add_element_user(BODY$0);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "headers" element
         */
        public TExtensibleElements addNewHeaders()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TExtensibleElements target = null;
                // The new headers element goes after any existing ones, so repeated calls keep
                // their order.
                target = (TExtensibleElements)get_store().add_element_user(HEADERS$2);
                return target;
            }
        }
    }
}

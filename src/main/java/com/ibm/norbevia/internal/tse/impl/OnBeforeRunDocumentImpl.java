/*
 * Binds an XML document whose root element is onBeforeRun through Apache XMLBeans, together with
 * that element's content of optional invokeBus, invokeMs, invokeJava and invokeXts children. Each
 * accessor takes the store's monitor lock and verifies the object is still attached to a document
 * before it reads or changes the store. The usual sequence is to read the root with
 * getOnBeforeRun, which is null until the root exists, create it with addNewOnBeforeRun or
 * setOnBeforeRun, then work with the children through the nested class. No state is held outside
 * the shared store apart from constant element names.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.OnBeforeRunDocument;

/**
 * An XML document.
 * # This is a complex type.
 */
public class OnBeforeRunDocumentImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements OnBeforeRunDocument
{
	/**
	 * Serialization version; altering it breaks deserialization of instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Receives the compiled schema type that the XMLBeans base class uses to type the stored
     * content.
     */
    public OnBeforeRunDocumentImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Root element name; a match needs both namespace URI and local name, so the same local name
     * in another namespace is not found.
     */
    private static final javax.xml.namespace.QName ONBEFORERUN$0 = 
        new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onBeforeRun");
    
    
    /**
     * Gets the "onBeforeRun" element
     */
    public com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun getOnBeforeRun()
    {
            // Locking the store's monitor keeps the read consistent with concurrent edits made
            // through other objects bound to this document.
            synchronized (monitor())
            {
                // Throws when this object no longer belongs to a document, rather than reading
                // from a detached node.
                check_orphaned();
                com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun target = null;
                // Looks up the first onBeforeRun child only; extra ones added by repeated
                // addNewOnBeforeRun calls are not reachable here.
                target = (com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun)get_store().find_element_user(ONBEFORERUN$0, 0);
                // Absence is reported as null, never as an empty element, so callers must test for
                // it.
                if (target == null)
                {
                    return null;
                }
                return target;
            }
    }
    
    /**
     * Sets the "onBeforeRun" element
     */
    public void setOnBeforeRun(com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun onBeforeRun)
    {
            // Singleton mode updates the first onBeforeRun element when present and creates one
            // otherwise, so the element count stays at one or below across repeated calls.
            generatedSetterHelperImpl(onBeforeRun, ONBEFORERUN$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "onBeforeRun" element
     */
    public com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun addNewOnBeforeRun()
    {
            // Same lock and orphan check as the getter, since adding a child mutates the shared
            // store.
            synchronized (monitor())
            {
                check_orphaned();
                com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun target = null;
                // Appends even if an onBeforeRun element already exists: two calls on an empty
                // document yield two elements, and get and set act only on the first.
                target = (com.ibm.norbevia.internal.tse.OnBeforeRunDocument.OnBeforeRun)get_store().add_element_user(ONBEFORERUN$0);
                return target;
            }
    }
    /**
     * An XML onBeforeRun(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse).
     *
     * This is a complex type.
     */
    public static class OnBeforeRunImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements OnBeforeRunDocument.OnBeforeRun
    {
		/**
		 * Serialization version for the nested class, independent of the outer one.
		 */
		private static final long serialVersionUID = 1L;
    
        /**
         * Receives the schema type of the onBeforeRun content model, which governs which child
         * elements the base class accepts.
         */
        public OnBeforeRunImpl(org.apache.xmlbeans.SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Every child name carries its own namespace, so a child written in the parent's namespace
         * does not match and is reported as absent.
         */
        private static final javax.xml.namespace.QName INVOKEBUS$0 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus", "invokeBus");
        private static final javax.xml.namespace.QName INVOKEMS$2 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms", "invokeMs");
        /**
         * The four names act as separate keys; none of these accessors prevents more than one kind
         * from appearing at once.
         */
        private static final javax.xml.namespace.QName INVOKEJAVA$4 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java", "invokeJava");
        private static final javax.xml.namespace.QName INVOKEXTS$6 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts", "invokeXts");
        
        
        /**
         * Gets the "invokeBus" element
         */
        public com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus getInvokeBus()
        {
                // The lock covers both the orphan check and the lookup so the node cannot be
                // detached between the two steps.
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus target = null;
                    // Gives back the first invokeBus child, or null when there is none.
                    target = (com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus)get_store().find_element_user(INVOKEBUS$0, 0);
                    if (target == null)
                    {
                        return null;
                    }
                    return target;
                }
        }
        
        /**
         * True if has "invokeBus" element
         */
        public boolean isSetInvokeBus()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Presence by count: two addNewInvokeBus calls give 2, one unsetInvokeBus
                    // leaves 1, and the result is still true.
                    return get_store().count_elements(INVOKEBUS$0) != 0;
                }
        }
        
        /**
         * Sets the "invokeBus" element
         */
        public void setInvokeBus(com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus invokeBus)
        {
                // Replaces the first invokeBus child if present and adds one otherwise; repeated
                // calls, unlike addNewInvokeBus, never grow the count.
                generatedSetterHelperImpl(invokeBus, INVOKEBUS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeBus" element
         */
        public com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus addNewInvokeBus()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus target = null;
                    // Appends without looking for an existing element, so with one invokeBus
                    // already present the new one is index 1 and getInvokeBus still returns the
                    // older.
                    target = (com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument.InvokeBus)get_store().add_element_user(INVOKEBUS$0);
                    return target;
                }
        }
        
        /**
         * Unsets the "invokeBus" element
         */
        public void unsetInvokeBus()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Only index 0 is removed; any additional invokeBus children remain.
                    get_store().remove_element(INVOKEBUS$0, 0);
                }
        }
        
        /**
         * Gets the "invokeMs" element
         */
        public com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs getInvokeMs()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs target = null;
                    // Mirrors getInvokeBus for the invokeMs name; null until invokeMs has been set
                    // or added.
                    target = (com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs)get_store().find_element_user(INVOKEMS$2, 0);
                    if (target == null)
                    {
                        return null;
                    }
                    return target;
                }
        }
        
        /**
         * True if has "invokeMs" element
         */
        public boolean isSetInvokeMs()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Any positive count reads as set, so one invokeMs child and several look the
                    // same here.
                    return get_store().count_elements(INVOKEMS$2) != 0;
                }
        }
        
        /**
         * Sets the "invokeMs" element
         */
        public void setInvokeMs(com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs invokeMs)
        {
                // Reuses the first invokeMs child when present, otherwise creates it.
                generatedSetterHelperImpl(invokeMs, INVOKEMS$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeMs" element
         */
        public com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs addNewInvokeMs()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs target = null;
                    // Always appends a new empty invokeMs child, returned so the caller can fill
                    // it.
                    target = (com.ibm.norbevia.internal.tse.ms.InvokeMsDocument.InvokeMs)get_store().add_element_user(INVOKEMS$2);
                    return target;
                }
        }
        
        /**
         * Unsets the "invokeMs" element
         */
        public void unsetInvokeMs()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the first invokeMs child and leaves the other three kinds as they
                    // are.
                    get_store().remove_element(INVOKEMS$2, 0);
                }
        }
        
        /**
         * Gets the "invokeJava" element
         */
        public com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava getInvokeJava()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava target = null;
                    // Returns the first invokeJava child or null, regardless of which other child
                    // kinds exist.
                    target = (com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava)get_store().find_element_user(INVOKEJAVA$4, 0);
                    if (target == null)
                    {
                        return null;
                    }
                    return target;
                }
        }
        
        /**
         * True if has "invokeJava" element
         */
        public boolean isSetInvokeJava()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Counts only invokeJava children; the other three kinds are not included.
                    return get_store().count_elements(INVOKEJAVA$4) != 0;
                }
        }
        
        /**
         * Sets the "invokeJava" element
         */
        public void setInvokeJava(com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava invokeJava)
        {
                // Singleton setter for invokeJava, acting on index 0 when such a child exists.
                generatedSetterHelperImpl(invokeJava, INVOKEJAVA$4, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeJava" element
         */
        public com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava addNewInvokeJava()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava target = null;
                    // Adds a new invokeJava child after any existing ones; getInvokeJava keeps
                    // returning the first.
                    target = (com.ibm.norbevia.internal.tse.java.InvokeJavaDocument.InvokeJava)get_store().add_element_user(INVOKEJAVA$4);
                    return target;
                }
        }
        
        /**
         * Unsets the "invokeJava" element
         */
        public void unsetInvokeJava()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Removes the first invokeJava child, so isSetInvokeJava becomes false only if
                    // that was the sole one.
                    get_store().remove_element(INVOKEJAVA$4, 0);
                }
        }
        
        /**
         * Gets the "invokeXts" element
         */
        public com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts getInvokeXts()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts target = null;
                    // Finds the first invokeXts child, or null when the parent holds none.
                    target = (com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts)get_store().find_element_user(INVOKEXTS$6, 0);
                    if (target == null)
                    {
                        return null;
                    }
                    return target;
                }
        }
        
        /**
         * True if has "invokeXts" element
         */
        public boolean isSetInvokeXts()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // A non-zero count of invokeXts children counts as set.
                    return get_store().count_elements(INVOKEXTS$6) != 0;
                }
        }
        
        /**
         * Sets the "invokeXts" element
         */
        public void setInvokeXts(com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts invokeXts)
        {
                // Creates invokeXts when missing, otherwise replaces the first one.
                generatedSetterHelperImpl(invokeXts, INVOKEXTS$6, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeXts" element
         */
        public com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts addNewInvokeXts()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts target = null;
                    // Appends an empty invokeXts child unconditionally and returns it for the
                    // caller to populate.
                    target = (com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts)get_store().add_element_user(INVOKEXTS$6);
                    return target;
                }
        }
        
        /**
         * Unsets the "invokeXts" element
         */
        public void unsetInvokeXts()
        {
                synchronized (monitor())
                {
                    check_orphaned();
                    // Deletes only the first invokeXts child, under the same lock and orphan check
                    // used by the other mutators.
                    get_store().remove_element(INVOKEXTS$6, 0);
                }
        }
    }
}

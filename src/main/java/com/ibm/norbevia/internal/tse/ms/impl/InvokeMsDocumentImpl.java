/*
 * Backs the invokeMs document and element interfaces with the XMLBeans store. Each accessor takes
 * the instance monitor, confirms the bean is still attached to its store, and then finds, adds or
 * replaces a child element by its qualified name at index 0. The outer class handles the
 * namespaced invokeMs root. The nested class handles the unqualified xmlEncodedRPC child, offering
 * both plain String access and XmlString access.
 */
package com.ibm.norbevia.internal.tse.ms.impl;

import com.ibm.norbevia.internal.tse.ms.InvokeMsDocument;

public class InvokeMsDocumentImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements InvokeMsDocument
{
	private static final long serialVersionUID = 1L;

	public InvokeMsDocumentImpl(org.apache.xmlbeans.SchemaType sType) { super(sType); }
    
    /**
     * Matches on both the namespace and the local name, so an invokeMs element in any other
     * namespace is not found by these accessors.
     */
    private static final javax.xml.namespace.QName INVOKEMS$0 = 
        new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms", "invokeMs");
    
    
    /**
     * Gets the "invokeMs" element
     */
    public InvokeMsDocument.InvokeMs getInvokeMs() {
        // Holding the store's monitor keeps this read in step with other accessors on the same
        // document. check_orphaned makes the call fail on a bean that has been cut off from its
        // store.
        synchronized (monitor()) {
            check_orphaned();
            InvokeMsDocument.InvokeMs target = null;
            // Index 0 means the first invokeMs child; the store gives null when there is none.
            target = (InvokeMsDocument.InvokeMs)get_store().find_element_user(INVOKEMS$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "invokeMs" element
     */
    public void setInvokeMs(InvokeMsDocument.InvokeMs invokeMs) {
        // The singleton setter kind replaces the first existing invokeMs, or adds one when there
        // is none, rather than appending a second one.
        generatedSetterHelperImpl(invokeMs, INVOKEMS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "invokeMs" element
     */
    public InvokeMsDocument.InvokeMs addNewInvokeMs() {
        synchronized (monitor()) {
            check_orphaned();
            InvokeMsDocument.InvokeMs target = null;
            // Unlike setInvokeMs, this always appends a new, empty element, even if an invokeMs is
            // already present.
            target = (InvokeMsDocument.InvokeMs)get_store().add_element_user(INVOKEMS$0);
            return target;
        }
    }
    /**
     * An XML invokeMs(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms).
     *
     * This is a complex type.
     */
    public static class InvokeMsImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements InvokeMsDocument.InvokeMs
    {
		private static final long serialVersionUID = 1L;

		public InvokeMsImpl(org.apache.xmlbeans.SchemaType sType) { super(sType); }
        
        /**
         * The empty namespace means xmlEncodedRPC must appear unqualified under invokeMs to be
         * found.
         */
        private static final javax.xml.namespace.QName XMLENCODEDRPC$0 = 
            new javax.xml.namespace.QName("", "xmlEncodedRPC");
        
        
        /**
         * Gets the "xmlEncodedRPC" element
         */
        public String getXmlEncodedRPC() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // A missing element gives null, while an element that is present but empty gives
                // an empty string.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(XMLENCODEDRPC$0, 0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "xmlEncodedRPC" element
         */
        public org.apache.xmlbeans.XmlString xgetXmlEncodedRPC() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                // Returns the typed element, or null when xmlEncodedRPC is absent.
                target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(XMLENCODEDRPC$0, 0);
                return target;
            }
        }
        
        /**
         * Sets the "xmlEncodedRPC" element
         */
        public void setXmlEncodedRPC(String xmlEncodedRPC) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Find first, then add only when the element is missing, so repeated sets
                // overwrite the one child instead of piling up copies.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(XMLENCODEDRPC$0, 0);
                if (target == null) {
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(XMLENCODEDRPC$0);
                }
                target.setStringValue(xmlEncodedRPC);
            }
        }
        
        /**
         * Sets (as xml) the "xmlEncodedRPC" element
         */
        public void xsetXmlEncodedRPC(org.apache.xmlbeans.XmlString xmlEncodedRPC) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(XMLENCODEDRPC$0, 0);
                if (target == null) {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(XMLENCODEDRPC$0);
                }
                // The element's content is replaced with the value held by the given XmlString.
                target.set(xmlEncodedRPC);
            }
        }
    }
}

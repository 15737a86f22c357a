/*
 * Wraps an XMLBeans document that holds one invokeXts element, whose nested type carries a single
 * unqualified string attribute named src. Every accessor locks on monitor(), calls
 * check_orphaned(), and then finds or creates nodes in the underlying store by qualified name.
 * Getters return null when the node is absent. The src setters create the attribute on first write
 * and reuse it after that.
 */
package com.ibm.norbevia.internal.tse.xts.impl;

import com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document type.
 * Localname: invokeXts
 * Namespace: http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts
 * Java type: com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument
 */
public class InvokeXtsDocumentImpl extends XmlComplexContentImpl implements com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument
{
    /**
     * The schema type is handed straight to the XMLBeans base class, which binds this instance to
     * that type.
     */
    public InvokeXtsDocumentImpl(SchemaType sType)
    {
        super(sType);
    }

	private static final long serialVersionUID = 1L;

	/**
	 * This qualified name, made of the namespace and the local name invokeXts, is the key every
	 * element lookup and append below uses against the store.
	 */
	private static final QName INVOKEXTS$0 = 
        new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts", "invokeXts");

    /**
     * Gets the "invokeXts" element
     */
    public com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts getInvokeXts()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts target = null;
            // Index 0 selects the first invokeXts child, so after several addNewInvokeXts calls
            // only the earliest one is returned here.
            target = (com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts)get_store().find_element_user(INVOKEXTS$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "invokeXts" element
     */
    public void setInvokeXts(com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts invokeXts)
    {
        // The helper writes slot 0 in singleton mode, so setting replaces the single invokeXts
        // slot instead of appending a sibling the way addNewInvokeXts does.
        generatedSetterHelperImpl(invokeXts, INVOKEXTS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
            // Each call appends another invokeXts child. Calling it twice leaves two elements, and
            // getInvokeXts still returns the first.
            target = (com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts)get_store().add_element_user(INVOKEXTS$0);
            return target;
        }
    }
    /**
     * An XML invokeXts(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts).
     *
     * This is a complex type.
     */
    public static class InvokeXtsImpl extends XmlComplexContentImpl implements com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument.InvokeXts
    {
        public InvokeXtsImpl(SchemaType sType)
        {
            super(sType);
        }

    	private static final long serialVersionUID = 1L;

    	/**
    	 * The empty namespace makes src an unqualified attribute, as plain attributes usually are
    	 * in XML.
    	 */
    	private static final QName SRC$0 = 
            new QName("", "src");

        /**
         * Gets the "src" attribute
         */
        public String getSrc()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SRC$0);
                // An absent attribute yields null here, not an empty string, so callers can tell
                // "unset" apart from "".
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "src" attribute
         */
        public org.apache.xmlbeans.XmlString xgetSrc()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SRC$0);
                // Unlike getSrc, there is no null check; the typed node, or null if src was never
                // set, is returned as found.
                return target;
            }
        }

        /**
         * Sets the "src" attribute
         */
        public void setSrc(String src)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SRC$0);
                // The attribute is created only when missing, so repeated sets overwrite one src
                // attribute instead of adding more.
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(SRC$0);
                }
                target.setStringValue(src);
            }
        }

        /**
         * Sets (as xml) the "src" attribute
         */
        public void xsetSrc(org.apache.xmlbeans.XmlString src)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SRC$0);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(SRC$0);
                }
                target.set(src);
            }
        }
    }
}

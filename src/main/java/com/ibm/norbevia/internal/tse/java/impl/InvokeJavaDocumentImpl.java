/*
 * Implements the invokeJava document and its element on the XmlBeans complex-content store. The
 * outer class holds an invokeJava child element, and the nested InvokeJavaImpl holds two string
 * attributes, method and class. Each accessor takes the object's monitor, confirms the object is
 * still attached to a store, and then looks up the node by name. The plain getters and setters
 * work on text values, while the x-prefixed pairs work on the typed XmlString node.
 */
package com.ibm.norbevia.internal.tse.java.impl;

import com.ibm.norbevia.internal.tse.java.InvokeJavaDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document type.
 * Localname: invokeJava
 * Namespace: http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java
 * Java type: com.ibm.norbevia.internal.tse.java.InvokeJavaDocument
 */
public class InvokeJavaDocumentImpl extends XmlComplexContentImpl implements InvokeJavaDocument {
    private static final long serialVersionUID = 1L;
    
    public InvokeJavaDocumentImpl(SchemaType sType) {
        super(sType);
    }
    

    /**
     * An XML invokeJava(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java).
     *
     * This is a complex type.
     */
    public static class InvokeJavaImpl extends XmlComplexContentImpl implements InvokeJava {
        private static final long serialVersionUID = 1L;
        
        public InvokeJavaImpl(SchemaType sType) {
            super(sType);
        }
        
        /**
         * Attribute names have an empty namespace, so method and class are matched as unqualified
         * attributes, unlike the qualified element name used by the outer document.
         */
        private static final QName METHOD$0 = new QName( "", "method");
        private static final QName CLASS1$2 = new QName( "", "class");
        
        
        /**
         * Gets the "method" attribute
         */
        @Override
        public String getMethod() {
            // Locking monitor() keeps this read from interleaving with a writer on the same tree,
            // and check_orphaned rejects use of a node that has been detached from its store.
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user( METHOD$0 );
                // An absent attribute yields null, which lets callers tell an unset method from
                // one that is present.
                if ( target == null ) {
                  return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "method" attribute
         */
        @Override
        public XmlString xgetMethod() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Returns the store's own XmlString node, or null when the attribute is absent,
                // and extracts no string.
                target = (XmlString)get_store().find_attribute_user( METHOD$0 );
                return target;
            }
        }
        
        /**
         * Sets the "method" attribute
         */
        @Override
        public void setMethod( String method ) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create keeps at most one method attribute: the first call adds it and
                // later calls overwrite the same node. For example, setMethod("run") followed by
                // setMethod("stop") leaves method="stop".
                target = (SimpleValue)get_store().find_attribute_user( METHOD$0 );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_attribute_user( METHOD$0 );
                }
                target.setStringValue( method );
            }
        }
        
        /**
         * Sets (as xml) the "method" attribute
         */
        @Override
        public void xsetMethod( XmlString method ) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user( METHOD$0 );
                if ( target == null ) {
                    target = (XmlString)get_store().add_attribute_user( METHOD$0 );
                }
                // Takes the value from the given typed node instead of a plain string, but
                // otherwise follows the same find-or-create path as setMethod.
                target.set( method );
            }
        }
        
        /**
         * Gets the "class" attribute
         */
        @Override
        public String getClass1() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Uses the same lookup as getMethod but keyed on the class attribute, and returns
                // null when class is unset.
                target = (SimpleValue)get_store().find_attribute_user( CLASS1$2 );
                if ( target == null ) {
                  return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "class" attribute
         */
        @Override
        public XmlString xgetClass1() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                // Gives a typed view of class, or null when the attribute is absent.
                target = (XmlString)get_store().find_attribute_user( CLASS1$2 );
                return target;
            }
        }
        
        /**
         * Sets the "class" attribute
         */
        @Override
        public void setClass1( String class1 ) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // Uses the same find-or-create as setMethod, so repeated calls replace the one
                // class attribute rather than adding another.
                target = (SimpleValue)get_store().find_attribute_user( CLASS1$2 );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_attribute_user( CLASS1$2 );
                }
                target.setStringValue( class1 );
            }
        }
        
        /**
         * Sets (as xml) the "class" attribute
         */
        @Override
        public void xsetClass1( XmlString class1 ) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user( CLASS1$2 );
                if ( target == null ) {
                    target = (XmlString)get_store().add_attribute_user( CLASS1$2 );
                }
                target.set( class1 );
            }
        }
    }
    
    /**
     * Namespace-qualified name of the root element, on which every lookup and addition in the
     * outer document is keyed.
     */
    private static final QName INVOKEJAVA$0 = new QName( "http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java", "invokeJava" );
    
    
    /**
     * Gets the "invokeJava" element
     */
    @Override
    public InvokeJavaDocument.InvokeJava getInvokeJava() {
        synchronized (monitor()) {
            check_orphaned();
            InvokeJavaDocument.InvokeJava target = null;
            // Index 0 selects the first invokeJava child, and null means the document has no such
            // element yet, as straight after Factory.newInstance().
            target = (InvokeJavaDocument.InvokeJava)get_store().find_element_user( INVOKEJAVA$0, 0 );
            if ( target == null ) {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "invokeJava" element
     */
    @Override
    public void setInvokeJava( InvokeJavaDocument.InvokeJava invokeJava ) {
        // Delegates to the inherited setter helper, targeting index 0 of the invokeJava children.
        generatedSetterHelperImpl( invokeJava, INVOKEJAVA$0, 0, (short) 1 );
    }

    /**
     * Adds and returns a new empty element
     */
    @Override
    public InvokeJavaDocument.InvokeJava addNewInvokeJava() {
        synchronized (monitor()) {
            check_orphaned();
            InvokeJavaDocument.InvokeJava target = null;
            // Appends a new empty invokeJava child and returns it, and its method and class stay
            // unset until setMethod or setClass1 is called on it.
            target = (InvokeJavaDocument.InvokeJava)get_store().add_element_user( INVOKEJAVA$0 );
            return target;
        }
    }

}

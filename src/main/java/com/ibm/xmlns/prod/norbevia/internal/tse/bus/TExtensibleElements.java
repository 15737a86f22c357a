package com.ibm.xmlns.prod.norbevia.internal.tse.bus;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML tExtensibleElements: any elements, e.g. the operation element of a SOAP body
 * or one SOAP header.
 *
 * This is a complex type.
 */
public interface TExtensibleElements extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved through this interface's class loader from the same type system as the bus and
     * onEvent types.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(TExtensibleElements.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("textensibleelements5123type");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Builds an element with no content. The caller appends the operation element or header it
         * should carry.
         */
        public static TExtensibleElements newInstance() {
          return (TExtensibleElements) XmlBeans.getContextTypeLoader().newInstance( TExtensibleElements.type, null );
        }
        
        public static TExtensibleElements newInstance(XmlOptions options) {
          return (TExtensibleElements) XmlBeans.getContextTypeLoader().newInstance( TExtensibleElements.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

package com.ibm.norbevia.internal.tse;

import com.ibm.norbevia.internal.tse.java.InvokeJavaDocument;
import com.ibm.norbevia.internal.tse.ms.InvokeMsDocument;
import com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument;
import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * A document containing one onAfterRun element: the call made after the task has run.
 */
public interface OnAfterRunDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, at interface initialisation, through this interface's own class loader. The
     * type system name is the one shared with ChildTasksDocument and OnBeforeRunDocument, and the
     * handle must match the .xsb binaries built from the same schemas.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(OnAfterRunDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onafterrun24dcdoctype");
    
    /**
     * Gets the "onAfterRun" element
     */
    OnAfterRunDocument.OnAfterRun getOnAfterRun();
    
    /**
     * Sets the "onAfterRun" element
     */
    void setOnAfterRun(OnAfterRunDocument.OnAfterRun onAfterRun);
    
    /**
     * Appends and returns a new empty "onAfterRun" element
     */
    OnAfterRunDocument.OnAfterRun addNewOnAfterRun();
    
    /**
     * An XML onAfterRun element.
     *
     * This is a complex type.
     */
    public interface OnAfterRun extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Type of the onAfterRun element. Each of its four calls (invokeBus, invokeMs, invokeJava
         * and invokeXts) is optional, with its own isSet and unset, and a getter returns null for
         * a call that is absent. Which calls may be combined is left to the schema.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(OnAfterRun.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onafterrun9d72elemtype");
        
        /**
         * Gets the "invokeBus" element
         */
        InvokeBusDocument.InvokeBus getInvokeBus();
        
        /**
         * True if has "invokeBus" element
         */
        boolean isSetInvokeBus();
        
        /**
         * Sets the "invokeBus" element
         */
        void setInvokeBus(InvokeBusDocument.InvokeBus invokeBus);
        
        /**
         * Appends and returns a new empty "invokeBus" element
         */
        InvokeBusDocument.InvokeBus addNewInvokeBus();
        
        /**
         * Unsets the "invokeBus" element
         */
        void unsetInvokeBus();
        
        /**
         * Gets the "invokeMs" element
         */
        InvokeMsDocument.InvokeMs getInvokeMs();
        
        /**
         * True if has "invokeMs" element
         */
        boolean isSetInvokeMs();
        
        /**
         * Sets the "invokeMs" element
         */
        void setInvokeMs(InvokeMsDocument.InvokeMs invokeMs);
        
        /**
         * Appends and returns a new empty "invokeMs" element
         */
        InvokeMsDocument.InvokeMs addNewInvokeMs();
        
        /**
         * Unsets the "invokeMs" element
         */
        void unsetInvokeMs();
        
        /**
         * Gets the "invokeJava" element
         */
        InvokeJavaDocument.InvokeJava getInvokeJava();
        
        /**
         * True if has "invokeJava" element
         */
        boolean isSetInvokeJava();
        
        /**
         * Sets the "invokeJava" element
         */
        void setInvokeJava(InvokeJavaDocument.InvokeJava invokeJava);
        
        /**
         * Appends and returns a new empty "invokeJava" element
         */
        InvokeJavaDocument.InvokeJava addNewInvokeJava();
        
        /**
         * Unsets the "invokeJava" element
         */
        void unsetInvokeJava();
        
        /**
         * Gets the "invokeXts" element
         */
        InvokeXtsDocument.InvokeXts getInvokeXts();
        
        /**
         * True if has "invokeXts" element
         */
        boolean isSetInvokeXts();
        
        /**
         * Sets the "invokeXts" element
         */
        void setInvokeXts(InvokeXtsDocument.InvokeXts invokeXts);
        
        /**
         * Appends and returns a new empty "invokeXts" element
         */
        InvokeXtsDocument.InvokeXts addNewInvokeXts();
        
        /**
         * Unsets the "invokeXts" element
         */
        void unsetInvokeXts();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Creates an empty onAfterRun value with no call set, using the current thread's
             * context class loader rather than the one that resolved type.
             */
            public static OnAfterRunDocument.OnAfterRun newInstance() {
              return (OnAfterRunDocument.OnAfterRun) XmlBeans.getContextTypeLoader().newInstance( OnAfterRunDocument.OnAfterRun.type, null );
            }
            
            /**
             * Passing options changes how the new value is created; the form without them passes
             * null, meaning the defaults.
             */
            public static OnAfterRunDocument.OnAfterRun newInstance(XmlOptions options) {
              return (OnAfterRunDocument.OnAfterRun) XmlBeans.getContextTypeLoader().newInstance( OnAfterRunDocument.OnAfterRun.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Creates an empty document; onAfterRun itself must still be added with addNewOnAfterRun
         * or setOnAfterRun.
         */
        public static OnAfterRunDocument newInstance() {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().newInstance( OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument newInstance(XmlOptions options) {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().newInstance( OnAfterRunDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static OnAfterRunDocument parse(java.lang.String xmlAsString) throws XmlException {
          // All parse forms ask for OnAfterRunDocument.type, which is why the cast holds. A root
          // other than onAfterRun fails with XmlException.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          // These options apply to this parse only; the one-argument form passes null.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnAfterRunDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static OnAfterRunDocument parse(java.io.File file) throws XmlException, IOException {
          // IOException comes from reading the file; XmlException comes from the content.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( file, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( file, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(java.net.URL u) throws XmlException, IOException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( u, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( u, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(java.io.InputStream is) throws XmlException, IOException {
          // Raw bytes: the encoding is taken from the byte order mark or the XML declaration.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( is, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( is, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(java.io.Reader r) throws XmlException, IOException {
          // Already decoded characters: an encoding in the XML declaration is not used to decode
          // them.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( r, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( r, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          // Builds the document from the events the StAX reader delivers.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( sr, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( sr, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( node, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( node, OnAfterRunDocument.type, options );
        }
        
        public static OnAfterRunDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Takes XMLBeans' own stream type, not the javax.xml.stream reader above.
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( xis, OnAfterRunDocument.type, null );
        }
        
        public static OnAfterRunDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (OnAfterRunDocument) XmlBeans.getContextTypeLoader().parse( xis, OnAfterRunDocument.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Does not build a document: wraps the stream so its events are checked against
          // OnAfterRunDocument.type while they are read.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnAfterRunDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // These options tune that validation; the shorter form passes null.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnAfterRunDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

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
 * A document containing one onEvent element: the call made when the named event occurs.
 */
public interface OnEventDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is first loaded, through this interface's own class
     * loader, so the compiled schema type system has to be visible to that loader. Every factory
     * method below casts its result to OnEventDocument on the strength of this type.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(OnEventDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onevent8b77doctype");
    
    /**
     * Gets the "onEvent" element
     */
    OnEventDocument.OnEvent getOnEvent();
    
    /**
     * Sets the "onEvent" element
     */
    void setOnEvent(OnEventDocument.OnEvent onEvent);
    
    /**
     * Appends and returns a new empty "onEvent" element
     */
    OnEventDocument.OnEvent addNewOnEvent();
    
    /**
     * An XML onEvent element.
     *
     * This is a complex type.
     */
    public interface OnEvent extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Looked up in the same type system as the document type above. Both handles must come
         * from one schema compile, or the element type and its document type no longer match.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(OnEvent.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("oneventa59eelemtype");
        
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
         * Gets the "name" attribute
         */
        java.lang.String getName();
        
        /**
         * Gets (as xml) the "name" attribute
         */
        org.apache.xmlbeans.XmlString xgetName();
        
        /**
         * Sets the "name" attribute
         */
        void setName(java.lang.String name);
        
        /**
         * Sets (as xml) the "name" attribute
         */
        void xsetName(org.apache.xmlbeans.XmlString name);
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Goes through the thread's context class loader rather than the loader that resolved
             * the type, so the schema classes must be reachable from both. The result has no
             * invoke children and no name attribute yet.
             */
            public static OnEventDocument.OnEvent newInstance() {
              return (OnEventDocument.OnEvent) XmlBeans.getContextTypeLoader().newInstance( OnEventDocument.OnEvent.type, null );
            }
            
            /**
             * The overload above passes null options, which means the library defaults. Options
             * given here apply only to the new instance.
             */
            public static OnEventDocument.OnEvent newInstance(XmlOptions options) {
              return (OnEventDocument.OnEvent) XmlBeans.getContextTypeLoader().newInstance( OnEventDocument.OnEvent.type, options );
            }
            
            /**
             * Only static factory methods are offered, so the class is never instantiated.
             */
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
         * Builds a document with no onEvent element yet. Call addNewOnEvent or setOnEvent before
         * filling in the call or serializing.
         */
        public static OnEventDocument newInstance() {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().newInstance( OnEventDocument.type, null );
        }
        
        public static OnEventDocument newInstance(XmlOptions options) {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().newInstance( OnEventDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static OnEventDocument parse(java.lang.String xmlAsString) throws XmlException {
          // Parsing checks that the text is well formed and typed as this document. Schema
          // constraints are checked only when validate() is called on the result. Malformed input
          // raises XmlException.
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnEventDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static OnEventDocument parse(java.io.File file) throws XmlException, IOException {
          // IOException covers a missing or unreadable file. XmlException covers content that is
          // not a well-formed document.
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( file, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( file, OnEventDocument.type, options );
        }
        
        /**
         * Fetches the URL itself, so IOException also covers a failed fetch.
         */
        public static OnEventDocument parse(java.net.URL u) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( u, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( u, OnEventDocument.type, options );
        }
        
        /**
         * The input is bytes, so the character encoding is taken from the XML declaration, unlike
         * the Reader overload.
         */
        public static OnEventDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( is, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( is, OnEventDocument.type, options );
        }
        
        /**
         * The Reader already supplies characters, so any encoding named in the XML declaration has
         * no effect.
         */
        public static OnEventDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( r, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( r, OnEventDocument.type, options );
        }
        
        public static OnEventDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( sr, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( sr, OnEventDocument.type, options );
        }
        
        public static OnEventDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( node, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( node, OnEventDocument.type, options );
        }
        
        /**
         * XMLInputStream is the library's own streaming interface, which is why XMLStreamException
         * can also escape here.
         */
        public static OnEventDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( xis, OnEventDocument.type, null );
        }
        
        public static OnEventDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (OnEventDocument) XmlBeans.getContextTypeLoader().parse( xis, OnEventDocument.type, options );
        }
        
        /**
         * Wraps the stream so that its events are checked against the onEvent document type.
         * Nothing is validated until the caller pulls events from the returned stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnEventDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnEventDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

/*
 * Gives a typed view of a document whose root is invokeBus; the element's content can only be
 * extended by appending a body or a headers entry, each of type TExtensibleElements. Two static
 * fields resolve the document type and the element type by handle from one compiled type system.
 * Each factory method passes one of these types to the context type loader, so created and parsed
 * objects come back with that type. The nested factory only makes empty elements, while the outer
 * one makes empty documents or parses them from many sources, each with or without options.
 */
package com.ibm.xmlns.prod.norbevia.internal.tse.bus;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * A document containing one invokeBus element: a request sent to a service over the bus,
 * its SOAP body and extra SOAP headers.
 */
public interface InvokeBusDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is initialised, through the interface's own class loader;
     * the outer factory methods pass it so that results are typed as this document.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(InvokeBusDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokebus3215doctype");
    
    /**
     * Gets the "invokeBus" element
     */
    InvokeBusDocument.InvokeBus getInvokeBus();
    
    /**
     * Sets the "invokeBus" element
     */
    void setInvokeBus(InvokeBusDocument.InvokeBus invokeBus);
    
    /**
     * Appends and returns a new empty "invokeBus" element
     */
    InvokeBusDocument.InvokeBus addNewInvokeBus();
    
    /**
     * An XML invokeBus element.
     *
     * This is a complex type.
     */
    public interface InvokeBus extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Describes the invokeBus content itself rather than a document holding it, and is the
         * type the nested factory instantiates.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(InvokeBus.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokebusb969elemtype");
        
        /**
         * Appends and returns a new empty "body" element
         */
        TExtensibleElements addNewBody();
        
        /**
         * Appends and returns a new empty value (as xml) as the last "headers" element
         */
        TExtensibleElements addNewHeaders();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Creates a standalone invokeBus element, not yet in any document; fill it through
             * addNewBody and addNewHeaders, then place it with setInvokeBus.
             */
            public static InvokeBusDocument.InvokeBus newInstance() {
              return (InvokeBusDocument.InvokeBus) XmlBeans.getContextTypeLoader().newInstance( InvokeBusDocument.InvokeBus.type, null );
            }
            
            /**
             * Options pass to the loader unchanged; the overload without options passes null,
             * which the loader treats as its defaults.
             */
            public static InvokeBusDocument.InvokeBus newInstance(XmlOptions options) {
              return (InvokeBusDocument.InvokeBus) XmlBeans.getContextTypeLoader().newInstance( InvokeBusDocument.InvokeBus.type, options );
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
         * The new document has no root element yet; call addNewInvokeBus or setInvokeBus to give
         * it one.
         */
        public static InvokeBusDocument newInstance() {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument newInstance(XmlOptions options) {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeBusDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static InvokeBusDocument parse(java.lang.String xmlAsString) throws XmlException {
          // Parses the whole string and types the result as this document; a root that does not
          // match the document type is rejected with XmlException.
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeBusDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static InvokeBusDocument parse(java.io.File file) throws XmlException, IOException {
          // Reading a file can fail apart from parsing, hence IOException as well as XmlException.
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeBusDocument.type, options );
        }
        
        /**
         * Follows the same path as the file overload, with the content read from the URL.
         */
        public static InvokeBusDocument parse(java.net.URL u) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeBusDocument.type, options );
        }
        
        /**
         * Takes raw bytes and leaves character decoding to the parser.
         */
        public static InvokeBusDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeBusDocument.type, options );
        }
        
        /**
         * Takes characters the caller has already decoded, so the encoding named in the XML
         * declaration does not change how the text is read.
         */
        public static InvokeBusDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeBusDocument.type, options );
        }
        
        /**
         * Parses from a StAX reader and, unlike the stream overloads, declares only XmlException.
         */
        public static InvokeBusDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeBusDocument.type, options );
        }
        
        /**
         * Builds the typed document from an existing DOM node, without reparsing text.
         */
        public static InvokeBusDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeBusDocument.type, options );
        }
        
        /**
         * Uses the XMLInputStream interface of XmlBeans, which adds its own XMLStreamException to
         * XmlException.
         */
        public static InvokeBusDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeBusDocument.type, null );
        }
        
        public static InvokeBusDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeBusDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeBusDocument.type, options );
        }
        
        /**
         * Parses nothing into an object: it returns a wrapped stream that checks events against
         * the document type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeBusDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeBusDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

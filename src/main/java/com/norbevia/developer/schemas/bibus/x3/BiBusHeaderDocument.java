/*
 * Declares the document-level XmlBeans type whose root is a single biBusHeader element. It offers
 * accessors to get, set or append that element, and a Factory that creates or parses whole
 * documents. Factory methods all go through the context type loader with this interface's type, so
 * input is read as a document that holds the element, not as bare header content.
 * BiBusHeaderDocumentImpl implements the accessors and keeps the element under the biBusHeader
 * name in the bibus/3 namespace.
 */
package com.norbevia.developer.schemas.bibus.x3;

/**
 * An XML document.
 */
public interface BiBusHeaderDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Comes from the same type-system name as BiBusHeader.type but uses a different handle.
     * Documents and bare header values are therefore separate schema types.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(BiBusHeaderDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("bibusheader5291doctype");
    
    /**
     * Gets the "biBusHeader" element
     */
    com.norbevia.developer.schemas.bibus.x3.BiBusHeader getBiBusHeader();
    
    /**
     * Sets the "biBusHeader" element
     */
    void setBiBusHeader( com.norbevia.developer.schemas.bibus.x3.BiBusHeader biBusHeader );
    
    /**
     * Appends and returns a new empty "biBusHeader" element
     */
    com.norbevia.developer.schemas.bibus.x3.BiBusHeader addNewBiBusHeader();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty document with no biBusHeader child. getBiBusHeader returns null until
         * addNewBiBusHeader or setBiBusHeader is called.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument newInstance() {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument newInstance( org.apache.xmlbeans.XmlOptions options ) {
          // Passes the caller's options to the loader, and otherwise gives the same empty document
          // as the form above.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.lang.String xmlAsString )
            throws org.apache.xmlbeans.XmlException
        {
          // Reads the string as a whole document with default options. XmlException follows if the
          // text is not well-formed or cannot be read as this document type.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException
        {
          // Works like the form above, but the options can change parsing, for instance by naming
          // an error listener to collect problems.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.File file )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          // Separates failures: file access errors surface as IOException, and XML problems as
          // XmlException.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.File file, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.net.URL u )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          // Fetches the URL's content before parsing, so network or access failures surface as
          // IOException.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.InputStream is )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          // The parser decodes the raw bytes of the stream itself.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.Reader r )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          // The Reader has already fixed the character decoding, so only characters reach the
          // parser.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param sr an XMLStreamReader to use as the source of events for the parser */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( javax.xml.stream.XMLStreamReader sr )
            throws org.apache.xmlbeans.XmlException
        {
          // Uses an open StAX reader as the event source, so no IOException is declared.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param sr an XMLStreamReader to use as the source of events for the parser */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /** @param node the DOM node to parse */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( org.w3c.dom.Node node )
            throws org.apache.xmlbeans.XmlException
        {
          // Reads an existing DOM node as this document type without reparsing text.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        /** @param node the DOM node to parse */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        /**
         * Reads from the XmlBeans XMLInputStream with default options. Failures in the stream
         * itself come as XMLStreamException rather than XmlException.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Works like the form above, but forwards the caller's options to the loader.
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Builds no document. It wraps xis so that events read through the returned stream are
          // checked against the document type, and the caller then consumes that stream.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options )
            throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Performs the same validating wrap as above, with options passed through to the loader.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

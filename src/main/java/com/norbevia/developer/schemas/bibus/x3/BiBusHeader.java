/*
 * Declares the XmlBeans interface for the biBusHeader complex type, together with a Factory that
 * either makes empty instances or reads XML into that type from a string, file, URL, byte stream,
 * character reader, StAX reader, DOM node or XMLInputStream. Each Factory method passes the shared
 * static type, plus the caller's options or null, to the context type loader. The result is then
 * cast to BiBusHeader. The only state is the static type handle, which is resolved once when the
 * interface is initialised.
 */
package com.norbevia.developer.schemas.bibus.x3;

public interface BiBusHeader extends org.apache.xmlbeans.XmlObject
{
    /**
     * Loads the named type system through this interface's own class loader and resolves one
     * handle in it. Every Factory method passes this SchemaType, so every instance it makes or
     * parses carries this type.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(BiBusHeader.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("bibusheaderc481type");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance with default options (null). The call goes through the loader
         * for the current thread's context class loader. No XML is read, so no XmlException is
         * declared.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader newInstance() {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        /**
         * Works like the no-argument form but forwards the caller's options, for example
         * validation or error-listener settings, to the loader.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Parses the whole string as this type. Text that is not well-formed, or that the loader
         * cannot read as this type, raises XmlException. On success the cast relies on the loader
         * returning an instance of type.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        /**
         * Works like the string form above, but the caller's options can change how the text is
         * parsed.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Reads the file and parses it. Failures opening or reading the file come out as
         * IOException, which is kept apart from the XmlException thrown for bad XML.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Opens the URL, parses what it returns and throws the same two exceptions as the File
         * form.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Hands raw bytes to the parser, which decodes them itself. The Reader form below differs
         * because the caller has already decoded the characters.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * The caller's Reader sets the character decoding, so the parser gets characters, not
         * bytes.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Builds the instance from the events of an already-open StAX reader, so only XmlException
         * is declared.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Reads an existing DOM node as this type instead of parsing text.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Reads from the XmlBeans XMLInputStream. Errors raised by the stream itself arrive as
         * XMLStreamException rather than XmlException.
         */
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        public static com.norbevia.developer.schemas.bibus.x3.BiBusHeader parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.norbevia.developer.schemas.bibus.x3.BiBusHeader) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        /**
         * Builds no instance. It returns a stream that wraps xis and checks events against type as
         * they are read, so nothing is cast.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, null );
        }
        
        /**
         * Works like the one-argument form, with options passed to the loader for the validating
         * stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.norbevia.developer.schemas.bibus.x3.BiBusHeader.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

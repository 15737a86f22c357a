/*
 * Defines the typed XML binding for a document whose root is a RetrieveTSEResponse element, which
 * can hold a Task child and a CompoundTask child. Each interface resolves its SchemaType once,
 * while the interface is initialized, from the schema type system found through its own class
 * loader. The Factory methods pass that type to the type loader of the thread's context class
 * loader, which creates an empty instance or parses XML from a string, file, URL, byte stream,
 * reader, StAX reader, DOM node or XMLInputStream. From a document you reach the response through
 * getRetrieveTSEResponse or addNewRetrieveTSEResponse, and from the response you reach the
 * optional task children.
 */
package com.ibm.norbevia.internal.tse;

/**
 * The document exposes only get, set and addNew for its root element, with no isSet or unset, so
 * the root cannot be tested for or removed through this interface.
 */
public interface RetrieveTSEResponseDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Every method of the outer Factory passes this constant to the loader, so it decides which
     * schema type is created or parsed; both strings are opaque keys into the type system and are
     * used as they stand.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RetrieveTSEResponseDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("retrievetseresponse5347doctype");
    
    /**
     * Gets the "RetrieveTSEResponse" element
     */
    com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse getRetrieveTSEResponse();
    
    /**
     * Sets the "RetrieveTSEResponse" element
     */
    void setRetrieveTSEResponse(com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse retrieveTSEResponse);
    
    /**
     * Appends and returns a new empty "RetrieveTSEResponse" element
     */
    com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse addNewRetrieveTSEResponse();
    
    /**
     * An XML RetrieveTSEResponse element.
     *
     * This is a complex type.
     */
    public interface RetrieveTSEResponse extends org.apache.xmlbeans.XmlObject
    {
        /**
         * This is a separate constant for the element's own content type, looked up in the same
         * type system as the document type. Task and CompoundTask each have isSet and unset, so
         * either may be absent here, and isSetTask or isSetCompoundTask tells whether a child is
         * present before you read it.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RetrieveTSEResponse.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("retrievetseresponsedd3eelemtype");
        
        /**
         * Gets the "Task" element
         */
        com.ibm.norbevia.internal.tse.TaskDocument.Task getTask();
        
        /**
         * True if has "Task" element
         */
        boolean isSetTask();
        
        /**
         * Sets the "Task" element
         */
        void setTask(com.ibm.norbevia.internal.tse.TaskDocument.Task task);
        
        /**
         * Appends and returns a new empty "Task" element
         */
        com.ibm.norbevia.internal.tse.TaskDocument.Task addNewTask();
        
        /**
         * Unsets the "Task" element
         */
        void unsetTask();
        
        /**
         * Gets the "CompoundTask" element
         */
        com.ibm.norbevia.internal.tse.CompoundTaskDocument.CompoundTask getCompoundTask();
        
        /**
         * True if has "CompoundTask" element
         */
        boolean isSetCompoundTask();
        
        /**
         * Sets the "CompoundTask" element
         */
        void setCompoundTask(com.ibm.norbevia.internal.tse.CompoundTaskDocument.CompoundTask compoundTask);
        
        /**
         * Appends and returns a new empty "CompoundTask" element
         */
        com.ibm.norbevia.internal.tse.CompoundTaskDocument.CompoundTask addNewCompoundTask();
        
        /**
         * Unsets the "CompoundTask" element
         */
        void unsetCompoundTask();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * This nested Factory offers only creation, not parsing, so a response built here
             * starts empty in memory. Serialized text is parsed through the outer document
             * Factory, and the response is then reached with getRetrieveTSEResponse.
             */
            public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse newInstance() {
              return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
            
            /**
             * The options go straight to the loader, while the no-argument form passes null to get
             * the loader's default behaviour.
             */
            public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument.RetrieveTSEResponse) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
            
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
         * Creates a document with no root element yet; addNewRetrieveTSEResponse or
         * setRetrieveTSEResponse gives it one.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument newInstance() {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        /**
         * Same as the no-argument form except that the caller's options, rather than null, reach
         * the loader.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The string must hold a complete XML document, and malformed text ends in XmlException;
          // the cast relies on the loader returning an instance of this document type.
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Parses like the single-argument string form, with the caller's options applied to
          // parsing.
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reading the file can also fail with IOException, in addition to XmlException for bad
          // content.
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        /**
         * The loader opens and reads the URL itself, so access or network failures surface as
         * IOException.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        /**
         * Bytes are decoded by the XML parser, so the character encoding is taken from the
         * document itself rather than chosen by the caller.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        /**
         * A Reader supplies characters that are already decoded, so the caller's decoding, not the
         * XML encoding declaration, decides the text.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        /**
         * Reads events from an existing StAX reader; no IOException is declared, so read problems
         * come back as XmlException.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        /**
         * Builds the typed document from a DOM tree that already exists instead of from serialized
         * text.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /**
         * Takes the XMLBeans XMLInputStream, whose own XMLStreamException can be thrown as well as
         * XmlException.
         */
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        public static com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /**
         * Returns a stream rather than a document: the wrapped events are checked against this
         * document type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}

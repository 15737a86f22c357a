/*
 * Gives typed XMLBeans access to a document whose root element is invokeMs, which holds one string
 * child, xmlEncodedRPC. Callers get a document from the outer Factory, either empty through
 * newInstance or by parsing a string, file, URL, byte stream, character reader, StAX reader, DOM
 * node or XMLBeans input stream. Every one of these paths gives the context type loader the static
 * document type, so the result is bound to this schema type and can be cast to this interface.
 * From the document, callers reach the root through getInvokeMs or create it with addNewInvokeMs,
 * then read or write the RPC text through the nested InvokeMs accessors. The nested Factory only
 * builds a free-standing InvokeMs, which setInvokeMs can place under a document.
 */
package com.ibm.norbevia.internal.tse.ms;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Document-level view: it wraps the whole XML document, and its one piece of content is the
 * invokeMs root element.
 */
public interface InvokeMsDocument extends XmlObject
{
    /**
     * Resolved once, when the interface is initialized, from the type system named in the string,
     * which is found through this interface's class loader. That type system must therefore be
     * reachable from the same class loader that loaded this interface.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(InvokeMsDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokems9549doctype");
    
    /**
     * Gets the "invokeMs" element
     */
    InvokeMsDocument.InvokeMs getInvokeMs();
    
    /**
     * Sets the "invokeMs" element
     */
    void setInvokeMs(InvokeMsDocument.InvokeMs invokeMs);
    
    /**
     * Appends and returns a new empty "invokeMs" element
     */
    InvokeMsDocument.InvokeMs addNewInvokeMs();
    
    /**
     * An XML invokeMs(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms).
     *
     * This is a complex type.
     */
    public interface InvokeMs extends XmlObject
    {
        /**
         * Element-level type, resolved from the same type system under a different handle. It
         * describes the content of invokeMs, not the document around it, so it is what getInvokeMs
         * returns and what this Factory creates.
         */
        public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(InvokeMs.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokemsf7a3elemtype");
        
        /**
         * Gets the "xmlEncodedRPC" element
         */
        String getXmlEncodedRPC();
        
        /**
         * Gets (as xml) the "xmlEncodedRPC" element
         */
        org.apache.xmlbeans.XmlString xgetXmlEncodedRPC();
        
        /**
         * Sets the "xmlEncodedRPC" element
         */
        void setXmlEncodedRPC(String xmlEncodedRPC);
        
        /**
         * Sets (as xml) the "xmlEncodedRPC" element
         */
        void xsetXmlEncodedRPC(org.apache.xmlbeans.XmlString xmlEncodedRPC);
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        final class Factory
        {
            /**
             * Creates an empty invokeMs content that belongs to no existing document. Its
             * xmlEncodedRPC is absent, so getXmlEncodedRPC returns null until a setter runs.
             */
            public static InvokeMsDocument.InvokeMs newInstance() {
              return (InvokeMsDocument.InvokeMs) XmlBeans.getContextTypeLoader().newInstance( InvokeMsDocument.InvokeMs.type, null ); }
            
            /**
             * Passing null options here gives exactly the same call as the no-argument form.
             */
            public static InvokeMsDocument.InvokeMs newInstance(XmlOptions options) {
              return (InvokeMsDocument.InvokeMs) XmlBeans.getContextTypeLoader().newInstance( InvokeMsDocument.InvokeMs.type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    final class Factory
    {
        /**
         * The new document has no root yet, so getInvokeMs returns null until addNewInvokeMs or
         * setInvokeMs is called.
         */
        public static InvokeMsDocument newInstance() {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeMsDocument.type, null ); }
        
        /**
         * The options only tune how the document is created; with null this matches the
         * no-argument form above.
         */
        public static InvokeMsDocument newInstance(XmlOptions options) {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeMsDocument.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static InvokeMsDocument parse(java.lang.String xmlAsString) throws XmlException {
          // Input that is not well-formed XML ends in an XmlException. Parsing on its own does not
          // run schema validation, so call validate() on the result when the content must be
          // checked against the schema.
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeMsDocument.type, null ); }
        
        /**
         * Identical to the one-argument form when options is null; otherwise the options steer
         * parsing, for example by setting a document type to expect.
         */
        public static InvokeMsDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeMsDocument.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static InvokeMsDocument parse(java.io.File file) throws XmlException, java.io.IOException {
          // Reads the whole file. Read failures come out as IOException, separately from XML
          // errors, which come out as XmlException.
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeMsDocument.type, options ); }
        
        /**
         * Opens and reads the resource behind the URL. Fetch failures surface as IOException.
         */
        public static InvokeMsDocument parse(java.net.URL u) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeMsDocument.type, options ); }
        
        /**
         * Takes raw bytes, so the XML parser works out the character encoding from the content
         * itself.
         */
        public static InvokeMsDocument parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeMsDocument.type, options ); }
        
        /**
         * Takes characters that are already decoded, so any encoding named in the XML declaration
         * does not affect how the text is read.
         */
        public static InvokeMsDocument parse(java.io.Reader r) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeMsDocument.type, options ); }
        
        /**
         * Reads from a StAX reader that the caller supplies. Only XmlException is declared,
         * because the reader already hides the underlying input.
         */
        public static InvokeMsDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeMsDocument.type, options ); }
        
        /**
         * Builds the bean from an existing DOM node rather than from serialized text.
         */
        public static InvokeMsDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeMsDocument.type, options ); }
        
        /**
         * Uses the XMLBeans XMLInputStream event source. Errors from the stream itself arrive as
         * XMLStreamException.
         */
        public static InvokeMsDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeMsDocument.type, null ); }
        
        public static InvokeMsDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeMsDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeMsDocument.type, options ); }
        
        /**
         * Does not build a document. It returns a stream that passes on the events of xis and
         * checks them against the document type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeMsDocument.type, null ); }
        
        /**
         * Same as above, with options passed through to the loader; null matches the one-argument
         * form.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeMsDocument.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}

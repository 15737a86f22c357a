/*
 * Gives typed XMLBeans access to a document whose root element is invokeXts, which carries one
 * string item named src. The outer Factory produces a document, either empty or parsed from text,
 * a file, a URL, a byte stream, a reader, a StAX reader, a DOM node or an XMLBeans input stream.
 * Each overload hands the context type loader the static document type, which ties the result to
 * this schema type. Once callers have the document, they get the root with getInvokeXts or create
 * it with addNewInvokeXts, and then use getSrc and setSrc, or the XmlString forms, to work with
 * the src text. The nested Factory offers only creation of a detached InvokeXts, with no parsing;
 * setInvokeXts can then place it under a document.
 */
package com.ibm.norbevia.internal.tse.xts;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wraps the complete XML document, whose content is the single invokeXts root.
 */
public interface InvokeXtsDocument extends XmlObject
{
    /**
     * Looked up once, when the interface is initialized, through this interface's class loader. It
     * comes from the same named type system as the invokeMs types, so both document kinds depend
     * on that one type system being loadable.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(InvokeXtsDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokexts0603doctype");

    /**
     * Gets the "invokeXts" element
     */
    InvokeXtsDocument.InvokeXts getInvokeXts();
    
    /**
     * Sets the "invokeXts" element
     */
    void setInvokeXts(InvokeXtsDocument.InvokeXts invokeXts);
    
    /**
     * Appends and returns a new empty "invokeXts" element
     */
    InvokeXtsDocument.InvokeXts addNewInvokeXts();
    
    /**
     * An XML invokeXts element.
     *
     * This is a complex type.
     */
    public interface InvokeXts extends XmlObject
    {
        /**
         * Describes the content of invokeXts rather than the enclosing document. Values returned
         * by getInvokeXts and built by the nested Factory carry this type.
         */
        public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(InvokeXts.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokexts944eelemtype");
        
        /**
         * Gets the "src" value
         */
        String getSrc();
        
        /**
         * Gets (as xml) the "src" value
         */
        org.apache.xmlbeans.XmlString xgetSrc();
        
        /**
         * Sets the "src" value
         */
        void setSrc(String src);
        
        /**
         * Sets (as xml) the "src" value
         */
        void xsetSrc(org.apache.xmlbeans.XmlString src);
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        final class Factory
        {
            /**
             * Produces an empty invokeXts that belongs to no document yet, with no src value set.
             */
            public static InvokeXtsDocument.InvokeXts newInstance() {
              return (InvokeXtsDocument.InvokeXts) XmlBeans.getContextTypeLoader().newInstance( InvokeXtsDocument.InvokeXts.type, null ); }
            
            /**
             * Passing null options gives the same result as the no-argument form.
             */
            public static InvokeXtsDocument.InvokeXts newInstance(XmlOptions options) {
              return (InvokeXtsDocument.InvokeXts) XmlBeans.getContextTypeLoader().newInstance( InvokeXtsDocument.InvokeXts.type, options ); }
            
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
         * The new document starts without a root, so getInvokeXts gives nothing back until the
         * root is added or set.
         */
        public static InvokeXtsDocument newInstance() {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeXtsDocument.type, null ); }
        
        /**
         * The options shape creation only; null behaves like the form with no arguments.
         */
        public static InvokeXtsDocument newInstance(XmlOptions options) {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().newInstance( InvokeXtsDocument.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static InvokeXtsDocument parse(java.lang.String xmlAsString) throws XmlException {
          // Ill-formed input is reported as XmlException. The parse does not check the content
          // against the schema, so call validate() on the returned document if that check is
          // required.
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeXtsDocument.type, null ); }
        
        /**
         * A null options argument makes this the same call as the one-argument parse.
         */
        public static InvokeXtsDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeXtsDocument.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static InvokeXtsDocument parse(java.io.File file) throws XmlException, java.io.IOException {
          // Reads the named file in full. Reading problems arrive as IOException, apart from XML
          // problems.
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( file, InvokeXtsDocument.type, options ); }
        
        /**
         * Fetches the URL's content before parsing, so network or access failures show up as
         * IOException.
         */
        public static InvokeXtsDocument parse(java.net.URL u) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( u, InvokeXtsDocument.type, options ); }
        
        /**
         * Works on bytes, which leaves the XML parser to detect the encoding from the data.
         */
        public static InvokeXtsDocument parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( is, InvokeXtsDocument.type, options ); }
        
        /**
         * Works on characters that are already decoded, so the declared XML encoding plays no part
         * in reading them.
         */
        public static InvokeXtsDocument parse(java.io.Reader r) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( r, InvokeXtsDocument.type, options ); }
        
        /**
         * Pulls events from a StAX reader that the caller provides. No IOException is declared for
         * this source.
         */
        public static InvokeXtsDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( sr, InvokeXtsDocument.type, options ); }
        
        /**
         * Builds the bean from a DOM node that already exists, with no text to parse.
         */
        public static InvokeXtsDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( node, InvokeXtsDocument.type, options ); }
        
        /**
         * Reads from the XMLBeans XMLInputStream source. Faults in that stream are raised as
         * XMLStreamException.
         */
        public static InvokeXtsDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeXtsDocument.type, null ); }
        
        public static InvokeXtsDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeXtsDocument) XmlBeans.getContextTypeLoader().parse( xis, InvokeXtsDocument.type, options ); }
        
        /**
         * Returns a stream that checks each event of xis against the document type while it is
         * consumed, instead of returning a parsed document.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeXtsDocument.type, null ); }
        
        /**
         * Same wrapping as above, with options handed to the loader; null behaves like the
         * single-argument form.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeXtsDocument.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}

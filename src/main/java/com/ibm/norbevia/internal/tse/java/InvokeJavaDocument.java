package com.ibm.norbevia.internal.tse.java;

/**
 * A document containing one invokeJava(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java) element.
 *
 * This is a complex type.
 */
public interface InvokeJavaDocument extends org.apache.xmlbeans.XmlObject {
    /**
     * The type is resolved once, when the interface is initialised, from the type system named
     * here through this interface's own class loader. Both the system name and the handle must
     * match schema resources reachable from that loader, or initialising the interface fails.
     */
    public final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(InvokeJavaDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokejava6449doctype");
    
    /**
     * Gets the "invokeJava" element
     */
    InvokeJavaDocument.InvokeJava getInvokeJava();
    
    /**
     * Sets the "invokeJava" element
     */
    void setInvokeJava( InvokeJavaDocument.InvokeJava invokeJava );
    
    /**
     * Appends and returns a new empty "invokeJava" element
     */
    InvokeJavaDocument.InvokeJava addNewInvokeJava();
    
    /**
     * An XML invokeJava(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java).
     *
     * This is a complex type.
     */
    public interface InvokeJava extends org.apache.xmlbeans.XmlObject {
        /**
         * Same lookup as the document type, using this element's own handle within the same type
         * system.
         */
        public final static org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(InvokeJavaDocument.InvokeJava.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("invokejava6d1felemtype");
        
        /**
         * Gets the "method" attribute
         */
        java.lang.String getMethod();
        
        /**
         * Gets (as xml) the "method" attribute
         */
        org.apache.xmlbeans.XmlString xgetMethod();
        
        /**
         * Sets the "method" attribute
         */
        void setMethod( java.lang.String method );
        
        /**
         * Sets (as xml) the "method" attribute
         */
        void xsetMethod( org.apache.xmlbeans.XmlString method );
        
        /**
         * Gets the "class" attribute
         */
        java.lang.String getClass1();
        
        /**
         * Gets (as xml) the "class" attribute
         */
        org.apache.xmlbeans.XmlString xgetClass1();
        
        /**
         * Sets the "class" attribute
         */
        void setClass1( java.lang.String class1 );
        
        /**
         * Sets (as xml) the "class" attribute
         */
        void xsetClass1( org.apache.xmlbeans.XmlString class1 );
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory {
            /**
             * Creates a detached invokeJava element through the thread's context type loader, not
             * through the loader used to resolve the type. Null options means library defaults.
             */
            public static InvokeJavaDocument.InvokeJava newInstance() {
              return (InvokeJavaDocument.InvokeJava) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( InvokeJavaDocument.InvokeJava.type, null );
            }
            
            /**
             * Options may be null, which behaves like the overload above.
             */
            public static InvokeJavaDocument.InvokeJava newInstance( org.apache.xmlbeans.XmlOptions options ) {
              return (InvokeJavaDocument.InvokeJava) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( InvokeJavaDocument.InvokeJava.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory {
        /**
         * The new document has no invokeJava element yet. getInvokeJava returns null until
         * addNewInvokeJava or setInvokeJava is called.
         */
        public static InvokeJavaDocument newInstance() {
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( InvokeJavaDocument.type, null );
        }
        
        public static InvokeJavaDocument newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( InvokeJavaDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static InvokeJavaDocument parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // The root element is checked against this document type, and a mismatch raises
          // XmlException. Content is not validated against the schema here; that needs a separate
          // validate() call.
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeJavaDocument.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static InvokeJavaDocument parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, InvokeJavaDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Failures while reading the file surface as IOException, kept apart from XmlException
            // for malformed or mismatched XML.
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, InvokeJavaDocument.type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, InvokeJavaDocument.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static InvokeJavaDocument parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The loader opens the URL itself, so network or access failures surface as
            // IOException.
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, InvokeJavaDocument.type, null );
        }
        
        /** @param u the URL from which to load an xml document */
        public static InvokeJavaDocument parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, InvokeJavaDocument.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The stream supplies bytes, so the character encoding comes from the XML declaration
            // or byte order mark.
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, InvokeJavaDocument.type, null );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, InvokeJavaDocument.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // A Reader already yields characters, so any encoding named in the XML declaration
            // plays no part in decoding.
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, InvokeJavaDocument.type, null );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static InvokeJavaDocument parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, InvokeJavaDocument.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static InvokeJavaDocument parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, InvokeJavaDocument.type, null );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static InvokeJavaDocument parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, InvokeJavaDocument.type, options );
        }
        
        /** @param node a Node from which to load an xml document */
        public static InvokeJavaDocument parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, InvokeJavaDocument.type, null );
        }
        
        /** @param node a Node from which to load an xml document */
        public static InvokeJavaDocument parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
            return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, InvokeJavaDocument.type, options );
        }
        
        /**
         * These overloads take the XMLBeans XMLInputStream rather than the StAX XMLStreamReader,
         * and report stream faults as its own XMLStreamException.
         */
        public static InvokeJavaDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, InvokeJavaDocument.type, null );
        }
        
        public static InvokeJavaDocument parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (InvokeJavaDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, InvokeJavaDocument.type, options );
        }
        
        /**
         * Wraps the input so that its events are checked against the invokeJava document type as
         * they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeJavaDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, InvokeJavaDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

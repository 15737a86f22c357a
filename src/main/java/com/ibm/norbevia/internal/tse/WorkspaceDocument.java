/*
 * Binds XML documents whose root is a single "workspace" element to typed XMLBeans objects. Each
 * interface resolves its schema type once, by handle, from a compiled type system that is looked
 * up through its own class loader. The nested Factory classes hand that type to the thread's
 * context type loader to create or parse instances and cast the result back to the interface. The
 * Workspace element type declares no accessors of its own, so code reads or edits its content only
 * through the generic XmlObject API, such as cursors or DOM nodes.
 */
package com.ibm.norbevia.internal.tse;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Wraps the whole document; the workspace element sits beneath it and is reached with
 * getWorkspace, set with setWorkspace, or created with addNewWorkspace.
 */
public interface WorkspaceDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved during class initialization, before any Factory call. Every Factory method below
     * passes this constant, so the objects they return are typed as this document type rather than
     * as a bare XmlObject.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(WorkspaceDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("workspace9951doctype");
    
    /**
     * Gets the "workspace" element
     */
    WorkspaceDocument.Workspace getWorkspace();
    
    /**
     * Sets the "workspace" element
     */
    void setWorkspace(WorkspaceDocument.Workspace workspace);
    
    /**
     * Appends and returns a new empty "workspace" element
     */
    WorkspaceDocument.Workspace addNewWorkspace();
    
    /**
     * An XML workspace element.
     *
     * This is a complex type.
     */
    public interface Workspace extends org.apache.xmlbeans.XmlObject
    {
        /**
         * A separate handle from the document type above. Code that builds a workspace element
         * outside a document, as Workspace.Factory does, needs this type and not
         * WorkspaceDocument.type.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(Workspace.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("workspace2052elemtype");
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Returns a standalone, empty workspace element. The cast holds only because the
             * loader is asked for an instance of Workspace.type.
             */
            public static WorkspaceDocument.Workspace newInstance() {
              return (WorkspaceDocument.Workspace) XmlBeans.getContextTypeLoader().newInstance( WorkspaceDocument.Workspace.type, null );
            }
            
            /**
             * Same as the no-argument form, but the given options reach the loader instead of
             * null.
             */
            public static WorkspaceDocument.Workspace newInstance(XmlOptions options) {
              return (WorkspaceDocument.Workspace) XmlBeans.getContextTypeLoader().newInstance( WorkspaceDocument.Workspace.type, options );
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
         * A new document starts empty, so getWorkspace has nothing to return until addNewWorkspace
         * or setWorkspace is called.
         */
        public static WorkspaceDocument newInstance() {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().newInstance( WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument newInstance(XmlOptions options) {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().newInstance( WorkspaceDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static WorkspaceDocument parse(java.lang.String xmlAsString) throws XmlException {
          // Malformed XML surfaces as XmlException. Parsing does not by itself check the content
          // against the schema; call validate() on the result when that check is needed.
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, WorkspaceDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static WorkspaceDocument parse(java.io.File file) throws XmlException, IOException {
          // Adds IOException to the parse failures for files that cannot be read.
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( file, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( file, WorkspaceDocument.type, options );
        }
        
        /**
         * Like the File overload, but the document is fetched from the URL, so fetch errors
         * surface as IOException.
         */
        public static WorkspaceDocument parse(java.net.URL u) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( u, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( u, WorkspaceDocument.type, options );
        }
        
        /**
         * Reads bytes from the stream. The Reader overload at 782 reads characters that are
         * already decoded.
         */
        public static WorkspaceDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( is, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( is, WorkspaceDocument.type, options );
        }
        
        public static WorkspaceDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( r, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( r, WorkspaceDocument.type, options );
        }
        
        /**
         * Takes a standard StAX reader. The overloads at 806 and 810 take the XMLBeans
         * XMLInputStream type from org.apache.xmlbeans.xml.stream instead.
         */
        public static WorkspaceDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( sr, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( sr, WorkspaceDocument.type, options );
        }
        
        /**
         * Builds the typed document from an existing DOM node, so input that is already parsed is
         * not read as text again.
         */
        public static WorkspaceDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( node, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( node, WorkspaceDocument.type, options );
        }
        
        public static WorkspaceDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( xis, WorkspaceDocument.type, null );
        }
        
        public static WorkspaceDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (WorkspaceDocument) XmlBeans.getContextTypeLoader().parse( xis, WorkspaceDocument.type, options );
        }
        
        /**
         * Returns a stream, not a document. It wraps xis so that events are checked against
         * WorkspaceDocument.type as they are read, which lets a caller validate while streaming
         * instead of loading everything first.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, WorkspaceDocument.type, null );
        }
        
        /**
         * Same as the wrapper above, with caller-supplied options in place of null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, WorkspaceDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

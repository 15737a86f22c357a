/*
 * Gives typed access to an XML document whose single root element, childTasks, can hold a
 * compoundTask element and a task element, each optional with its own isSet and unset methods.
 * Both schema types, the document's and the element's, are resolved once, when each interface is
 * initialized, by handle in the XMLBeans type system named in their type fields, through the
 * interface's class loader. Every Factory method passes the matching type to
 * XmlBeans.getContextTypeLoader(), which creates or parses the object, so the cast on each result
 * holds. A ChildTasks element is made by its own Factory or by addNewChildTasks on a document, and
 * it is read from XML only through a parsed document.
 */
package com.ibm.norbevia.internal.tse;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * A document containing one childTasks element: the task or compound task that runs
 * after its parent task.
 */
public interface ChildTasksDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when this interface is initialized, and passed by every Factory method below
     * so the loader creates or parses a document of this type. The type system name and the handle
     * are lookup keys that must match the compiled schema data reachable through this class loader
     * for the lookup to find the type.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(ChildTasksDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("childtasksb0a0doctype");
    
    /**
     * Gets the "childTasks" element
     */
    ChildTasksDocument.ChildTasks getChildTasks();
    
    /**
     * Sets the "childTasks" element
     */
    void setChildTasks(ChildTasksDocument.ChildTasks childTasks);
    
    /**
     * Appends and returns a new empty "childTasks" element
     */
    ChildTasksDocument.ChildTasks addNewChildTasks();
    
    /**
     * An XML childTasks element.
     *
     * This is a complex type.
     */
    public interface ChildTasks extends org.apache.xmlbeans.XmlObject
    {
        /**
         * The element's own type, separate from the document type above. Only the nested Factory
         * uses it; a ChildTasks reached through getChildTasks or addNewChildTasks of a document
         * already carries it.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(ChildTasks.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("childtasksdbf2elemtype");
        
        /**
         * Gets the "compoundTask" element
         */
        CompoundTaskDocument.CompoundTask getCompoundTask();
        
        /**
         * True if has "compoundTask" element
         */
        boolean isSetCompoundTask();
        
        /**
         * Sets the "compoundTask" element
         */
        void setCompoundTask(CompoundTaskDocument.CompoundTask compoundTask);
        
        /**
         * Appends and returns a new empty "compoundTask" element
         */
        CompoundTaskDocument.CompoundTask addNewCompoundTask();
        
        /**
         * Unsets the "compoundTask" element
         */
        void unsetCompoundTask();
        
        /**
         * Gets the "task" element
         */
        TaskDocument.Task getTask();
        
        /**
         * True if has "task" element
         */
        boolean isSetTask();
        
        /**
         * Sets the "task" element
         */
        void setTask(TaskDocument.Task task);
        
        /**
         * Appends and returns a new empty "task" element
         */
        TaskDocument.Task addNewTask();
        
        /**
         * Unsets the "task" element
         */
        void unsetTask();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Creates an empty childTasks element that belongs to no ChildTasksDocument, so
             * isSetTask() and isSetCompoundTask() both return false until one of them is added.
             */
            public static ChildTasksDocument.ChildTasks newInstance() {
              return (ChildTasksDocument.ChildTasks) XmlBeans.getContextTypeLoader().newInstance( ChildTasksDocument.ChildTasks.type, null );
            }
            
            /**
             * Same as the no-argument form but applies the given options at creation; the
             * no-argument form passes null, which leaves the loader's defaults in place.
             */
            public static ChildTasksDocument.ChildTasks newInstance(XmlOptions options) {
              return (ChildTasksDocument.ChildTasks) XmlBeans.getContextTypeLoader().newInstance( ChildTasksDocument.ChildTasks.type, options );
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
         * Creates an empty document that has no childTasks root yet, so getChildTasks has no
         * element to return until addNewChildTasks or setChildTasks is called.
         */
        public static ChildTasksDocument newInstance() {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().newInstance( ChildTasksDocument.type, null );
        }
        
        /**
         * Same as above, with options; the no-argument form is this call with null options.
         */
        public static ChildTasksDocument newInstance(XmlOptions options) {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().newInstance( ChildTasksDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static ChildTasksDocument parse(java.lang.String xmlAsString) throws XmlException {
          // The argument is the XML text itself, not a file name or URL, and malformed text ends
          // in XmlException. For example, text whose childTasks root holds only a task gives a
          // document where getChildTasks().isSetTask() is true and isSetCompoundTask() is false.
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, ChildTasksDocument.type, null );
        }
        
        /**
         * The options go to the loader's parse unchanged; the one-argument form passes null.
         */
        public static ChildTasksDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, ChildTasksDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static ChildTasksDocument parse(java.io.File file) throws XmlException, IOException {
          // Reads the whole file. IOException reports a failure to open or read it, and
          // XmlException reports a failure to parse what was read.
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( file, ChildTasksDocument.type, null );
        }
        
        /**
         * Options as for the string form, with the same split between IOException and
         * XmlException.
         */
        public static ChildTasksDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( file, ChildTasksDocument.type, options );
        }
        
        /**
         * The loader opens and reads the URL itself, so a failed connection or read surfaces as
         * IOException rather than XmlException.
         */
        public static ChildTasksDocument parse(java.net.URL u) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( u, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( u, ChildTasksDocument.type, options );
        }
        
        /**
         * Takes raw bytes and leaves their decoding to the XML parser; for characters that are
         * already decoded, use the Reader form.
         */
        public static ChildTasksDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( is, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( is, ChildTasksDocument.type, options );
        }
        
        /**
         * Takes characters that are already decoded, so an encoding named in the XML declaration
         * plays no part in reading them.
         */
        public static ChildTasksDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( r, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( r, ChildTasksDocument.type, options );
        }
        
        /**
         * Parses from a StAX reader, and only XmlException is declared, unlike the byte and
         * character sources above.
         */
        public static ChildTasksDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( sr, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( sr, ChildTasksDocument.type, options );
        }
        
        /**
         * Builds the document from an existing DOM node instead of from text, so no text is parsed
         * again.
         */
        public static ChildTasksDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( node, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( node, ChildTasksDocument.type, options );
        }
        
        /**
         * Reads from the XMLBeans XMLInputStream type, not the StAX XMLStreamReader above; errors
         * from that stream arrive as its own XMLStreamException.
         */
        public static ChildTasksDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( xis, ChildTasksDocument.type, null );
        }
        
        public static ChildTasksDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (ChildTasksDocument) XmlBeans.getContextTypeLoader().parse( xis, ChildTasksDocument.type, options );
        }
        
        /**
         * Builds no document: it returns a stream over the input of xis, validated against this
         * document type as its events are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ChildTasksDocument.type, null );
        }
        
        /**
         * Same as above with options; the one-argument form passes null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ChildTasksDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

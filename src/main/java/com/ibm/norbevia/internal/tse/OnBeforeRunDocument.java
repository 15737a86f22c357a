/*
 * Gives typed access to an XML document whose single root element, onBeforeRun, can hold four
 * optional invocation elements: invokeBus, invokeMs, invokeJava and invokeXts. Each has get,
 * isSet, set, addNew and unset methods. The document type and the element type are each resolved
 * once, when their interface is initialized, by handle in the same XMLBeans type system that
 * OnAfterRunDocument uses, through the interface's class loader. Every Factory method passes the
 * matching type to XmlBeans.getContextTypeLoader(), which creates or parses the object. The
 * element interface has the same members as OnAfterRunDocument.OnAfterRun but is a distinct Java
 * type with its own schema handle, so one cannot be passed where the other is expected.
 */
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
 * A document containing one onBeforeRun element: the call made before the task runs.
 */
public interface OnBeforeRunDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when this interface is initialized, and passed by every Factory method below
     * so the loader creates or parses a document of this type. The type system name is the same as
     * in OnAfterRunDocument, and only the handle selects this document type within it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(OnBeforeRunDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onbeforerun1e69doctype");
    
    /**
     * Gets the "onBeforeRun" element
     */
    OnBeforeRunDocument.OnBeforeRun getOnBeforeRun();
    
    /**
     * Sets the "onBeforeRun" element
     */
    void setOnBeforeRun(OnBeforeRunDocument.OnBeforeRun onBeforeRun);
    
    /**
     * Appends and returns a new empty "onBeforeRun" element
     */
    OnBeforeRunDocument.OnBeforeRun addNewOnBeforeRun();
    
    /**
     * An XML onBeforeRun element.
     *
     * This is a complex type.
     */
    public interface OnBeforeRun extends org.apache.xmlbeans.XmlObject
    {
        /**
         * The element's own type, resolved by a different handle from the document type above. The
         * nested Factory uses it, and an element reached through getOnBeforeRun of a document
         * already carries it. Test each of the four invocation elements with its isSet method
         * before reading it, since an unset one has no content for its getter.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(OnBeforeRun.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onbeforerun0802elemtype");
        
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
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Creates an empty onBeforeRun element that belongs to no OnBeforeRunDocument, so all
             * four isSet methods return false at first. For example, after addNewInvokeJava() only
             * isSetInvokeJava() returns true, and unsetInvokeJava() makes it false again.
             */
            public static OnBeforeRunDocument.OnBeforeRun newInstance() {
              return (OnBeforeRunDocument.OnBeforeRun) XmlBeans.getContextTypeLoader().newInstance( OnBeforeRunDocument.OnBeforeRun.type, null );
            }
            
            /**
             * Same as the no-argument form but applies the given options when the element is
             * created; the no-argument form passes null, which keeps the loader's defaults.
             */
            public static OnBeforeRunDocument.OnBeforeRun newInstance(XmlOptions options) {
              return (OnBeforeRunDocument.OnBeforeRun) XmlBeans.getContextTypeLoader().newInstance( OnBeforeRunDocument.OnBeforeRun.type, options );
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
         * Creates an empty document that has no onBeforeRun root yet, so call addNewOnBeforeRun or
         * setOnBeforeRun before using getOnBeforeRun.
         */
        public static OnBeforeRunDocument newInstance() {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().newInstance( OnBeforeRunDocument.type, null );
        }
        
        /**
         * As above, with options passed to the loader unchanged; the no-argument form passes null
         * here.
         */
        public static OnBeforeRunDocument newInstance(XmlOptions options) {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().newInstance( OnBeforeRunDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static OnBeforeRunDocument parse(java.lang.String xmlAsString) throws XmlException {
          // The argument is the XML text itself, not a path or URL, and malformed text ends in
          // XmlException. For example, text whose onBeforeRun root holds only an invokeBus element
          // gives a document where only getOnBeforeRun().isSetInvokeBus() is true.
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same parse with options; the one-argument form is this call with null options.
         */
        public static OnBeforeRunDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, OnBeforeRunDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static OnBeforeRunDocument parse(java.io.File file) throws XmlException, IOException {
          // Reads the whole file. IOException reports a failure to open or read it, and
          // XmlException reports a failure to parse its content.
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( file, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Options as for the string form, with the same split of IOException and XmlException.
         */
        public static OnBeforeRunDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( file, OnBeforeRunDocument.type, options );
        }
        
        /**
         * The loader opens and reads the URL itself, so network or access failures surface as
         * IOException rather than XmlException.
         */
        public static OnBeforeRunDocument parse(java.net.URL u) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( u, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the URL form above, with the options passed on unchanged to the loader's parse.
         */
        public static OnBeforeRunDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( u, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Takes raw bytes and leaves their decoding to the XML parser; use the Reader form for
         * text that is already decoded into characters.
         */
        public static OnBeforeRunDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( is, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the byte-stream form, with options; IOException still covers read failures.
         */
        public static OnBeforeRunDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( is, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Takes characters that are already decoded, so an encoding named in the XML declaration
         * has no effect on how they are read.
         */
        public static OnBeforeRunDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( r, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the Reader form, with options passed on to the parse.
         */
        public static OnBeforeRunDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( r, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Parses from a StAX reader. Only XmlException is declared, unlike the file, URL, byte and
         * character sources above.
         */
        public static OnBeforeRunDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( sr, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the StAX form, with options; still only XmlException is declared.
         */
        public static OnBeforeRunDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( sr, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Builds the document from an existing DOM node instead of from text, so no serialized XML
         * is parsed again.
         */
        public static OnBeforeRunDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( node, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the DOM form, with options passed on unchanged.
         */
        public static OnBeforeRunDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( node, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Reads from the XMLBeans XMLInputStream type rather than the StAX XMLStreamReader above;
         * errors from that stream arrive as its own XMLStreamException.
         */
        public static OnBeforeRunDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( xis, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same as the XMLInputStream form, with options; the one-argument form passes null.
         */
        public static OnBeforeRunDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (OnBeforeRunDocument) XmlBeans.getContextTypeLoader().parse( xis, OnBeforeRunDocument.type, options );
        }
        
        /**
         * Builds no document: it returns a stream over the input of xis, validated against the
         * onBeforeRun document type as its events are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnBeforeRunDocument.type, null );
        }
        
        /**
         * Same validating stream with the given options; the one-argument form passes null
         * options.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, OnBeforeRunDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

/*
 * Gives typed XMLBeans access to a response document whose root createTSEResponse element carries
 * one heirachyID string and an ordered list of eventID strings. Each value has two forms of
 * accessor: the plain ones exchange java.lang.String, and the x-prefixed ones exchange
 * org.apache.xmlbeans.XmlString, the XML node form of the same value. eventID indexes are
 * zero-based in document order; inserting at i shifts later entries up and removing shifts them
 * down. Both SchemaType constants come from the same named type system as the request types.
 * Factory methods create or parse instances through the thread's context type loader.
 */
package com.ibm.norbevia.internal.tse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * A document containing one createTSEResponse element.
 */
public interface CreateTSEResponseDocument extends XmlObject {
    /**
     * Resolved once when this interface is initialised, through its own class loader, and shared
     * by every Factory method below as the target type.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(CreateTSEResponseDocument.class.getClassLoader(),
                                              "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                              resolveHandle("createtseresponse0847doctype");

    /**
     * Gets the "createTSEResponse" element
     */
    CreateTSEResponse getCreateTSEResponse();

    /**
     * Sets the single root element; one document holds only one createTSEResponse.
     */
    void setCreateTSEResponse(CreateTSEResponse createTSEResponse);

    /**
     * Creates an empty root and returns it; heirachyID and eventID values are then set on the
     * returned object.
     */
    CreateTSEResponse addNewCreateTSEResponse();

    /**
     * An XML createTSEResponse element.
     */
    public interface CreateTSEResponse extends XmlObject {
        /**
         * Handle for the element's own type, used by the nested Factory to create bare response
         * elements.
         */
        public static final SchemaType type = (SchemaType)
                XmlBeans.typeSystemForClassLoader(CreateTSEResponse.class.getClassLoader(),
                                                  "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                                  resolveHandle("createtseresponse053eelemtype");

        /**
         * Gets the "heirachyID" element
         */
        String getHeirachyID();

        /**
         * Returns the value as an XmlString node, which keeps the XML-level operations of
         * XmlObject that the plain String getter does not offer.
         */
        org.apache.xmlbeans.XmlString xgetHeirachyID();

        /**
         * Unlike the eventID list, heirachyID has no isSet or unset accessor, so this interface
         * gives no way to remove it once it is present.
         */
        void setHeirachyID(String heirachyID);

        /**
         * Takes the XmlString form, so the value comes from an XML node rather than from a Java
         * String.
         */
        void xsetHeirachyID(org.apache.xmlbeans.XmlString heirachyID);

        /**
         * Gets array of all "eventID" elements
         */
        String[] getEventIDArray();

        /**
         * Gets ith "eventID" element
         */
        String getEventIDArray(int i);

        /**
         * Gets (as xml) array of all "eventID" elements
         */
        org.apache.xmlbeans.XmlString[] xgetEventIDArray();

        /**
         * Gets (as xml) ith "eventID" element
         */
        org.apache.xmlbeans.XmlString xgetEventIDArray(int i);

        /**
         * Returns number of "eventID" element
         */
        int sizeOfEventIDArray();

        /**
         * Sets array of all "eventID" element
         */
        void setEventIDArray(String[] eventIDArray);

        /**
         * Sets ith "eventID" element
         */
        void setEventIDArray(int i, String eventID);

        /**
         * Sets (as xml) array of all "eventID" element
         */
        void xsetEventIDArray(org.apache.xmlbeans.XmlString[] eventIDArray);

        /**
         * Sets (as xml) ith "eventID" element
         */
        void xsetEventIDArray(int i, org.apache.xmlbeans.XmlString eventID);

        /**
         * Inserts the value as the ith "eventID" element
         */
        void insertEventID(int i, String eventID);

        /**
         * Appends the value as the last "eventID" element
         */
        void addEventID(String eventID);

        /**
         * Inserts and returns a new empty value (as xml) as the ith "eventID" element
         */
        org.apache.xmlbeans.XmlString insertNewEventID(int i);

        /**
         * Appends and returns a new empty value (as xml) as the last "eventID" element
         */
        org.apache.xmlbeans.XmlString addNewEventID();

        /**
         * Removes the ith "eventID" element
         */
        void removeEventID(int i);

        /**
         * Factory methods for creating CreateTSEResponse instances.
         */
        public static final class Factory {
            /**
             * Creates a stand-alone createTSEResponse element with default options.
             */
            public static CreateTSEResponse newInstance() {
                return (CreateTSEResponse)
                    XmlBeans.getContextTypeLoader().newInstance(CreateTSEResponse.type, null);
            }

            /**
             * Same as newInstance() but applies the given options; null gives the defaults.
             */
            public static CreateTSEResponse newInstance(XmlOptions options) {
                return (CreateTSEResponse)
                    XmlBeans.getContextTypeLoader().newInstance(CreateTSEResponse.type, options);
            }

            /**
             * Private, so this class only holds its static methods.
             */
            private Factory() { }
        }
    }

    /**
     * Factory methods for creating and parsing CreateTSEResponseDocument instances.
     */
    public static final class Factory {
        /**
         * Creates an empty response document; its root must then be added with
         * addNewCreateTSEResponse or setCreateTSEResponse before any values can be set.
         */
        public static CreateTSEResponseDocument newInstance() {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().newInstance(CreateTSEResponseDocument.type, null);
        }

        /**
         * Options carry creation settings; null behaves like the no-argument form.
         */
        public static CreateTSEResponseDocument newInstance(XmlOptions options) {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().newInstance(CreateTSEResponseDocument.type, options);
        }

        /**
         * Parses in-memory XML text against the response document type; malformed text is reported
         * as XmlException.
         */
        public static CreateTSEResponseDocument parse(String xmlAsString) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CreateTSEResponseDocument.type, options);
        }

        /**
         * Reads from a file, so it can fail with IOException as well as XmlException.
         */
        public static CreateTSEResponseDocument parse(File file) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(file, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(file, CreateTSEResponseDocument.type, options);
        }

        /**
         * Loads the content from a URL; connection or access problems show up as IOException.
         */
        public static CreateTSEResponseDocument parse(URL u) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(u, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(u, CreateTSEResponseDocument.type, options);
        }

        /**
         * Reads raw bytes, so the parser works out the character encoding; prefer the Reader form
         * for text that is already decoded.
         */
        public static CreateTSEResponseDocument parse(InputStream is) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(is, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(is, CreateTSEResponseDocument.type, options);
        }

        /**
         * Reads characters that are already decoded, so no encoding detection applies.
         */
        public static CreateTSEResponseDocument parse(Reader r) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(r, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(r, CreateTSEResponseDocument.type, options);
        }

        /**
         * Reads from a StAX reader's events; only XmlException is declared.
         */
        public static CreateTSEResponseDocument parse(XMLStreamReader sr) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CreateTSEResponseDocument.type, options);
        }

        /**
         * Builds the typed response from an existing DOM node instead of text.
         */
        public static CreateTSEResponseDocument parse(Node node) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(node, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(Node node, XmlOptions options) throws XmlException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(node, CreateTSEResponseDocument.type, options);
        }

        /**
         * Takes the XMLBeans XMLInputStream interface; stream errors surface as XMLStreamException
         * from that package.
         */
        public static CreateTSEResponseDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CreateTSEResponseDocument.type, null);
        }

        public static CreateTSEResponseDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (CreateTSEResponseDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CreateTSEResponseDocument.type, options);
        }

        /**
         * Returns a wrapping stream that checks events against the response document type while
         * they are read, with no object tree built.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CreateTSEResponseDocument.type, null);
        }

        /**
         * Same as the one-argument form, but applies the given options while checking.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CreateTSEResponseDocument.type, options);
        }

        /**
         * Private, so the class is never instantiated and only holds static methods.
         */
        private Factory() { }
    }
}

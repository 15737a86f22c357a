/*
 * Gives typed XMLBeans access to a request document whose root createTSERequest element can hold
 * one task (TaskDocument.Task) and one compoundTask (CompoundTaskDocument.CompoundTask), each with
 * its own isSet and unset accessors. Both SchemaType constants here come from the same named type
 * system as the compound-task types, and every Factory method hands that type to the thread's
 * context type loader. A request can be built with Factory.newInstance, addNewCreateTSERequest and
 * then addNewTask or addNewCompoundTask. It can also be read back with a parse overload and
 * checked with the isSet methods before the getters are used.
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
 * A document containing one createTSERequest element.
 */
public interface CreateTSERequestDocument extends XmlObject {
    /**
     * Resolved once when the interface is initialised, through this interface's class loader, so
     * the type-system resources must be reachable from it.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(CreateTSERequestDocument.class.getClassLoader(),
                                              "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                              resolveHandle("createtserequest4a93doctype");

    /**
     * Gets the "createTSERequest" element
     */
    CreateTSERequest getCreateTSERequest();

    /**
     * Sets the single root element; a document holds only one createTSERequest at a time.
     */
    void setCreateTSERequest(CreateTSERequest createTSERequest);

    /**
     * Creates an empty root element and returns it; task content is then added through the
     * returned object.
     */
    CreateTSERequest addNewCreateTSERequest();

    /**
     * An XML createTSERequest element.
     */
    public interface CreateTSERequest extends XmlObject {
        /**
         * Handle for the element's own type, separate from the document type above; the nested
         * Factory uses it to create bare elements.
         */
        public static final SchemaType type = (SchemaType)
                XmlBeans.typeSystemForClassLoader(CreateTSERequest.class.getClassLoader(),
                                                  "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                                  resolveHandle("createtserequest5ed2elemtype");

        /**
         * Gets the "task" element
         */
        TaskDocument.Task getTask();

        /**
         * Checks whether a task child is present; call it before getTask, because that getter
         * returns null when the element is absent.
         */
        boolean isSetTask();

        /**
         * Puts a task in the slot, creating the element if there is none yet.
         */
        void setTask(TaskDocument.Task task);

        /**
         * Creates an empty task child and returns it for filling, so the caller does not need to
         * build a Task on its own first.
         */
        TaskDocument.Task addNewTask();

        /**
         * Removes the task element, after which isSetTask reports false.
         */
        void unsetTask();

        /**
         * Gets the "compoundTask" element
         */
        CompoundTaskDocument.CompoundTask getCompoundTask();

        /**
         * Checks the compoundTask slot only; it says nothing about whether a task is also present.
         */
        boolean isSetCompoundTask();

        /**
         * Changes only the compoundTask slot; the task slot stays as it was.
         */
        void setCompoundTask(CompoundTaskDocument.CompoundTask compoundTask);

        /**
         * Creates an empty compoundTask child whose taskGroup list starts empty and is filled
         * through the returned object.
         */
        CompoundTaskDocument.CompoundTask addNewCompoundTask();

        /**
         * Removes the compoundTask element; any task element stays in place.
         */
        void unsetCompoundTask();

        /**
         * Factory methods for creating CreateTSERequest instances.
         */
        public static final class Factory {
            /**
             * Creates a stand-alone createTSERequest element with default options.
             */
            public static CreateTSERequest newInstance() {
                return (CreateTSERequest)
                    XmlBeans.getContextTypeLoader().newInstance(CreateTSERequest.type, null);
            }

            /**
             * Same as newInstance() but applies the given options; passing null gives the
             * defaults.
             */
            public static CreateTSERequest newInstance(XmlOptions options) {
                return (CreateTSERequest)
                    XmlBeans.getContextTypeLoader().newInstance(CreateTSERequest.type, options);
            }

            /**
             * Private, so this class only holds its static methods.
             */
            private Factory() { }
        }
    }

    /**
     * Factory methods for creating and parsing CreateTSERequestDocument instances.
     */
    public static final class Factory {
        /**
         * Creates an empty document with default options; its root must be added with
         * addNewCreateTSERequest or setCreateTSERequest.
         */
        public static CreateTSERequestDocument newInstance() {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().newInstance(CreateTSERequestDocument.type, null);
        }

        /**
         * Options carry creation settings; null here behaves like the no-argument form.
         */
        public static CreateTSERequestDocument newInstance(XmlOptions options) {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().newInstance(CreateTSERequestDocument.type, options);
        }

        /**
         * Parses in-memory XML text; malformed text is reported as XmlException.
         */
        public static CreateTSERequestDocument parse(String xmlAsString) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CreateTSERequestDocument.type, options);
        }

        /**
         * Reads from a file, so besides XmlException it can fail with IOException when the file
         * cannot be read.
         */
        public static CreateTSERequestDocument parse(File file) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(file, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(file, CreateTSERequestDocument.type, options);
        }

        /**
         * Loads the content from a URL; network or access problems show up as IOException.
         */
        public static CreateTSERequestDocument parse(URL u) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(u, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(u, CreateTSERequestDocument.type, options);
        }

        /**
         * Reads raw bytes, so the parser works out the character encoding; use the Reader form
         * when the text is already decoded.
         */
        public static CreateTSERequestDocument parse(InputStream is) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(is, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(is, CreateTSERequestDocument.type, options);
        }

        /**
         * Reads characters that are already decoded, so no encoding detection applies.
         */
        public static CreateTSERequestDocument parse(Reader r) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(r, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(r, CreateTSERequestDocument.type, options);
        }

        /**
         * Reads from a StAX reader; only XmlException is declared, since the reader supplies
         * parsed events.
         */
        public static CreateTSERequestDocument parse(XMLStreamReader sr) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CreateTSERequestDocument.type, options);
        }

        /**
         * Builds the typed document from an existing DOM node instead of text.
         */
        public static CreateTSERequestDocument parse(Node node) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(node, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(Node node, XmlOptions options) throws XmlException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(node, CreateTSERequestDocument.type, options);
        }

        /**
         * Takes the XMLBeans XMLInputStream interface, whose errors surface as XMLStreamException.
         */
        public static CreateTSERequestDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CreateTSERequestDocument.type, null);
        }

        public static CreateTSERequestDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (CreateTSERequestDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CreateTSERequestDocument.type, options);
        }

        /**
         * Returns a wrapping stream that checks events against the request document type as they
         * are read, without building an object tree.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CreateTSERequestDocument.type, null);
        }

        /**
         * Same as the one-argument form, but applies the given options while checking.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CreateTSERequestDocument.type, options);
        }

        /**
         * Private, so the class is never instantiated.
         */
        private Factory() { }
    }
}

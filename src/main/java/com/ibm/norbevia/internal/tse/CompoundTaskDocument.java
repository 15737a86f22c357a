/*
 * Gives typed XMLBeans access to an XML document whose root is a compoundTask element, which holds
 * an ordered, repeatable list of taskGroup elements of type TaskGroupDocument.TaskGroup. Both
 * interfaces resolve their SchemaType once, when the interface is initialised, from the same named
 * type system. Every Factory method passes that SchemaType to the thread's context type loader. A
 * caller can build a tree top-down with Factory.newInstance, addNewCompoundTask and
 * addNewTaskGroup, or parse existing XML with a parse overload and then walk it through the
 * getters.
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
 * Root-level document type whose single child accessor is the compoundTask element; a new empty
 * instance has no such child until addNewCompoundTask or setCompoundTask is called.
 */
public interface CompoundTaskDocument extends XmlObject {
    /**
     * Resolved once when this interface is initialised; the type-system resources are looked up
     * through this interface's own class loader, so they must be visible to it.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(CompoundTaskDocument.class.getClassLoader(),
                                              "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                              resolveHandle("compoundtaskc15edoctype");

    /**
     * Returns null while the document has no compoundTask child, for example right after
     * Factory.newInstance().
     */
    CompoundTask getCompoundTask();

    void setCompoundTask(CompoundTask compoundTask);

    /**
     * Creates an empty compoundTask child and returns it for filling, the usual first step when
     * building a document from nothing.
     */
    CompoundTask addNewCompoundTask();

    /**
     * Element type holding the taskGroup list; the array, indexed, size, insert, add and remove
     * methods all work on the same ordered sequence.
     */
    public interface CompoundTask extends XmlObject {
        public static final SchemaType type = (SchemaType)
                XmlBeans.typeSystemForClassLoader(CompoundTask.class.getClassLoader(),
                                                  "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").
                                                  resolveHandle("compoundtask6f72elemtype");

        /**
         * Returns the taskGroup children in document order.
         */
        TaskGroupDocument.TaskGroup[] getTaskGroupArray();

        /**
         * Index i is zero-based in the same order as the array getter, so the valid range is 0 to
         * sizeOfTaskGroupArray() - 1.
         */
        TaskGroupDocument.TaskGroup getTaskGroupArray(int i);

        int sizeOfTaskGroupArray();

        /**
         * Replaces the whole list, so afterwards the count equals the length of the given array.
         */
        void setTaskGroupArray(TaskGroupDocument.TaskGroup[] taskGroupArray);

        /**
         * Replaces only the entry at index i and leaves the count unchanged.
         */
        void setTaskGroupArray(int i, TaskGroupDocument.TaskGroup taskGroup);

        /**
         * Inserts an empty taskGroup so that it becomes index i, and later entries move up by one;
         * inserting at 0 into a list of 2 gives 3, with the old first entry now at 1.
         */
        TaskGroupDocument.TaskGroup insertNewTaskGroup(int i);

        /**
         * Appends an empty taskGroup at index sizeOfTaskGroupArray() and returns it for filling.
         */
        TaskGroupDocument.TaskGroup addNewTaskGroup();

        /**
         * Later entries shift down by one, so when several entries are removed by index, go from
         * the highest index to the lowest to keep the remaining indexes valid.
         */
        void removeTaskGroup(int i);

        /**
         * Creates only bare compoundTask elements and has no parse methods, so reading XML goes
         * through the outer document Factory.
         */
        public static final class Factory {
            public static CompoundTask newInstance() {
                return (CompoundTask)
                    XmlBeans.getContextTypeLoader().newInstance(CompoundTask.type, null);
            }

            public static CompoundTask newInstance(XmlOptions options) {
                return (CompoundTask)
                    XmlBeans.getContextTypeLoader().newInstance(CompoundTask.type, options);
            }

            /**
             * Private, so the class serves only as a holder for its static methods.
             */
            private Factory() { }
        }
    }

    /**
     * Creates empty documents or reads XML into this type; each overload delegates to the context
     * type loader with the fixed document SchemaType and casts the result.
     */
    public static final class Factory {
        public static CompoundTaskDocument newInstance() {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().newInstance(CompoundTaskDocument.type, null);
        }

        /**
         * Options carry creation settings; the no-argument form passes null, meaning defaults.
         */
        public static CompoundTaskDocument newInstance(XmlOptions options) {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().newInstance(CompoundTaskDocument.type, options);
        }

        /**
         * Parses XML text held in memory; malformed input is reported as XmlException.
         */
        public static CompoundTaskDocument parse(String xmlAsString) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(xmlAsString, CompoundTaskDocument.type, options);
        }

        /**
         * The File, URL, InputStream and Reader forms read from an outside source, so they can
         * also fail with IOException.
         */
        public static CompoundTaskDocument parse(File file) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(file, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(file, CompoundTaskDocument.type, options);
        }

        public static CompoundTaskDocument parse(URL u) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(u, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(u, CompoundTaskDocument.type, options);
        }

        public static CompoundTaskDocument parse(InputStream is) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(is, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(is, CompoundTaskDocument.type, options);
        }

        public static CompoundTaskDocument parse(Reader r) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(r, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(r, CompoundTaskDocument.type, options);
        }

        /**
         * Builds the document from the events of a StAX reader.
         */
        public static CompoundTaskDocument parse(XMLStreamReader sr) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(sr, CompoundTaskDocument.type, options);
        }

        /**
         * Reads an existing DOM node instead of raw text.
         */
        public static CompoundTaskDocument parse(Node node) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(node, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(Node node, XmlOptions options) throws XmlException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(node, CompoundTaskDocument.type, options);
        }

        /**
         * Uses the XMLBeans XMLInputStream interface rather than StAX, so stream errors come as
         * XMLStreamException from the XMLBeans package.
         */
        public static CompoundTaskDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CompoundTaskDocument.type, null);
        }

        public static CompoundTaskDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (CompoundTaskDocument)
                XmlBeans.getContextTypeLoader().parse(xis, CompoundTaskDocument.type, options);
        }

        /**
         * Wraps the stream so its events are checked against the document type while they are
         * read; no object tree is built.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CompoundTaskDocument.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, CompoundTaskDocument.type, options);
        }

        /**
         * Private, so the class is never instantiated and acts only as a holder of static methods.
         */
        private Factory() { }
    }
}

package com.ibm.norbevia.internal.tse;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;

/**
 * Document wrapper whose root is one onFailure element. The accessors below read, replace or
 * create that root, and the nested Factory is the only shown way to obtain instances.
 */
public interface OnFailureDocument
    extends org.apache.xmlbeans.XmlObject {
/**
 * Resolved once, on first initialisation of this interface, from the schema type system reachable
 * through this interface's own class loader. Every factory call below passes this type, so
 * creation and parsing are bound to it.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(OnFailureDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onfailure2067doctype");

/**
 * A factory class with static methods for creating instances
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public static final class Factory {
    /**
     * Private so the factory is used only through its static methods.
     */
    private Factory() { }

    public static OnFailureDocument newInstance() {
        // Null options make the loader fall back to its defaults. The two-argument overload passes
        // the caller's options through unchanged.
        return (OnFailureDocument)getTypeLoader().newInstance(OnFailureDocument.type, null);
    }

    public static OnFailureDocument newInstance(final XmlOptions options) {
        return(OnFailureDocument)getTypeLoader().newInstance(OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final String xmlAsString)
         throws XmlException {
        // Parsing is done against this type, so a document with a different root element is
        // rejected with an XmlException before the cast is reached.
        return (OnFailureDocument)getTypeLoader().parse(xmlAsString, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final String xmlAsString, final XmlOptions options)
         throws XmlException {
        return (OnFailureDocument)getTypeLoader().parse(xmlAsString, OnFailureDocument.type, options);
    }

    /**
     * The File, URL, InputStream and Reader overloads can also throw IOException while reading the
     * source. The String, XMLStreamReader and DOM overloads declare only XmlException.
     */
    public static OnFailureDocument parse(final File file)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(file, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final File file, final XmlOptions options)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(file, OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final java.net.URL u)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(u, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final java.net.URL u, final XmlOptions options)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(u, OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final java.io.InputStream is)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(is, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final java.io.InputStream is, final XmlOptions options)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(is, OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final java.io.Reader r)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(r, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final java.io.Reader r, final XmlOptions options)
         throws XmlException, IOException {
        return (OnFailureDocument)getTypeLoader().parse(r, OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final javax.xml.stream.XMLStreamReader sr)
         throws XmlException {
        return (OnFailureDocument)getTypeLoader().parse(sr, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final javax.xml.stream.XMLStreamReader sr, final XmlOptions options)
         throws XmlException {
        return (OnFailureDocument)getTypeLoader().parse(sr, OnFailureDocument.type, options);
    }

    public static OnFailureDocument parse(final org.w3c.dom.Node node)
         throws XmlException {
        return (OnFailureDocument)getTypeLoader().parse(node, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final org.w3c.dom.Node node, final XmlOptions options)
         throws XmlException {
        return (OnFailureDocument)getTypeLoader().parse(node, OnFailureDocument.type, options);
    }

    /**
     * These overloads take the library's own XMLInputStream, so stream errors surface as
     * XMLStreamException in addition to XmlException.
     */
    public static OnFailureDocument parse(final XMLInputStream xis)
         throws XmlException, XMLStreamException {
        return (OnFailureDocument)getTypeLoader().parse(xis, OnFailureDocument.type, null);
    }

    public static OnFailureDocument parse(final XMLInputStream xis, final XmlOptions options)
         throws XmlException, XMLStreamException {
        return (OnFailureDocument)getTypeLoader().parse(xis, OnFailureDocument.type, options);
    }

    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis)
            throws XmlException, XMLStreamException {
        // Returns a stream that checks events against this type as they are read, without building
        // an object tree.
        return getTypeLoader().newValidatingXMLInputStream(xis, OnFailureDocument.type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis, final XmlOptions options)
            throws XmlException, XMLStreamException {
        return getTypeLoader().newValidatingXMLInputStream(xis, OnFailureDocument.type, options);
    }

    private static SchemaTypeLoader getTypeLoader() {
        // The context type loader follows the current thread's context class loader, while the
        // type field was resolved through this interface's class loader. Both must see the same
        // schema type system for the casts to hold.
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * Gets the "onFailure" element
 */
OnFailureDocument.OnFailure getOnFailure();

/**
 * Sets the "onFailure" element
 */
void setOnFailure(OnFailureDocument.OnFailure onFailure);

/**
 * Appends and returns a new empty "onFailure" element
 */
OnFailureDocument.OnFailure addNewOnFailure();

/**
 * An XML onFailure element.
 *
 * This is a complex type.
 *
 * @noimplement This interface is not intended to be implemented by clients.
 */
public interface OnFailure
    extends org.apache.xmlbeans.XmlObject {
/**
 * A factory class with static methods for creating instances
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public static final class Factory {
    private Factory() { }

    public static OnFailureDocument.OnFailure newInstance() {
        // This factory only creates instances and cannot parse. A parsed onFailure is reached
        // through its document's getOnFailure.
        return (OnFailureDocument.OnFailure)getTypeLoader().newInstance(OnFailureDocument.OnFailure.type, null);
    }

    public static OnFailureDocument.OnFailure newInstance(final XmlOptions options) {
        return(OnFailureDocument.OnFailure)getTypeLoader().newInstance(OnFailureDocument.OnFailure.type, options);
    }

    private static SchemaTypeLoader getTypeLoader() {
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * Read by the factory above, which triggers its resolution on first use. Task and CompoundTask
 * both have isSet and unset accessors, so each may be absent, and get returns nothing useful until
 * one is set.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(OnFailureDocument.OnFailure.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onfailure3d7eelemtype");

/**
 * Gets the "Task" element
 */
TaskDocument.Task getTask();

/**
 * True if has "Task" element
 */
boolean isSetTask();

/**
 * Sets the "Task" element
 */
void setTask(TaskDocument.Task task);

/**
 * Appends and returns a new empty "Task" element
 */
TaskDocument.Task addNewTask();

/**
 * Unsets the "Task" element
 */
void unsetTask();

/**
 * Gets the "CompoundTask" element
 */
CompoundTaskDocument.CompoundTask getCompoundTask();

/**
 * True if has "CompoundTask" element
 */
boolean isSetCompoundTask();

/**
 * Sets the "CompoundTask" element
 */
void setCompoundTask(CompoundTaskDocument.CompoundTask compoundTask);

/**
 * Appends and returns a new empty "CompoundTask" element
 */
CompoundTaskDocument.CompoundTask addNewCompoundTask();

/**
 * Unsets the "CompoundTask" element
 */
void unsetCompoundTask();

}

}

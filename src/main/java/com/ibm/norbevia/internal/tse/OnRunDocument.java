package com.ibm.norbevia.internal.tse;

import com.ibm.norbevia.internal.tse.java.InvokeJavaDocument;
import com.ibm.norbevia.internal.tse.ms.InvokeMsDocument;
import com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument;
import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;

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
 * Document wrapper whose root is one onRun element. The nested OnRun lists four optional
 * invocation elements, each with its own document type imported above.
 */
public interface OnRunDocument
    extends org.apache.xmlbeans.XmlObject {
/**
 * Resolved once, when the interface is first initialised, by handle from the type system found via
 * this interface's class loader. The cast assumes that the handle names this document type.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(OnRunDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onrun7ee8doctype");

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

    public static OnRunDocument newInstance() {
        // Passing null for options selects the loader's defaults. Use the other overload to set
        // parse or creation options.
        return (OnRunDocument)getTypeLoader().newInstance(OnRunDocument.type, null);
    }

    public static OnRunDocument newInstance(final XmlOptions options) {
        return(OnRunDocument)getTypeLoader().newInstance(OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final String xmlAsString)
         throws XmlException {
        // The type argument makes the loader check the root element, so mismatched input fails as
        // an XmlException rather than a ClassCastException.
        return (OnRunDocument)getTypeLoader().parse(xmlAsString, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final String xmlAsString, final XmlOptions options)
         throws XmlException {
        return (OnRunDocument)getTypeLoader().parse(xmlAsString, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final File file)
         throws XmlException, IOException {
        // Reading a file, URL, stream or reader can fail with IOException as well as XmlException.
        return (OnRunDocument)getTypeLoader().parse(file, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final File file, final XmlOptions options)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(file, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final java.net.URL u)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(u, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final java.net.URL u, final XmlOptions options)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(u, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final java.io.InputStream is)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(is, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final java.io.InputStream is, final XmlOptions options)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(is, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final java.io.Reader r)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(r, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final java.io.Reader r, final XmlOptions options)
         throws XmlException, IOException {
        return (OnRunDocument)getTypeLoader().parse(r, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final javax.xml.stream.XMLStreamReader sr)
         throws XmlException {
        // StAX and DOM sources are already in memory or open, so only XmlException is declared.
        return (OnRunDocument)getTypeLoader().parse(sr, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final javax.xml.stream.XMLStreamReader sr, final XmlOptions options)
         throws XmlException {
        return (OnRunDocument)getTypeLoader().parse(sr, OnRunDocument.type, options);
    }

    public static OnRunDocument parse(final org.w3c.dom.Node node)
         throws XmlException {
        return (OnRunDocument)getTypeLoader().parse(node, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final org.w3c.dom.Node node, final XmlOptions options)
         throws XmlException {
        return (OnRunDocument)getTypeLoader().parse(node, OnRunDocument.type, options);
    }

    /**
     * Takes the library's own XMLInputStream, whose read errors are reported as
     * XMLStreamException.
     */
    public static OnRunDocument parse(final XMLInputStream xis)
         throws XmlException, XMLStreamException {
        return (OnRunDocument)getTypeLoader().parse(xis, OnRunDocument.type, null);
    }

    public static OnRunDocument parse(final XMLInputStream xis, final XmlOptions options)
         throws XmlException, XMLStreamException {
        return (OnRunDocument)getTypeLoader().parse(xis, OnRunDocument.type, options);
    }

    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis)
            throws XmlException, XMLStreamException {
        // Wraps the given stream so that events are validated against this type as the caller
        // pulls them. No document object is produced.
        return getTypeLoader().newValidatingXMLInputStream(xis, OnRunDocument.type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis, final XmlOptions options)
            throws XmlException, XMLStreamException {
        return getTypeLoader().newValidatingXMLInputStream(xis, OnRunDocument.type, options);
    }

    private static SchemaTypeLoader getTypeLoader() {
        // Instances come from the thread's context class loader, but the type field came from this
        // interface's loader. Running with a context loader that cannot see the same schema type
        // system breaks the casts.
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * Gets the "onRun" element
 */
OnRunDocument.OnRun getOnRun();

/**
 * Sets the "onRun" element
 */
void setOnRun(OnRunDocument.OnRun onRun);

/**
 * Appends and returns a new empty "onRun" element
 */
OnRunDocument.OnRun addNewOnRun();

/**
 * An XML onRun element.
 *
 * This is a complex type.
 *
 * @noimplement This interface is not intended to be implemented by clients.
 */
public interface OnRun
    extends org.apache.xmlbeans.XmlObject {
/**
 * A factory class with static methods for creating instances
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public static final class Factory {
    private Factory() { }

    public static OnRunDocument.OnRun newInstance() {
        // Creates a detached onRun. It joins a document only once passed to setOnRun, or use
        // addNewOnRun to create it in place.
        return (OnRunDocument.OnRun)getTypeLoader().newInstance(OnRunDocument.OnRun.type, null);
    }

    public static OnRunDocument.OnRun newInstance(final XmlOptions options) {
        return(OnRunDocument.OnRun)getTypeLoader().newInstance(OnRunDocument.OnRun.type, options);
    }

    private static SchemaTypeLoader getTypeLoader() {
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * InvokeBus, InvokeMs, InvokeJava and InvokeXts each have isSet and unset, so any of them may be
 * missing. Callers check isSet before reading a value.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(OnRunDocument.OnRun.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("onrund580elemtype");

/**
 * Gets the "InvokeBus" element
 */
InvokeBusDocument.InvokeBus getInvokeBus();

/**
 * True if has "InvokeBus" element
 */
boolean isSetInvokeBus();

/**
 * Sets the "InvokeBus" element
 */
void setInvokeBus(InvokeBusDocument.InvokeBus invokeBus);

/**
 * Appends and returns a new empty "InvokeBus" element
 */
InvokeBusDocument.InvokeBus addNewInvokeBus();

/**
 * Unsets the "InvokeBus" element
 */
void unsetInvokeBus();

/**
 * Gets the "InvokeMs" element
 */
InvokeMsDocument.InvokeMs getInvokeMs();

/**
 * True if has "InvokeMs" element
 */
boolean isSetInvokeMs();

/**
 * Sets the "InvokeMs" element
 */
void setInvokeMs(InvokeMsDocument.InvokeMs invokeMs);

/**
 * Appends and returns a new empty "InvokeMs" element
 */
InvokeMsDocument.InvokeMs addNewInvokeMs();

/**
 * Unsets the "InvokeMs" element
 */
void unsetInvokeMs();

/**
 * Gets the "InvokeJava" element
 */
InvokeJavaDocument.InvokeJava getInvokeJava();

/**
 * True if has "InvokeJava" element
 */
boolean isSetInvokeJava();

/**
 * Sets the "InvokeJava" element
 */
void setInvokeJava(InvokeJavaDocument.InvokeJava invokeJava);

/**
 * Appends and returns a new empty "InvokeJava" element
 */
InvokeJavaDocument.InvokeJava addNewInvokeJava();

/**
 * Unsets the "InvokeJava" element
 */
void unsetInvokeJava();

/**
 * Gets the "InvokeXts" element
 */
InvokeXtsDocument.InvokeXts getInvokeXts();

/**
 * True if has "InvokeXts" element
 */
boolean isSetInvokeXts();

/**
 * Sets the "InvokeXts" element
 */
void setInvokeXts(InvokeXtsDocument.InvokeXts invokeXts);

/**
 * Appends and returns a new empty "InvokeXts" element
 */
InvokeXtsDocument.InvokeXts addNewInvokeXts();

/**
 * Unsets the "InvokeXts" element
 */
void unsetInvokeXts();

}

}

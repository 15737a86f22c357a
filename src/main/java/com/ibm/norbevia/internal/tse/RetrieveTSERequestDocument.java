/*
 * XmlBeans binding for a document whose root is a retrieveTSERequest element carrying one eventID
 * string. The outer interface's Factory creates empty documents or parses XML from many kinds of
 * sources, always against the document's schema type, so each result can be cast to this
 * interface. The nested RetrieveTSERequest interface has its own schema type and a smaller Factory
 * that only builds empty elements. Both factories resolve their types once, at interface
 * initialization, from the same compiled type system, and delegate the work to the context type
 * loader. The eventID accessors come in pairs: one works with a plain String, the other with the
 * XmlString value.
 */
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
 * A document containing one retrieveTSERequest element.
 */
public interface RetrieveTSERequestDocument
    extends org.apache.xmlbeans.XmlObject {
/**
 * Resolved once, when the interface is initialized, from the compiled type system found through
 * this interface's class loader. Every Factory method below passes this document type, which is
 * what makes the cast to RetrieveTSERequestDocument in their results valid.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(RetrieveTSERequestDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("retrievetserequest9f93doctype");

/**
 * A factory class with static methods for creating instances
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public static final class Factory {
    /**
     * The private constructor leaves the class as a holder of static methods only.
     */
    private Factory() { }

    /**
     * Yields a document with no root element yet; call addNewRetrieveTSERequest on it before
     * setting eventID.
     */
    public static RetrieveTSERequestDocument newInstance() {
        // Passing null options means the library defaults apply.
        return (RetrieveTSERequestDocument)getTypeLoader().newInstance(RetrieveTSERequestDocument.type, null);
    }

    /**
     * The given options apply to the new document's store, for example to its save and load
     * behaviour.
     */
    public static RetrieveTSERequestDocument newInstance(final XmlOptions options) {
        return(RetrieveTSERequestDocument)getTypeLoader().newInstance(RetrieveTSERequestDocument.type, options);
    }

    /**
     * The string must be complete XML; parse errors are reported as XmlException.
     */
    public static RetrieveTSERequestDocument parse(final String xmlAsString)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(xmlAsString, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final String xmlAsString, final XmlOptions options)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(xmlAsString, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Failures while reading the file surface as IOException, and malformed content surfaces as
     * XmlException.
     */
    public static RetrieveTSERequestDocument parse(final File file)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(file, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final File file, final XmlOptions options)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(file, RetrieveTSERequestDocument.type, options);
    }

    /**
     * The URL is opened and read by the library, so network or access failures arrive as
     * IOException.
     */
    public static RetrieveTSERequestDocument parse(final java.net.URL u)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(u, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final java.net.URL u, final XmlOptions options)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(u, RetrieveTSERequestDocument.type, options);
    }

    public static RetrieveTSERequestDocument parse(final java.io.InputStream is)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(is, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final java.io.InputStream is, final XmlOptions options)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(is, RetrieveTSERequestDocument.type, options);
    }

    public static RetrieveTSERequestDocument parse(final java.io.Reader r)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(r, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final java.io.Reader r, final XmlOptions options)
         throws XmlException, IOException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(r, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Builds the document from the events the StAX reader delivers, so the reader must already be
     * open and positioned where the XML starts.
     */
    public static RetrieveTSERequestDocument parse(final javax.xml.stream.XMLStreamReader sr)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(sr, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final javax.xml.stream.XMLStreamReader sr, final XmlOptions options)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(sr, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Copies the DOM content into a new XmlBeans store; later edits to the returned document do
     * not pass through the node.
     */
    public static RetrieveTSERequestDocument parse(final org.w3c.dom.Node node)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(node, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final org.w3c.dom.Node node, final XmlOptions options)
         throws XmlException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(node, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Accepts the older XmlBeans XMLInputStream rather than StAX, which is why XMLStreamException
     * joins XmlException here.
     */
    public static RetrieveTSERequestDocument parse(final XMLInputStream xis)
         throws XmlException, XMLStreamException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(xis, RetrieveTSERequestDocument.type, null);
    }

    public static RetrieveTSERequestDocument parse(final XMLInputStream xis, final XmlOptions options)
         throws XmlException, XMLStreamException {
        return (RetrieveTSERequestDocument)getTypeLoader().parse(xis, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Returns a wrapping stream that checks events against the document type as they are read
     * through it, rather than building a document.
     */
    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis)
            throws XmlException, XMLStreamException {
        return getTypeLoader().newValidatingXMLInputStream(xis, RetrieveTSERequestDocument.type, null);
    }

    public static XMLInputStream newValidatingXMLInputStream(final XMLInputStream xis, final XmlOptions options)
            throws XmlException, XMLStreamException {
        return getTypeLoader().newValidatingXMLInputStream(xis, RetrieveTSERequestDocument.type, options);
    }

    /**
     * Asked on every call rather than cached, so the loader follows the current thread's context
     * class loader and can differ between threads.
     */
    private static SchemaTypeLoader getTypeLoader() {
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * Gets the "retrieveTSERequest" element
 */
RetrieveTSERequestDocument.RetrieveTSERequest getRetrieveTSERequest();

/**
 * Sets the "retrieveTSERequest" element
 */
void setRetrieveTSERequest(RetrieveTSERequestDocument.RetrieveTSERequest retrieveTSERequest);

/**
 * Appends and returns a new empty "retrieveTSERequest" element
 */
RetrieveTSERequestDocument.RetrieveTSERequest addNewRetrieveTSERequest();

/**
 * An XML retrieveTSERequest element.
 *
 * This is a complex type.
 *
 * @noimplement This interface is not intended to be implemented by clients.
 */
public interface RetrieveTSERequest
    extends org.apache.xmlbeans.XmlObject {
/**
 * A factory class with static methods for creating instances
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public static final class Factory {
    /**
     * The private constructor keeps this nested factory static-only, like the outer one.
     */
    private Factory() { }

    /**
     * Creates a standalone element of the nested type, not wrapped in a document. Attach it with
     * setRetrieveTSERequest on a document.
     */
    public static RetrieveTSERequestDocument.RetrieveTSERequest newInstance() {
        return (RetrieveTSERequestDocument.RetrieveTSERequest)getTypeLoader().newInstance(RetrieveTSERequestDocument.RetrieveTSERequest.type, null);
    }

    /**
     * Same as the no-argument form, but with caller-supplied options in place of the defaults.
     */
    public static RetrieveTSERequestDocument.RetrieveTSERequest newInstance(final XmlOptions options) {
        return(RetrieveTSERequestDocument.RetrieveTSERequest)getTypeLoader().newInstance(RetrieveTSERequestDocument.RetrieveTSERequest.type, options);
    }

    /**
     * Uses the same context type loader as the outer Factory, so both kinds of instance come from
     * one type system.
     */
    private static SchemaTypeLoader getTypeLoader() {
        return XmlBeans.getContextTypeLoader();
    }

}

/**
 * The element type, distinct from the document type at the top; the nested Factory passes this
 * one, so its instances are elements rather than whole documents.
 */
final static SchemaType type = (SchemaType)XmlBeans.typeSystemForClassLoader(RetrieveTSERequestDocument.RetrieveTSERequest.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("retrievetserequest3ed2elemtype");

/**
 * Gets the "eventID" element
 */
java.lang.String getEventID();

/**
 * Gets (as xml) the "eventID" element
 */
org.apache.xmlbeans.XmlString xgetEventID();

/**
 * Sets the "eventID" element
 */
void setEventID(java.lang.String eventID);

/**
 * Sets (as xml) the "eventID" element
 */
void xsetEventID(org.apache.xmlbeans.XmlString eventID);

}

}

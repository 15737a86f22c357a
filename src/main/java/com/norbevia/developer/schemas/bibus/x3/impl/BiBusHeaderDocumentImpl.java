/*
 * Implements BiBusHeaderDocument on the XmlBeans complex-content base and keeps the biBusHeader
 * child in the base class's store under one qualified name. The getter and add method lock the
 * object's monitor and check that it is still attached before they find or append the child. The
 * setter hands this work to a base-class helper.
 */
package com.norbevia.developer.schemas.bibus.x3.impl;

/**
 * An XML document.
 */
public class BiBusHeaderDocumentImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.norbevia.developer.schemas.bibus.x3.BiBusHeaderDocument
{
    private static final long serialVersionUID = 1L;
    
    public BiBusHeaderDocumentImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Every accessor finds or adds the child by this namespace and local name. If it differs from
     * the element name in the XML, getBiBusHeader returns null.
     */
    private static final javax.xml.namespace.QName BIBUSHEADER$0 = new javax.xml.namespace.QName("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader");
    
    /**
     * Gets the "biBusHeader" element
     */
    public com.norbevia.developer.schemas.bibus.x3.BiBusHeader getBiBusHeader()
    {
       synchronized (monitor())
       {
          check_orphaned();
          com.norbevia.developer.schemas.bibus.x3.BiBusHeader target = null;
          // Index 0 selects the first matching child. The call yields null when the document has
          // no such element.
          target = (com.norbevia.developer.schemas.bibus.x3.BiBusHeader)get_store().find_element_user(BIBUSHEADER$0, 0);
          if (target == null)
          {
              return null;
          }
          return target;
       }
    }
    
    /**
     * Sets the "biBusHeader" element
     */
    public void setBiBusHeader(com.norbevia.developer.schemas.bibus.x3.BiBusHeader biBusHeader)
    {
       // Uses index 0 with the singleton kind, so the helper writes into the first biBusHeader
       // child and adds one only when none exists.
       generatedSetterHelperImpl(biBusHeader, BIBUSHEADER$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "biBusHeader" element
     */
    public com.norbevia.developer.schemas.bibus.x3.BiBusHeader addNewBiBusHeader()
    {
       synchronized (monitor())
       {
          check_orphaned();
          com.norbevia.developer.schemas.bibus.x3.BiBusHeader target = null;
          // Appends a new child even if one already exists. A second call leaves two elements, and
          // getBiBusHeader still returns the first.
          target = (com.norbevia.developer.schemas.bibus.x3.BiBusHeader)get_store().add_element_user(BIBUSHEADER$0);
          return target;
       }
    }
}

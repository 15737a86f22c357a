/*
 * XMLBeans implementation of the tExtensibleElements schema type, declaring no accessors of its
 * own; its content is reached only through the generic XmlObject methods it inherits.
 */
package com.ibm.xmlns.prod.norbevia.internal.tse.bus.impl;

import com.ibm.xmlns.prod.norbevia.internal.tse.bus.TExtensibleElements;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML tExtensibleElements(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus).
 *
 * This is a complex type.
 */
public class TExtensibleElementsImpl extends XmlComplexContentImpl implements TExtensibleElements
{
    private static final long serialVersionUID = 1L;
    
    public TExtensibleElementsImpl(SchemaType sType)
    {
        super(sType);
    }
}

/*
 * Implements BiBusHeader as complex content with no accessors of its own. The constructor only
 * passes the loader's schema type to the base class.
 */
package com.norbevia.developer.schemas.bibus.x3.impl;

import com.norbevia.developer.schemas.bibus.x3.BiBusHeader;

/**
 * An XML biBusHeader(@http://developer.norbevia.com/schemas/bibus/3/).
 *
 * This is a complex type.
 */
public class BiBusHeaderImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements BiBusHeader
{
    private static final long serialVersionUID = 1L;
    
    public BiBusHeaderImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
}

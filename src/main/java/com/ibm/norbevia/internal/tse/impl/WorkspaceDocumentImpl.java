/*
 * Backs the workspace document type with the XmlBeans complex-content store. Each accessor locks
 * the object's monitor, checks that the object is still attached to a store, and then reads or
 * writes the workspace child element found by the WORKSPACE name.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.WorkspaceDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document type.
 * Localname: workspace
 * Namespace: http://www.ibm.com/xmlns/prod/norbevia/internal/tse
 * Java type: com.ibm.norbevia.internal.tse.WorkspaceDocument
 */
public class WorkspaceDocumentImpl extends XmlComplexContentImpl implements WorkspaceDocument {
    private static final long serialVersionUID = 1L;
    
    public WorkspaceDocumentImpl(SchemaType sType) {
        super(sType);
    }
    

    /**
     * An XML workspace(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse).
     *
     * This is a complex type.
     */
    public static class WorkspaceImpl extends XmlComplexContentImpl implements Workspace {
        private static final long serialVersionUID = 1L;
        
        public WorkspaceImpl(SchemaType sType) {
            super(sType);
        }
    }
    
    /**
     * This is the namespace-qualified element name that every accessor uses to find the child in
     * the store, so it must match the schema's namespace and local name exactly.
     */
    private static final QName WORKSPACE = new QName( "http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "workspace" );
    
    
    /**
     * Gets the "workspace" element
     */
    @Override
    public Workspace getWorkspace() {
        synchronized (monitor()) {
            check_orphaned();
            Workspace target = null;
            // Index 0 picks the first matching child, and null comes back when the document has no
            // workspace element yet.
            target = (Workspace)get_store().find_element_user( WORKSPACE, 0 );
            if ( target == null ) {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "workspace" element
     */
    @Override
    public void setWorkspace( Workspace workspace ) {
        // Delegates to the inherited setter helper, targeting index 0 of the workspace children.
        generatedSetterHelperImpl( workspace, WORKSPACE, 0, (short) 1 );
    }

    /**
     * Adds and returns a new empty element
     */
    @Override
    public Workspace addNewWorkspace() {
        synchronized (monitor()) {
            check_orphaned();
            Workspace target = null;
            // Appends a fresh empty workspace element to the store and returns it for the caller
            // to fill in.
            target = (Workspace)get_store().add_element_user( WORKSPACE );
            return target;
        }
    }

}

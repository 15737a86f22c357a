/*
 * Maps an onFailure XML document onto an Apache XMLBeans store through typed accessors. The outer
 * class handles the single onFailure root child. The nested OnFailureImpl handles two optional
 * children in the same namespace, task and compoundTask, each with get, isSet, set, addNew and
 * unset. Reads and structural changes lock monitor() and call check_orphaned before using
 * get_store(), while the setters delegate to generatedSetterHelperImpl at index 0.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.OnFailureDocument;
import com.ibm.norbevia.internal.tse.TaskDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one onFailure(@http://www.ibm.com/xmlns/prod/cognos/internal/tse) element.
 *
 * This is a complex type.
 */
public class OnFailureDocumentImpl extends XmlComplexContentImpl implements OnFailureDocument
{
    private static final long serialVersionUID = 1L;
    
    public OnFailureDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Matches only an onFailure element in this exact namespace, and serves as the key for every
     * root lookup below.
     */
    private static final QName ONFAILURE$0 = 
        new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onFailure");
    
    
    /**
     * Gets the "onFailure" element
     */
    public OnFailureDocument.OnFailure getOnFailure()
    {
        synchronized (monitor())
        {
            check_orphaned();
            OnFailureDocument.OnFailure target = null;
            // Returns the first onFailure child, or null in an empty document.
            target = (OnFailureDocument.OnFailure)get_store().find_element_user(ONFAILURE$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "onFailure" element
     */
    public void setOnFailure(OnFailureDocument.OnFailure onFailure)
    {
        // Index 0 with the singleton kind overwrites the existing onFailure child or creates one,
        // so the document keeps a single root child along this path.
        generatedSetterHelperImpl(onFailure, ONFAILURE$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "onFailure" element
     */
    public OnFailureDocument.OnFailure addNewOnFailure()
    {
        synchronized (monitor())
        {
            check_orphaned();
            OnFailureDocument.OnFailure target = null;
            // Appends unconditionally; calling this on a document that already has onFailure
            // leaves two, and getOnFailure still sees only the first.
            target = (OnFailureDocument.OnFailure)get_store().add_element_user(ONFAILURE$0);
            return target;
        }
    }
    /**
     * An XML onFailure(@http://www.ibm.com/xmlns/prod/cognos/internal/tse).
     *
     * This is a complex type.
     */
    public static class OnFailureImpl extends XmlComplexContentImpl implements OnFailureDocument.OnFailure
    {
        private static final long serialVersionUID = 1L;
        
        public OnFailureImpl(SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Both keys share the parent namespace and nothing here makes them exclusive, so an
         * onFailure may hold a task, a compoundTask, both or neither.
         */
        private static final QName TASK$0 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "task");
        private static final QName COMPOUNDTASK$2 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "compoundTask");
        
        
        /**
         * Gets the "task" element
         */
        public TaskDocument.Task getTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskDocument.Task target = null;
                // Returns the first task child or null; a compoundTask is never returned here,
                // even when it is the only child.
                target = (TaskDocument.Task)get_store().find_element_user(TASK$0, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "task" element
         */
        public boolean isSetTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts task children only, so the result is true for one or more and is
                // unaffected by compoundTask.
                return get_store().count_elements(TASK$0) != 0;
            }
        }
        
        /**
         * Sets the "task" element
         */
        public void setTask(TaskDocument.Task task)
        {
            // Overwrites the first task child or creates it; an existing compoundTask is left in
            // place.
            generatedSetterHelperImpl(task, TASK$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "task" element
         */
        public TaskDocument.Task addNewTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskDocument.Task target = null;
                // Each call appends another task; the new element is empty and bound to the store,
                // so filling it in edits the document.
                target = (TaskDocument.Task)get_store().add_element_user(TASK$0);
                return target;
            }
        }
        
        /**
         * Unsets the "task" element
         */
        public void unsetTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the first task; with two present, isSetTask stays true after one
                // call.
                get_store().remove_element(TASK$0, 0);
            }
        }
        
        /**
         * Gets the "compoundTask" element
         */
        public CompoundTaskDocument.CompoundTask getCompoundTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CompoundTaskDocument.CompoundTask target = null;
                // Same first-match lookup for compoundTask, returning null when none exists.
                target = (CompoundTaskDocument.CompoundTask)get_store().find_element_user(COMPOUNDTASK$2, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "compoundTask" element
         */
        public boolean isSetCompoundTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(COMPOUNDTASK$2) != 0;
            }
        }
        
        /**
         * Sets the "compoundTask" element
         */
        public void setCompoundTask(CompoundTaskDocument.CompoundTask compoundTask)
        {
            // Setting a compoundTask leaves any task child in place, so a caller that wants only
            // one kind must unset the other.
            generatedSetterHelperImpl(compoundTask, COMPOUNDTASK$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "compoundTask" element
         */
        public CompoundTaskDocument.CompoundTask addNewCompoundTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CompoundTaskDocument.CompoundTask target = null;
                target = (CompoundTaskDocument.CompoundTask)get_store().add_element_user(COMPOUNDTASK$2);
                return target;
            }
        }
        
        /**
         * Unsets the "compoundTask" element
         */
        public void unsetCompoundTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first compoundTask only; a following one moves up to index 0.
                get_store().remove_element(COMPOUNDTASK$2, 0);
            }
        }
    }
}

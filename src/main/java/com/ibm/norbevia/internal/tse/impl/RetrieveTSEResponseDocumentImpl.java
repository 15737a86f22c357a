/*
 * Implements a document wrapper around one retrieveTSEResponse element, plus a nested
 * implementation of that element with two optional children, task and compoundTask. Every accessor
 * works on the object's XmlBeans store: it takes the store monitor, checks that the object is
 * still attached, and then finds, counts, adds or removes children by qualified name. Setters hand
 * off to the inherited singleton setter helper.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.RetrieveTSEResponseDocument;
import com.ibm.norbevia.internal.tse.TaskDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.values.XmlObjectBase;

public class RetrieveTSEResponseDocumentImpl extends XmlComplexContentImpl implements RetrieveTSEResponseDocument {
    private static final long serialVersionUID = 1L;

    /**
     * Receives from the type loader the schema type that decides which children this object
     * accepts; the base class keeps it.
     */
    public RetrieveTSEResponseDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * A child matches only when both its namespace and its local name equal this name, so changing
     * either part makes the accessors miss elements in parsed documents.
     */
    private static final QName RETRIEVETSERESPONSE$0 = new QName(
            "http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "retrieveTSEResponse");

    @Override
    public RetrieveTSEResponse getRetrieveTSEResponse() {
        // Locks the shared store monitor so that no concurrent writer can change the children
        // between the lookup and the return.
        synchronized (monitor()) {
            // Throws if this object has been detached from its document, instead of reading a
            // store that no longer owns it.
            check_orphaned();
            RetrieveTSEResponse target = null;
            // Index 0 picks the first matching child; when there is none the lookup yields null
            // and no element is created.
            target = (RetrieveTSEResponse) get_store().find_element_user(RETRIEVETSERESPONSE$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    @Override
    public void setRetrieveTSEResponse(RetrieveTSEResponse retrieveTSEResponse) {
        // With the singleton kind, the helper replaces the child at index 0, or adds one if there
        // is none, so repeated calls leave one element instead of appending.
        generatedSetterHelperImpl(retrieveTSEResponse, RETRIEVETSERESPONSE$0, 0,
                XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    @Override
    public RetrieveTSEResponse addNewRetrieveTSEResponse() {
        synchronized (monitor()) {
            check_orphaned();
            RetrieveTSEResponse target = null;
            // Appends after any existing child: if one was already present there are then two, and
            // the getter still returns the first.
            target = (RetrieveTSEResponse) get_store().add_element_user(RETRIEVETSERESPONSE$0);
            return target;
        }
    }
    
    
    
    /**
     * Each of the two children has its own find, count, set, add and remove group, keyed by its
     * own name, so one never affects the other.
     */
    public static class RetrieveTSEResponseImpl extends XmlComplexContentImpl implements RetrieveTSEResponseDocument.RetrieveTSEResponse
    {
        private static final long serialVersionUID = 1L;
        
        public RetrieveTSEResponseImpl(SchemaType sType)
        {
            super(sType);
        }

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
                // Counts matches instead of fetching one, so it returns true for one or several
                // task children and false for none.
                return get_store().count_elements(TASK$0) != 0;
            }
        }

        /**
         * Sets the "task" element
         */
        public void setTask(TaskDocument.Task task)
        {
            generatedSetterHelperImpl(task, TASK$0, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
                // Removes only the first task child; any further ones appended through addNewTask
                // remain.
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
            // Replaces or adds the compoundTask child and leaves any task child untouched.
            generatedSetterHelperImpl(compoundTask, COMPOUNDTASK$2, 0, XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
                // Removes the first compoundTask child only; task children are unaffected.
                get_store().remove_element(COMPOUNDTASK$2, 0);
            }
        }

        
    }
    
   
}

/*
 * Maps the childTasks element of the tse namespace onto typed XmlBeans objects. The outer class
 * handles the childTasks root element, and the nested ChildTasksImpl handles its optional
 * compoundTask and task children. Neither class keeps any data in fields. Each accessor locks
 * monitor(), calls check_orphaned() to confirm the object is still attached to its tree, and then
 * reads or edits the backing store by qualified name and position. Single-element setters pass the
 * work to generatedSetterHelperImpl, so the same find-or-create logic is reused.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.ChildTasksDocument;
import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.TaskDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * The constructor takes the schema type this view is bound to. All element content is read from
 * and written to the store returned by get_store().
 */
public class ChildTasksDocumentImpl extends XmlComplexContentImpl implements ChildTasksDocument {
    private static final long serialVersionUID = 1L;

    public ChildTasksDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Namespace and local name must match the schema exactly, or find and add calls address a
     * different element.
     */
    private static final QName CHILDTASKS$0 = new QName(
            "http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "childTasks");

    @Override
    public ChildTasks getChildTasks() {
        // Locking monitor() instead of this serializes access with every other object backed by
        // the same store.
        synchronized (monitor()) {
            check_orphaned();
            ChildTasks target = null;
            // Index 0 selects the first childTasks element. The store returns null when there is
            // none, so an empty document yields null rather than an exception.
            target = (ChildTasks) get_store().find_element_user(CHILDTASKS$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    @Override
    public void setChildTasks(ChildTasks childTasks) {
        // With the SINGLETON kind, the existing element at position 0 is reused if present and
        // created otherwise, and the given value is then set into it.
        generatedSetterHelperImpl(childTasks, CHILDTASKS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    @Override
    public ChildTasks addNewChildTasks() {
        synchronized (monitor()) {
            check_orphaned();
            ChildTasks target = null;
            // add_element_user appends after any existing childTasks element without checking for
            // one, so two calls give two elements, and getChildTasks still returns only the first.
            target = (ChildTasks) get_store().add_element_user(CHILDTASKS$0);
            return target;
        }
    }
    
    
    /**
     * Content of childTasks: at most one compoundTask and one task are addressed, each through
     * get, isSet, set, addNew and unset. Nothing here stops both from being present at once.
     */
    public static class ChildTasksImpl extends XmlComplexContentImpl implements ChildTasksDocument.ChildTasks 
    {
        private static final long serialVersionUID = 1L;
        
        public ChildTasksImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * The $0 and $2 suffixes belong only to the field names; lookups use just the namespace
         * and local name given to QName.
         */
        private static final QName COMPOUNDTASK$0 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "compoundTask");
        private static final QName TASK$2 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "task");


        /**
         * Gets the "compoundTask" element
         */
        public CompoundTaskDocument.CompoundTask getCompoundTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CompoundTaskDocument.CompoundTask target = null;
                target = (CompoundTaskDocument.CompoundTask)get_store().find_element_user(COMPOUNDTASK$0, 0);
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
                // Counts every compoundTask element, so true means one or more, not exactly one.
                return get_store().count_elements(COMPOUNDTASK$0) != 0;
            }
        }

        /**
         * Sets the "compoundTask" element
         */
        public void setCompoundTask(CompoundTaskDocument.CompoundTask compoundTask)
        {
            // Fills position 0, creating the element when isSetCompoundTask is false.
            generatedSetterHelperImpl(compoundTask, COMPOUNDTASK$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
                // Appends unconditionally, so calling this after setCompoundTask leaves two
                // compoundTask elements, of which the getter sees only the first.
                target = (CompoundTaskDocument.CompoundTask)get_store().add_element_user(COMPOUNDTASK$0);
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
                // Removes only position 0; if a second compoundTask exists, it moves up to index 0
                // and the getter then returns it.
                get_store().remove_element(COMPOUNDTASK$0, 0);
            }
        }

        /**
         * Gets the "task" element
         */
        public TaskDocument.Task getTask()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskDocument.Task target = null;
                // Uses the same first-match rule as getCompoundTask: null when no task child
                // exists.
                target = (TaskDocument.Task)get_store().find_element_user(TASK$2, 0);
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
                return get_store().count_elements(TASK$2) != 0;
            }
        }

        /**
         * Sets the "task" element
         */
        public void setTask(TaskDocument.Task task)
        {
            // Unlike the addNew methods, this never adds a second task; an existing one at
            // position 0 is overwritten.
            generatedSetterHelperImpl(task, TASK$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
                target = (TaskDocument.Task)get_store().add_element_user(TASK$2);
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
                // Removes position 0 only, mirroring unsetCompoundTask.
                get_store().remove_element(TASK$2, 0);
            }
        }

        
    }
    
    
}

/*
 * Gives typed Java access to a "taskGroup" XML element held in an XmlBeans store. The outer
 * document class holds the top-level taskGroup child. The nested TaskGroupImpl exposes that
 * element's repeated task children, typed as TaskDocument.Task, and its mode attribute, whose
 * value is an enumeration held by ModeImpl. No XML data lives in instance fields: each accessor
 * reaches the store from get_store() through a static QName key. Most accessors lock monitor() and
 * call check_orphaned() first.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.TaskDocument;
import com.ibm.norbevia.internal.tse.TaskGroupDocument;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * A document containing one "taskGroup" element.
 */
public class TaskGroupDocumentImpl extends XmlComplexContentImpl implements TaskGroupDocument
{
    private static final long serialVersionUID = 1L;
    
    public TaskGroupDocumentImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Same namespace as the task element, so the group and its task children are matched under one
     * namespace URI.
     */
    private static final javax.xml.namespace.QName TASKGROUP$0 = 
        new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "taskGroup");
    
    
    /**
     * Gets the "taskGroup" element
     */
    public TaskGroupDocument.TaskGroup getTaskGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            TaskGroupDocument.TaskGroup target = null;
            // Returns the first taskGroup child, or null when there is none, without throwing.
            target = (TaskGroupDocument.TaskGroup)get_store().find_element_user(TASKGROUP$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "taskGroup" element
     */
    public void setTaskGroup(TaskGroupDocument.TaskGroup taskGroup)
    {
        // Singleton mode, so the helper works on position 0, the element that getTaskGroup()
        // reads.
        generatedSetterHelperImpl(taskGroup, TASKGROUP$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "taskGroup" element
     */
    public TaskGroupDocument.TaskGroup addNewTaskGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            TaskGroupDocument.TaskGroup target = null;
            // Appends another taskGroup on each call; getTaskGroup() keeps returning the first.
            target = (TaskGroupDocument.TaskGroup)get_store().add_element_user(TASKGROUP$0);
            return target;
        }
    }
    /**
     * An XML taskGroup(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse).
     *
     * This is a complex type.
     */
    public static class TaskGroupImpl extends XmlComplexContentImpl implements TaskGroupDocument.TaskGroup
    {
        private static final long serialVersionUID = 1L;
        
        public TaskGroupImpl(org.apache.xmlbeans.SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Reuses the task element name, so a group's children are typed as TaskDocument.Task and
         * every Task accessor applies to them.
         */
        private static final javax.xml.namespace.QName TASK$0 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "task");
        /**
         * Unqualified key, matching a mode attribute with no namespace.
         */
        private static final javax.xml.namespace.QName MODE$2 = 
            new javax.xml.namespace.QName("", "mode");
        
        
        /**
         * Gets array of all "task" elements
         */
        public TaskDocument.Task[] getTaskArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                get_store().find_all_element_users(TASK$0, targetList);
                // The array is sized from the list, so with no task children it has length zero,
                // never null.
                TaskDocument.Task[] result = new TaskDocument.Task[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "task" element
         */
        public TaskDocument.Task getTaskArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskDocument.Task target = null;
                target = (TaskDocument.Task)get_store().find_element_user(TASK$0, i);
                // Positions start at 0. An index at or beyond sizeOfTaskArray() gets null from the
                // store and becomes IndexOutOfBoundsException; for example, i = 3 with three tasks
                // throws.
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "task" element
         */
        public int sizeOfTaskArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(TASK$0);
            }
        }
        
        /**
         * Sets array of all "task" element
         */
        public void setTaskArray(TaskDocument.Task[] taskArray)
        {
            check_orphaned();
            // Replaces the whole task sequence with the given array; only the orphan check runs
            // here before the helper.
            arraySetterHelper(taskArray, TASK$0);
        }
        
        /**
         * Sets ith "task" element
         */
        public void setTaskArray(int i, TaskDocument.Task task)
        {
            // Overwrites the task already at position i, so the count of tasks stays the same.
            generatedSetterHelperImpl(task, TASK$0, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "task" element
         */
        public TaskDocument.Task insertNewTask(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskDocument.Task target = null;
                // Tasks from position i on move up one place. Inserting at 0 among two tasks makes
                // the old first task index 1.
                target = (TaskDocument.Task)get_store().insert_element_user(TASK$0, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "task" element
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
         * Removes the ith "task" element
         */
        public void removeTask(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later tasks shift down after a removal, so removing by falling index keeps the
                // indexes still to be visited valid.
                get_store().remove_element(TASK$0, i);
            }
        }
        
        /**
         * Gets the "mode" attribute
         */
        public TaskGroupDocument.TaskGroup.Mode.Enum getMode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // With no mode attribute this returns null, so callers get no default value here.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MODE$2);
                if (target == null)
                {
                    return null;
                }
                // getEnumValue() maps the stored text to its enumeration constant, which is cast
                // to the Mode enum type.
                return (TaskGroupDocument.TaskGroup.Mode.Enum)target.getEnumValue();
            }
        }
        
        /**
         * Gets (as xml) the "mode" attribute
         */
        public TaskGroupDocument.TaskGroup.Mode xgetMode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskGroupDocument.TaskGroup.Mode target = null;
                // Returns the stored attribute as the Mode bean itself, or null when it is absent.
                target = (TaskGroupDocument.TaskGroup.Mode)get_store().find_attribute_user(MODE$2);
                return target;
            }
        }
        
        /**
         * Sets the "mode" attribute
         */
        public void setMode(TaskGroupDocument.TaskGroup.Mode.Enum mode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MODE$2);
                if (target == null)
                {
                    // The attribute is created on first set only, so later calls replace the value
                    // of the one mode attribute.
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(MODE$2);
                }
                // setEnumValue writes the given constant into the attribute.
                target.setEnumValue(mode);
            }
        }
        
        /**
         * Sets (as xml) the "mode" attribute
         */
        public void xsetMode(TaskGroupDocument.TaskGroup.Mode mode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskGroupDocument.TaskGroup.Mode target = null;
                target = (TaskGroupDocument.TaskGroup.Mode)get_store().find_attribute_user(MODE$2);
                if (target == null)
                {
                    target = (TaskGroupDocument.TaskGroup.Mode)get_store().add_attribute_user(MODE$2);
                }
                // Same find-or-create step, but the value comes from a Mode bean rather than an
                // enum constant.
                target.set(mode);
            }
        }
        /**
         * An XML mode(@).
         *
         * This is an atomic type that is a restriction of com.ibm.norbevia.internal.tse.TaskGroupDocument$TaskGroup$Mode.
         */
        public static class ModeImpl extends org.apache.xmlbeans.impl.values.JavaStringEnumerationHolderEx implements TaskGroupDocument.TaskGroup.Mode
        {
            private static final long serialVersionUID = 1L;
            
            /**
             * The public constructor fixes the base class's boolean flag to false; the protected
             * one lets a subclass pass its own value.
             */
            public ModeImpl(org.apache.xmlbeans.SchemaType sType)
            {
                super(sType, false);
            }
            
            protected ModeImpl(org.apache.xmlbeans.SchemaType sType, boolean b)
            {
                super(sType, b);
            }
        }
    }
}

/*
 * Gives typed Java access to a "task" XML element held in an XmlBeans store. The outer document
 * class owns the top-level task child. The nested TaskImpl maps that element's children and its id
 * and status attributes onto getters, setters and list operations. Neither class keeps XML data in
 * instance fields; the only fields are static keys. Each accessor finds its target in the store
 * from get_store() by a QName key, so a change made through one bean shows in any other bean over
 * the same XML. Most accessors take the monitor() lock and call check_orphaned() before touching
 * the store.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.ChildTasksDocument;
import com.ibm.norbevia.internal.tse.OnAfterRunDocument;
import com.ibm.norbevia.internal.tse.OnBeforeRunDocument;
import com.ibm.norbevia.internal.tse.OnEventDocument;
import com.ibm.norbevia.internal.tse.OnRunDocument;
import com.ibm.norbevia.internal.tse.TaskDocument;
import com.ibm.norbevia.internal.tse.WorkspaceDocument;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * A document containing one "task" element.
 */
public class TaskDocumentImpl extends XmlComplexContentImpl implements TaskDocument
{
    private static final long serialVersionUID = 1L;
    
    /**
     * XmlBeans builds instances with the schema type of this document, and the type is passed
     * unchanged to the base class.
     */
    public TaskDocumentImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Key for the top-level element; it carries the namespace, so an element named "task" in any
     * other namespace does not match.
     */
    private static final javax.xml.namespace.QName TASK$0 = 
        new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "task");
    
    
    /**
     * Gets the "task" element
     */
    public TaskDocument.Task getTask()
    {
        // Holding monitor() across the orphan check and the lookup keeps the store from changing
        // between those two steps.
        synchronized (monitor())
        {
            // check_orphaned() runs before any lookup so that a bean no longer attached to a live
            // store is stopped before it reads.
            check_orphaned();
            TaskDocument.Task target = null;
            // Index 0 asks for the first task child. When there is none the store gives null and
            // this method returns null rather than throwing, unlike the indexed getters in
            // TaskImpl.
            target = (TaskDocument.Task)get_store().find_element_user(TASK$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "task" element
     */
    public void setTask(TaskDocument.Task task)
    {
        // Singleton mode aims the helper at position 0, so it fills the one task slot instead of
        // treating it as an array item; locking is not done in this method.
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
            // Each call adds another task child, so calling it when one already exists leaves two,
            // and getTask() still returns only the first.
            target = (TaskDocument.Task)get_store().add_element_user(TASK$0);
            return target;
        }
    }
    /**
     * An XML task(@http://www.ibm.com/xmlns/prod/norbevia/internal/tse).
     *
     * This is a complex type.
     */
    public static class TaskImpl extends XmlComplexContentImpl implements TaskDocument.Task
    {
        private static final long serialVersionUID = 1L;
        
        public TaskImpl(org.apache.xmlbeans.SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Element keys share the namespace of the document's task element; a child with the right
         * local name but another namespace is not seen by any accessor here.
         */
        private static final javax.xml.namespace.QName ONBEFORERUN$0 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onBeforeRun");
        private static final javax.xml.namespace.QName ONRUN$2 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onRun");
        private static final javax.xml.namespace.QName ONAFTERRUN$4 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onAfterRun");
        private static final javax.xml.namespace.QName ONEVENT$6 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onEvent");
        private static final javax.xml.namespace.QName WORKSPACE$8 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "workspace");
        private static final javax.xml.namespace.QName CHILDTASKS$10 = 
            new javax.xml.namespace.QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "childTasks");
        /**
         * The two attribute keys use an empty namespace URI, so they match unqualified id and
         * status attributes rather than namespaced ones.
         */
        private static final javax.xml.namespace.QName ID$12 = 
            new javax.xml.namespace.QName("", "id");
        private static final javax.xml.namespace.QName STATUS$14 = 
            new javax.xml.namespace.QName("", "status");
        
        
        /**
         * Gets array of all "onBeforeRun" elements
         */
        public OnBeforeRunDocument.OnBeforeRun[] getOnBeforeRunArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Collects every onBeforeRun child into the list. With none, the result is a
                // zero-length array and never null.
                get_store().find_all_element_users(ONBEFORERUN$0, targetList);
                // The array is created here, so adding or removing elements later does not change
                // its length. Sizing it to the list lets toArray fill it in place, and that same
                // array is returned.
                OnBeforeRunDocument.OnBeforeRun[] result = new OnBeforeRunDocument.OnBeforeRun[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "onBeforeRun" element
         */
        public OnBeforeRunDocument.OnBeforeRun getOnBeforeRunArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnBeforeRunDocument.OnBeforeRun target = null;
                target = (OnBeforeRunDocument.OnBeforeRun)get_store().find_element_user(ONBEFORERUN$0, i);
                // A null from the store means no element at position i, and that is reported as
                // IndexOutOfBoundsException. For example, with two onBeforeRun children, i = 1
                // returns the second one and i = 2 throws.
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "onBeforeRun" element
         */
        public int sizeOfOnBeforeRunArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts only onBeforeRun children, not other element kinds, so the valid range
                // for the indexed calls is 0 to this count minus one.
                return get_store().count_elements(ONBEFORERUN$0);
            }
        }
        
        /**
         * Sets array of all "onBeforeRun" element
         */
        public void setOnBeforeRunArray(OnBeforeRunDocument.OnBeforeRun[] onBeforeRunArray)
        {
            // Only the orphan check runs here, with no lock. The helper then replaces the whole
            // onBeforeRun sequence with the entries of the given array.
            check_orphaned();
            arraySetterHelper(onBeforeRunArray, ONBEFORERUN$0);
        }
        
        /**
         * Sets ith "onBeforeRun" element
         */
        public void setOnBeforeRunArray(int i, OnBeforeRunDocument.OnBeforeRun onBeforeRun)
        {
            // Array-item mode writes into the element already at position i, so i must be below
            // sizeOfOnBeforeRunArray().
            generatedSetterHelperImpl(onBeforeRun, ONBEFORERUN$0, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onBeforeRun" element
         */
        public OnBeforeRunDocument.OnBeforeRun insertNewOnBeforeRun(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnBeforeRunDocument.OnBeforeRun target = null;
                // The new empty element takes position i and the elements from i on move up one
                // place. Inserting at 1 among three children puts the old second element at index
                // 2.
                target = (OnBeforeRunDocument.OnBeforeRun)get_store().insert_element_user(ONBEFORERUN$0, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onBeforeRun" element
         */
        public OnBeforeRunDocument.OnBeforeRun addNewOnBeforeRun()
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnBeforeRunDocument.OnBeforeRun target = null;
                // Needs no index, unlike insertNewOnBeforeRun; the new element goes after the
                // existing onBeforeRun children.
                target = (OnBeforeRunDocument.OnBeforeRun)get_store().add_element_user(ONBEFORERUN$0);
                return target;
            }
        }
        
        /**
         * Removes the ith "onBeforeRun" element
         */
        public void removeOnBeforeRun(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later onBeforeRun children move down one place after a removal. A loop that
                // removes by rising index therefore skips elements, while going from the highest
                // index down does not.
                get_store().remove_element(ONBEFORERUN$0, i);
            }
        }
        
        /**
         * Gets the "onRun" element
         */
        public OnRunDocument.OnRun getOnRun()
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnRunDocument.OnRun target = null;
                // onRun is read as a single child: only position 0 is looked up, and absence gives
                // null.
                target = (OnRunDocument.OnRun)get_store().find_element_user(ONRUN$2, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * Sets the "onRun" element
         */
        public void setOnRun(OnRunDocument.OnRun onRun)
        {
            // Singleton mode again, so this targets position 0 rather than an indexed item.
            generatedSetterHelperImpl(onRun, ONRUN$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "onRun" element
         */
        public OnRunDocument.OnRun addNewOnRun()
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnRunDocument.OnRun target = null;
                // Appends another onRun even when one exists; getOnRun() keeps returning the
                // first.
                target = (OnRunDocument.OnRun)get_store().add_element_user(ONRUN$2);
                return target;
            }
        }
        
        /**
         * Gets array of all "onAfterRun" elements
         */
        public OnAfterRunDocument.OnAfterRun[] getOnAfterRunArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Keyed by the onAfterRun name, so this list is counted and indexed apart from the
                // onBeforeRun list, even though both use the same pattern.
                get_store().find_all_element_users(ONAFTERRUN$4, targetList);
                // With no onAfterRun children, targetList is empty and the returned array has
                // length zero.
                OnAfterRunDocument.OnAfterRun[] result = new OnAfterRunDocument.OnAfterRun[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "onAfterRun" element
         */
        public OnAfterRunDocument.OnAfterRun getOnAfterRunArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnAfterRunDocument.OnAfterRun target = null;
                // Positions count only onAfterRun children. With three of them, i = 3 returns null
                // from the store and so throws.
                target = (OnAfterRunDocument.OnAfterRun)get_store().find_element_user(ONAFTERRUN$4, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "onAfterRun" element
         */
        public int sizeOfOnAfterRunArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(ONAFTERRUN$4);
            }
        }
        
        /**
         * Sets array of all "onAfterRun" element
         */
        public void setOnAfterRunArray(OnAfterRunDocument.OnAfterRun[] onAfterRunArray)
        {
            // The whole-array setter checks orphaning without taking monitor(), unlike the
            // getters.
            check_orphaned();
            arraySetterHelper(onAfterRunArray, ONAFTERRUN$4);
        }
        
        /**
         * Sets ith "onAfterRun" element
         */
        public void setOnAfterRunArray(int i, OnAfterRunDocument.OnAfterRun onAfterRun)
        {
            // Position i must already hold an onAfterRun element, so grow the list first with
            // addNewOnAfterRun or insertNewOnAfterRun.
            generatedSetterHelperImpl(onAfterRun, ONAFTERRUN$4, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onAfterRun" element
         */
        public OnAfterRunDocument.OnAfterRun insertNewOnAfterRun(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnAfterRunDocument.OnAfterRun target = null;
                // Inserts at position i and moves later onAfterRun children up one place;
                // inserting at sizeOfOnAfterRunArray() places the new element after the existing
                // ones.
                target = (OnAfterRunDocument.OnAfterRun)get_store().insert_element_user(ONAFTERRUN$4, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onAfterRun" element
         */
        public OnAfterRunDocument.OnAfterRun addNewOnAfterRun()
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnAfterRunDocument.OnAfterRun target = null;
                target = (OnAfterRunDocument.OnAfterRun)get_store().add_element_user(ONAFTERRUN$4);
                return target;
            }
        }
        
        /**
         * Removes the ith "onAfterRun" element
         */
        public void removeOnAfterRun(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Indexes of the onAfterRun children after position i drop by one once this
                // returns.
                get_store().remove_element(ONAFTERRUN$4, i);
            }
        }
        
        /**
         * Gets array of all "onEvent" elements
         */
        public OnEventDocument.OnEvent[] getOnEventArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // onEvent children are gathered the same way; the result is empty, never null,
                // when there are none.
                get_store().find_all_element_users(ONEVENT$6, targetList);
                OnEventDocument.OnEvent[] result = new OnEventDocument.OnEvent[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "onEvent" element
         */
        public OnEventDocument.OnEvent getOnEventArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnEventDocument.OnEvent target = null;
                // Out-of-range positions become IndexOutOfBoundsException here rather than a null
                // return.
                target = (OnEventDocument.OnEvent)get_store().find_element_user(ONEVENT$6, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "onEvent" element
         */
        public int sizeOfOnEventArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(ONEVENT$6);
            }
        }
        
        /**
         * Sets array of all "onEvent" element
         */
        public void setOnEventArray(OnEventDocument.OnEvent[] onEventArray)
        {
            // Replaces the whole onEvent sequence with the given entries, after an orphan check
            // made without the lock.
            check_orphaned();
            arraySetterHelper(onEventArray, ONEVENT$6);
        }
        
        /**
         * Sets ith "onEvent" element
         */
        public void setOnEventArray(int i, OnEventDocument.OnEvent onEvent)
        {
            // Rewrites the onEvent element at position i in place, so the count of onEvent
            // children does not change.
            generatedSetterHelperImpl(onEvent, ONEVENT$6, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onEvent" element
         */
        public OnEventDocument.OnEvent insertNewOnEvent(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnEventDocument.OnEvent target = null;
                // The new element is empty; fill it through the returned bean, which is the one
                // now held in the store.
                target = (OnEventDocument.OnEvent)get_store().insert_element_user(ONEVENT$6, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onEvent" element
         */
        public OnEventDocument.OnEvent addNewOnEvent()
        {
            synchronized (monitor())
            {
                check_orphaned();
                OnEventDocument.OnEvent target = null;
                target = (OnEventDocument.OnEvent)get_store().add_element_user(ONEVENT$6);
                return target;
            }
        }
        
        /**
         * Removes the ith "onEvent" element
         */
        public void removeOnEvent(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removing shifts the later onEvent children down, so an index saved before the
                // call may point at a different element afterwards.
                get_store().remove_element(ONEVENT$6, i);
            }
        }
        
        /**
         * Gets the "workspace" element
         */
        public WorkspaceDocument.Workspace getWorkspace()
        {
            synchronized (monitor())
            {
                check_orphaned();
                WorkspaceDocument.Workspace target = null;
                // workspace is optional. This getter returns null when it is absent, and
                // isSetWorkspace() tests presence without fetching the element.
                target = (WorkspaceDocument.Workspace)get_store().find_element_user(WORKSPACE$8, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "workspace" element
         */
        public boolean isSetWorkspace()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence is judged by count, so this is true when one or more workspace children
                // exist.
                return get_store().count_elements(WORKSPACE$8) != 0;
            }
        }
        
        /**
         * Sets the "workspace" element
         */
        public void setWorkspace(WorkspaceDocument.Workspace workspace)
        {
            // Singleton mode targets position 0, the only workspace the getter reads.
            generatedSetterHelperImpl(workspace, WORKSPACE$8, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "workspace" element
         */
        public WorkspaceDocument.Workspace addNewWorkspace()
        {
            synchronized (monitor())
            {
                check_orphaned();
                WorkspaceDocument.Workspace target = null;
                // Calling this while a workspace already exists leaves two children, and
                // unsetWorkspace() then removes only the first.
                target = (WorkspaceDocument.Workspace)get_store().add_element_user(WORKSPACE$8);
                return target;
            }
        }
        
        /**
         * Unsets the "workspace" element
         */
        public void unsetWorkspace()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes position 0 only and makes no presence check of its own; use
                // isSetWorkspace() first where absence is possible.
                get_store().remove_element(WORKSPACE$8, 0);
            }
        }
        
        /**
         * Gets the "childTasks" element
         */
        public ChildTasksDocument.ChildTasks getChildTasks()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChildTasksDocument.ChildTasks target = null;
                // childTasks is a single optional container read at position 0; null means no
                // childTasks child.
                target = (ChildTasksDocument.ChildTasks)get_store().find_element_user(CHILDTASKS$10, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "childTasks" element
         */
        public boolean isSetChildTasks()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when at least one childTasks child exists, the same count test used for
                // workspace.
                return get_store().count_elements(CHILDTASKS$10) != 0;
            }
        }
        
        /**
         * Sets the "childTasks" element
         */
        public void setChildTasks(ChildTasksDocument.ChildTasks childTasks)
        {
            // Fills position 0 only, the childTasks element that getChildTasks() returns.
            generatedSetterHelperImpl(childTasks, CHILDTASKS$10, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "childTasks" element
         */
        public ChildTasksDocument.ChildTasks addNewChildTasks()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ChildTasksDocument.ChildTasks target = null;
                // Appends a new empty childTasks element; when one already exists, the getter
                // keeps returning the earlier one.
                target = (ChildTasksDocument.ChildTasks)get_store().add_element_user(CHILDTASKS$10);
                return target;
            }
        }
        
        /**
         * Unsets the "childTasks" element
         */
        public void unsetChildTasks()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first childTasks child; any later one would then move to position 0.
                get_store().remove_element(CHILDTASKS$10, 0);
            }
        }
        
        /**
         * Gets the "id" attribute
         */
        public java.lang.String getId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Attributes are found by name alone. With no id attribute the getter returns null
                // rather than an empty string.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ID$12);
                if (target == null)
                {
                    return null;
                }
                // getStringValue() gives the attribute's text as a Java String, without the
                // XmlString wrapper that xgetId() keeps.
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "id" attribute
         */
        public org.apache.xmlbeans.XmlString xgetId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                // The result of the cast is returned as is, so a missing id comes back as null,
                // the same as in getId().
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ID$12);
                return target;
            }
        }
        
        /**
         * Sets the "id" attribute
         */
        public void setId(java.lang.String id)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ID$12);
                if (target == null)
                {
                    // Find-or-create: the attribute is added only on the first set, so repeated
                    // calls rewrite one id attribute instead of adding more.
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(ID$12);
                }
                target.setStringValue(id);
            }
        }
        
        /**
         * Sets (as xml) the "id" attribute
         */
        public void xsetId(org.apache.xmlbeans.XmlString id)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ID$12);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(ID$12);
                }
                // The XmlString held by the store receives the value through set(), after the same
                // find-or-create step as setId().
                target.set(id);
            }
        }
        
        /**
         * Gets the "status" attribute
         */
        public java.lang.String getStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Unlike id, status also has isSet and unset methods; this getter still reports
                // absence as null.
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STATUS$14);
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "status" attribute
         */
        public org.apache.xmlbeans.XmlString xgetStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                // Gives the stored attribute bean, or null when status is absent.
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STATUS$14);
                return target;
            }
        }
        
        /**
         * True if has "status" attribute
         */
        public boolean isSetStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence is tested by a non-null attribute lookup rather than a count, since an
                // XML element carries at most one attribute of a given name.
                return get_store().find_attribute_user(STATUS$14) != null;
            }
        }
        
        /**
         * Sets the "status" attribute
         */
        public void setStatus(java.lang.String status)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STATUS$14);
                if (target == null)
                {
                    // The attribute is created only when the lookup found none, so each element
                    // keeps a single status attribute.
                    target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(STATUS$14);
                }
                target.setStringValue(status);
            }
        }
        
        /**
         * Sets (as xml) the "status" attribute
         */
        public void xsetStatus(org.apache.xmlbeans.XmlString status)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STATUS$14);
                if (target == null)
                {
                    // Creates the attribute on first use, so xsetStatus also works on an element
                    // that had no status.
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(STATUS$14);
                }
                target.set(status);
            }
        }
        
        /**
         * Unsets the "status" attribute
         */
        public void unsetStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Afterwards getStatus() and xgetStatus() return null and isSetStatus() returns
                // false.
                get_store().remove_attribute(STATUS$14);
            }
        }
    }
}

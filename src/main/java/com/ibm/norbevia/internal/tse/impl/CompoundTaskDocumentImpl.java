/*
 * Gives typed XmlBeans access to the compoundTask element of the tse namespace and to the ordered
 * list of taskGroup children inside it. The outer class manages a single compoundTask root. The
 * nested CompoundTaskImpl treats taskGroup as a zero-based array that can be read, counted,
 * replaced, inserted into, appended to and shrunk. Almost every method locks monitor() and calls
 * check_orphaned() before touching the store, and all positions refer to the document order of the
 * taskGroup elements.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.TaskGroupDocument;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one compoundTask element.
 */
public class CompoundTaskDocumentImpl extends XmlComplexContentImpl implements CompoundTaskDocument {
    private static final long serialVersionUID = 1L;

    public CompoundTaskDocumentImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Qualified name of the root element; the namespace must match the schema for the store
     * lookups to succeed.
     */
    private static final QName COMPOUNDTASK$0 = new QName(
            "http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "compoundTask");

    @Override
    public CompoundTask getCompoundTask() {
        synchronized (monitor()) {
            check_orphaned();
            CompoundTask target = null;
            // Returns the first compoundTask, or null when the document has none.
            target = (CompoundTask) get_store().find_element_user(COMPOUNDTASK$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    @Override
    public void setCompoundTask(CompoundTask compoundTask) {
        // SINGLETON kind: reuses the element at position 0, or creates it when absent, then sets
        // the value into it.
        generatedSetterHelperImpl(compoundTask, COMPOUNDTASK$0, 0,
                org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }

    @Override
    public CompoundTask addNewCompoundTask() {
        synchronized (monitor()) {
            check_orphaned();
            CompoundTask target = null;
            // Appends a new empty root without removing any existing one.
            target = (CompoundTask) get_store().add_element_user(COMPOUNDTASK$0);
            return target;
        }
    }
    
    
    /**
     * Holds a repeating taskGroup sequence that is addressed by index; there are no fields apart
     * from the element name.
     */
    public static class CompoundTaskImpl extends XmlComplexContentImpl implements CompoundTaskDocument.CompoundTask
    {
        private static final long serialVersionUID = 1L;
        
        public CompoundTaskImpl(SchemaType sType)
        {
            super(sType);
        }

        private static final QName TASKGROUP$0 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "taskGroup");

        /**
         * Gets array of all "taskGroup" elements
         */
        public TaskGroupDocument.TaskGroup[] getTaskGroupArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                List targetList = new ArrayList();
                // find_all_element_users fills the list in document order. Copying it into a new
                // array means that resizing or reassigning array slots leaves the document
                // unchanged.
                get_store().find_all_element_users(TASKGROUP$0, targetList);
                TaskGroupDocument.TaskGroup[] result = new TaskGroupDocument.TaskGroup[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "taskGroup" element
         */
        public TaskGroupDocument.TaskGroup getTaskGroupArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskGroupDocument.TaskGroup target = null;
                // The store returns null for a position past the end, and this is turned into
                // IndexOutOfBoundsException. For example, with two taskGroups, i = 2 throws.
                target = (TaskGroupDocument.TaskGroup)get_store().find_element_user(TASKGROUP$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "taskGroup" element
         */
        public int sizeOfTaskGroupArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts elements; valid indexes for the other methods run from 0 to this value
                // minus one.
                return get_store().count_elements(TASKGROUP$0);
            }
        }

        /**
         * Sets array of all "taskGroup" element  WARNING: This method is not atomicaly synchronized.
         */
        public void setTaskGroupArray(TaskGroupDocument.TaskGroup[] taskGroupArray)
        {
            check_orphaned();
            // arraySetterHelper makes the number of taskGroup elements equal to the array length
            // and fills them in array order.
            arraySetterHelper(taskGroupArray, TASKGROUP$0);
        }

        /**
         * Sets ith "taskGroup" element
         */
        public void setTaskGroupArray(int i, TaskGroupDocument.TaskGroup taskGroup)
        {
            // ARRAYITEM kind targets the element already at position i instead of creating one, so
            // i must lie within the current size.
            generatedSetterHelperImpl(taskGroup, TASKGROUP$0, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "taskGroup" element
         */
        public TaskGroupDocument.TaskGroup insertNewTaskGroup(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskGroupDocument.TaskGroup target = null;
                // The new element takes position i and the old ith element moves up. For example,
                // with groups at 0 and 1, insertNewTaskGroup(1) puts the new group at 1 and the
                // old group 1 at 2.
                target = (TaskGroupDocument.TaskGroup)get_store().insert_element_user(TASKGROUP$0, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "taskGroup" element
         */
        public TaskGroupDocument.TaskGroup addNewTaskGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TaskGroupDocument.TaskGroup target = null;
                // After appending, the new group sits at index sizeOfTaskGroupArray() - 1.
                target = (TaskGroupDocument.TaskGroup)get_store().add_element_user(TASKGROUP$0);
                return target;
            }
        }

        /**
         * Removes the ith "taskGroup" element
         */
        public void removeTaskGroup(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Every later taskGroup shifts down by one index, so removing inside a forward
                // loop skips elements.
                get_store().remove_element(TASKGROUP$0, i);
            }
        }

        
    }
}

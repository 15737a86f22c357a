package com.ibm.norbevia.internal.tse;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Document wrapper around a single "task" root element. getTask, setTask and addNewTask all
 * address that one root, and the schema content lives in the nested Task type.
 */
public interface TaskDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when this interface is first initialized, through its own class loader. The
     * type-system name and handle must match the compiled schema resources packaged with it,
     * because every factory and parse method below passes this field.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(TaskDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("taskd993doctype");
    
    /**
     * Gets the "task" element
     */
    TaskDocument.Task getTask();
    
    /**
     * Sets the "task" element
     */
    void setTask(TaskDocument.Task task);
    
    /**
     * Appends and returns a new empty "task" element
     */
    TaskDocument.Task addNewTask();
    
    /**
     * An XML task element.
     *
     * This is a complex type.
     */
    public interface Task extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Rules for Task, as declared below. onRun is a single element with no isSet or unset, so
         * it cannot be removed through this interface. onBeforeRun, onAfterRun and onEvent repeat
         * and are indexed from 0. get, set and remove take i from 0 to size minus 1, while
         * insertNew takes i from 0 to size. For example, with 3 onEvent elements,
         * insertNewOnEvent(3) lands in the same place as addNewOnEvent. workspace, childTasks and
         * status are optional and have isSet and unset pairs. id has neither, so it can be
         * overwritten but not removed.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(Task.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("task9ed2elemtype");
        
        /**
         * Gets array of all "onBeforeRun" elements
         */
        OnBeforeRunDocument.OnBeforeRun[] getOnBeforeRunArray();
        
        /**
         * Gets ith "onBeforeRun" element
         */
        OnBeforeRunDocument.OnBeforeRun getOnBeforeRunArray(int i);
        
        /**
         * Returns number of "onBeforeRun" element
         */
        int sizeOfOnBeforeRunArray();
        
        /**
         * Sets array of all "onBeforeRun" element
         */
        void setOnBeforeRunArray(OnBeforeRunDocument.OnBeforeRun[] onBeforeRunArray);
        
        /**
         * Sets ith "onBeforeRun" element
         */
        void setOnBeforeRunArray(int i, OnBeforeRunDocument.OnBeforeRun onBeforeRun);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onBeforeRun" element
         */
        OnBeforeRunDocument.OnBeforeRun insertNewOnBeforeRun(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onBeforeRun" element
         */
        OnBeforeRunDocument.OnBeforeRun addNewOnBeforeRun();
        
        /**
         * Removes the ith "onBeforeRun" element
         */
        void removeOnBeforeRun(int i);
        
        /**
         * Gets the "onRun" element
         */
        OnRunDocument.OnRun getOnRun();
        
        /**
         * Sets the "onRun" element
         */
        void setOnRun(OnRunDocument.OnRun onRun);
        
        /**
         * Appends and returns a new empty "onRun" element
         */
        OnRunDocument.OnRun addNewOnRun();
        
        /**
         * Gets array of all "onAfterRun" elements
         */
        OnAfterRunDocument.OnAfterRun[] getOnAfterRunArray();
        
        /**
         * Gets ith "onAfterRun" element
         */
        OnAfterRunDocument.OnAfterRun getOnAfterRunArray(int i);
        
        /**
         * Returns number of "onAfterRun" element
         */
        int sizeOfOnAfterRunArray();
        
        /**
         * Sets array of all "onAfterRun" element
         */
        void setOnAfterRunArray(OnAfterRunDocument.OnAfterRun[] onAfterRunArray);
        
        /**
         * Sets ith "onAfterRun" element
         */
        void setOnAfterRunArray(int i, OnAfterRunDocument.OnAfterRun onAfterRun);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onAfterRun" element
         */
        OnAfterRunDocument.OnAfterRun insertNewOnAfterRun(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onAfterRun" element
         */
        OnAfterRunDocument.OnAfterRun addNewOnAfterRun();
        
        /**
         * Removes the ith "onAfterRun" element
         */
        void removeOnAfterRun(int i);
        
        /**
         * Gets array of all "onEvent" elements
         */
        OnEventDocument.OnEvent[] getOnEventArray();
        
        /**
         * Gets ith "onEvent" element
         */
        OnEventDocument.OnEvent getOnEventArray(int i);
        
        /**
         * Returns number of "onEvent" element
         */
        int sizeOfOnEventArray();
        
        /**
         * Sets array of all "onEvent" element
         */
        void setOnEventArray(OnEventDocument.OnEvent[] onEventArray);
        
        /**
         * Sets ith "onEvent" element
         */
        void setOnEventArray(int i, OnEventDocument.OnEvent onEvent);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "onEvent" element
         */
        OnEventDocument.OnEvent insertNewOnEvent(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "onEvent" element
         */
        OnEventDocument.OnEvent addNewOnEvent();
        
        /**
         * Removes the ith "onEvent" element
         */
        void removeOnEvent(int i);
        
        /**
         * Gets the "workspace" element
         */
        WorkspaceDocument.Workspace getWorkspace();
        
        /**
         * True if has "workspace" element
         */
        boolean isSetWorkspace();
        
        /**
         * Sets the "workspace" element
         */
        void setWorkspace(WorkspaceDocument.Workspace workspace);
        
        /**
         * Appends and returns a new empty "workspace" element
         */
        WorkspaceDocument.Workspace addNewWorkspace();
        
        /**
         * Unsets the "workspace" element
         */
        void unsetWorkspace();
        
        /**
         * Gets the "childTasks" element
         */
        ChildTasksDocument.ChildTasks getChildTasks();
        
        /**
         * True if has "childTasks" element
         */
        boolean isSetChildTasks();
        
        /**
         * Sets the "childTasks" element
         */
        void setChildTasks(ChildTasksDocument.ChildTasks childTasks);
        
        /**
         * Appends and returns a new empty "childTasks" element
         */
        ChildTasksDocument.ChildTasks addNewChildTasks();
        
        /**
         * Unsets the "childTasks" element
         */
        void unsetChildTasks();
        
        /**
         * Gets the "id" attribute
         */
        java.lang.String getId();
        
        /**
         * Gets (as xml) the "id" attribute
         */
        org.apache.xmlbeans.XmlString xgetId();
        
        /**
         * Sets the "id" attribute
         */
        void setId(java.lang.String id);
        
        /**
         * Sets (as xml) the "id" attribute
         */
        void xsetId(org.apache.xmlbeans.XmlString id);
        
        /**
         * Gets the "status" attribute
         */
        java.lang.String getStatus();
        
        /**
         * Gets (as xml) the "status" attribute
         */
        org.apache.xmlbeans.XmlString xgetStatus();
        
        /**
         * True if has "status" attribute
         */
        boolean isSetStatus();
        
        /**
         * Sets the "status" attribute
         */
        void setStatus(java.lang.String status);
        
        /**
         * Sets (as xml) the "status" attribute
         */
        void xsetStatus(org.apache.xmlbeans.XmlString status);
        
        /**
         * Unsets the "status" attribute
         */
        void unsetStatus();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            public static TaskDocument.Task newInstance() {
              // The instance comes from the thread's context type loader, not from the class
              // loader used to resolve type. The explicit type argument fixes what is created, and
              // null options means library defaults.
              return (TaskDocument.Task) XmlBeans.getContextTypeLoader().newInstance( TaskDocument.Task.type, null );
            }
            
            public static TaskDocument.Task newInstance(XmlOptions options) {
              // Same as the overload above, with caller options. Passing null here behaves like
              // the no-argument form.
              return (TaskDocument.Task) XmlBeans.getContextTypeLoader().newInstance( TaskDocument.Task.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        public static TaskDocument newInstance() {
          // The new document has no task element yet. Call addNewTask or setTask before working
          // with task fields, since getTask has no element to return until then.
          return (TaskDocument) XmlBeans.getContextTypeLoader().newInstance( TaskDocument.type, null );
        }
        
        public static TaskDocument newInstance(XmlOptions options) {
          return (TaskDocument) XmlBeans.getContextTypeLoader().newInstance( TaskDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static TaskDocument parse(java.lang.String xmlAsString) throws XmlException {
          // The text is read as TaskDocument.type, so the cast holds. Malformed XML is reported as
          // XmlException.
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, TaskDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static TaskDocument parse(java.io.File file) throws XmlException, IOException {
          // The File, URL, InputStream and Reader forms can also fail with IOException while the
          // source is read, separately from XmlException for bad content.
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( file, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( file, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(java.net.URL u) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( u, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( u, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( is, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( is, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( r, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( r, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( sr, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( sr, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( node, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( node, TaskDocument.type, options );
        }
        
        public static TaskDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // These overloads take the library's own streaming interface, which adds
          // XMLStreamException to the possible failures.
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( xis, TaskDocument.type, null );
        }
        
        public static TaskDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (TaskDocument) XmlBeans.getContextTypeLoader().parse( xis, TaskDocument.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream whose events are checked against TaskDocument.type as they are read,
          // instead of building a document.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, TaskDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, TaskDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

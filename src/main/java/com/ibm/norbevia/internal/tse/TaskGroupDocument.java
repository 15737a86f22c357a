package com.ibm.norbevia.internal.tse;

import java.io.IOException;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Document wrapper for a single "taskGroup" root. Its children are TaskDocument.Task values, so
 * this file and TaskDocument must resolve against the same type system.
 */
public interface TaskGroupDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Same lookup as in TaskDocument, under the same type-system name. The task, taskGroup and
     * workspace types all come from one compiled schema set and must be packaged together.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        XmlBeans.typeSystemForClassLoader(TaskGroupDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("taskgroupb036doctype");
    
    /**
     * Gets the "taskGroup" element
     */
    TaskGroupDocument.TaskGroup getTaskGroup();
    
    /**
     * Sets the "taskGroup" element
     */
    void setTaskGroup(TaskGroupDocument.TaskGroup taskGroup);
    
    /**
     * Appends and returns a new empty "taskGroup" element
     */
    TaskGroupDocument.TaskGroup addNewTaskGroup();
    
    /**
     * An XML taskGroup element.
     *
     * This is a complex type.
     */
    public interface TaskGroup extends org.apache.xmlbeans.XmlObject
    {
        /**
         * task elements are indexed from 0. getTaskArray(i), setTaskArray(i, ...) and removeTask
         * take i from 0 to size minus 1, while insertNewTask takes i from 0 to size. mode has no
         * isSet or unset, so it can be read and overwritten but never removed through this
         * interface.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            XmlBeans.typeSystemForClassLoader(TaskGroup.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("taskgroup1e9celemtype");
        
        /**
         * Gets array of all "task" elements
         */
        TaskDocument.Task[] getTaskArray();
        
        /**
         * Gets ith "task" element
         */
        TaskDocument.Task getTaskArray(int i);
        
        /**
         * Returns number of "task" element
         */
        int sizeOfTaskArray();
        
        /**
         * Sets array of all "task" element
         */
        void setTaskArray(TaskDocument.Task[] taskArray);
        
        /**
         * Sets ith "task" element
         */
        void setTaskArray(int i, TaskDocument.Task task);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "task" element
         */
        TaskDocument.Task insertNewTask(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "task" element
         */
        TaskDocument.Task addNewTask();
        
        /**
         * Removes the ith "task" element
         */
        void removeTask(int i);
        
        /**
         * Gets the "mode" attribute
         */
        com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode.Enum getMode();
        
        /**
         * Gets (as xml) the "mode" attribute
         */
        com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode xgetMode();
        
        /**
         * Sets the "mode" attribute
         */
        void setMode(com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode.Enum mode);
        
        /**
         * Sets (as xml) the "mode" attribute
         */
        void xsetMode(com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode mode);
        
        /**
         * An XML mode attribute.
         *
         * This is an atomic type that is a restriction of xs:string.
         */
        public interface Mode extends org.apache.xmlbeans.XmlString
        {
            public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
                XmlBeans.typeSystemForClassLoader(Mode.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sABBF0000DAFC468CB515AC498542DC1B").resolveHandle("modecddfattrtype");
            
            /**
             * enumValue returns the attribute as one of the table entries below, and set writes
             * one of them back.
             */
            org.apache.xmlbeans.StringEnumAbstractBase enumValue();
            void set(org.apache.xmlbeans.StringEnumAbstractBase e);
            
            /**
             * Each constant is looked up by its exact string in the table below. The call to
             * forString initializes Enum, so the table is built before the lookup. If the spelling
             * here and in the table drift apart, the constant is null and no error is raised.
             */
            static final Enum PARALLEL = Enum.forString("parallel");
            static final Enum SERIAL = Enum.forString("serial");
            
            /**
             * These mirror Enum's int codes so switch statements can use Mode.INT_PARALLEL and
             * Mode.INT_SERIAL. Both sets must stay equal to the ints stored in the table.
             */
            static final int INT_PARALLEL = Enum.INT_PARALLEL;
            static final int INT_SERIAL = Enum.INT_SERIAL;
            
            /**
             * Enumeration value class for com.ibm.norbevia.internal.tse.TaskGroupDocument$TaskGroup$Mode.
             * These enum values can be used as follows:
             * <pre>
             * enum.toString(); // returns the string value of the enum
             * enum.intValue(); // returns an int value, useful for switches
             * // e.g., case Enum.INT_PARALLEL
             * Enum.forString(s); // returns the enum value for a string
             * Enum.forInt(i); // returns the enum value for an int
             * </pre>
             * Enumeration objects are immutable singleton objects that
             * can be compared using == object equality. They have no
             * public constructor. See the constant declarations
             * within this class for all the values.
             */
            public static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase
            {
                /**
                 * Returns the enum value for a string, or null if none.
                 */
                public static Enum forString(java.lang.String s)
                    { return (Enum)table.forString(s); }
                /**
                 * Returns the enum value corresponding to an int, or null if none.
                 */
                public static Enum forInt(int i)
                    { return (Enum)table.forInt(i); }
                
                private Enum(java.lang.String s, int i)
                    { super(s, i); }
                
                /**
                 * Codes start at 1 and must be unique, because forInt, intValue and readResolve
                 * all key on them.
                 */
                static final int INT_PARALLEL = 1;
                static final int INT_SERIAL = 2;
                
                /**
                 * This table holds the only values forString and forInt can return; anything else
                 * yields null. A new mode needs an entry here plus matching Enum and INT_
                 * constants in Mode.
                 */
                public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
                    new org.apache.xmlbeans.StringEnumAbstractBase.Table
                (
                    new Enum[]
                    {
                        new Enum("parallel", INT_PARALLEL),
                        new Enum("serial", INT_SERIAL),
                    }
                );
                /**
                 * Keeping this at 1 lets values serialized earlier still be read. Changing it
                 * makes them fail to deserialize.
                 */
                private static final long serialVersionUID = 1L;
                /**
                 * Deserialization would otherwise create a second object and break == comparison.
                 * This method swaps it for the table singleton with the same int, so 2 comes back
                 * as SERIAL. An int missing from the table resolves to null.
                 */
                private java.lang.Object readResolve() { return forInt(intValue()); } 
            }
            
            /**
             * A factory class with static methods for creating instances
             * of this type.
             */
            public static final class Factory
            {
                public static com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode newValue(java.lang.Object obj) {
                  // Builds the value through the schema type itself rather than the context type
                  // loader. obj is converted to Mode as the library defines.
                  return (com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode) type.newValue( obj ); }
                
                public static com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode newInstance() {
                  return (com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode) XmlBeans.getContextTypeLoader().newInstance( com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode.type, null ); }
                
                public static com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode newInstance(XmlOptions options) {
                  return (com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode) XmlBeans.getContextTypeLoader().newInstance( com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup.Mode.type, options ); }
                
                private Factory() { } // No instance of this class allowed
            }
        }
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            public static TaskGroupDocument.TaskGroup newInstance() {
              // The instance comes from the context type loader, with the type fixed by the
              // argument. null options means library defaults.
              return (TaskGroupDocument.TaskGroup) XmlBeans.getContextTypeLoader().newInstance( TaskGroupDocument.TaskGroup.type, null );
            }
            
            public static TaskGroupDocument.TaskGroup newInstance(XmlOptions options) {
              return (TaskGroupDocument.TaskGroup) XmlBeans.getContextTypeLoader().newInstance( TaskGroupDocument.TaskGroup.type, options );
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
        public static TaskGroupDocument newInstance() {
          // The new document has no taskGroup element yet. Add one with addNewTaskGroup or
          // setTaskGroup before adding tasks.
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().newInstance( TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument newInstance(XmlOptions options) {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().newInstance( TaskGroupDocument.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static TaskGroupDocument parse(java.lang.String xmlAsString) throws XmlException {
          // The text is read as TaskGroupDocument.type. Malformed XML is reported as XmlException.
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( xmlAsString, TaskGroupDocument.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static TaskGroupDocument parse(java.io.File file) throws XmlException, IOException {
          // The File, URL, InputStream and Reader forms can also fail with IOException while the
          // source is read.
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( file, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(java.io.File file, XmlOptions options) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( file, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(java.net.URL u) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( u, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(java.net.URL u, XmlOptions options) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( u, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(java.io.InputStream is) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( is, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(java.io.InputStream is, XmlOptions options) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( is, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(java.io.Reader r) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( r, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(java.io.Reader r, XmlOptions options) throws XmlException, IOException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( r, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( sr, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( sr, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(org.w3c.dom.Node node) throws XmlException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( node, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( node, TaskGroupDocument.type, options );
        }
        
        public static TaskGroupDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // This overload takes the library's own streaming interface, which adds
          // XMLStreamException to the possible failures.
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( xis, TaskGroupDocument.type, null );
        }
        
        public static TaskGroupDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (TaskGroupDocument) XmlBeans.getContextTypeLoader().parse( xis, TaskGroupDocument.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream whose events are checked against TaskGroupDocument.type as they are
          // read, instead of building a document.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, TaskGroupDocument.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, TaskGroupDocument.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}

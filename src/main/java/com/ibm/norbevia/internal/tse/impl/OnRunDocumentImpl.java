/*
 * Maps an onRun XML document onto an Apache XMLBeans store through typed accessors, with the same
 * layout as the onEvent classes but without the name attribute. The outer class handles the single
 * onRun root child, and the nested OnRunImpl handles four optional invoke children, each keyed by
 * its own namespace. Every method other than the setters locks monitor(), calls check_orphaned and
 * then reads or changes the store, so all content stays in the store and the classes themselves
 * hold only QName keys. The setters delegate to generatedSetterHelperImpl at index 0.
 */
package com.ibm.norbevia.internal.tse.impl;

import com.ibm.norbevia.internal.tse.OnRunDocument;
import com.ibm.norbevia.internal.tse.java.InvokeJavaDocument;
import com.ibm.norbevia.internal.tse.ms.InvokeMsDocument;
import com.ibm.norbevia.internal.tse.xts.InvokeXtsDocument;
import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one onRun(@http://www.ibm.com/xmlns/prod/cognos/internal/tse) element.
 *
 * This is a complex type.
 */
public class OnRunDocumentImpl extends XmlComplexContentImpl implements OnRunDocument
{
    private static final long serialVersionUID = 1L;
    
    public OnRunDocumentImpl(SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Key for the onRun root child; a root element in another namespace is not matched.
     */
    private static final QName ONRUN$0 = 
        new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse", "onRun");
    
    
    /**
     * Gets the "onRun" element
     */
    public OnRunDocument.OnRun getOnRun()
    {
        // The shared store lock keeps this lookup from interleaving with adds or removes made
        // through any other object on the same document.
        synchronized (monitor())
        {
            // Fails fast with an exception if this wrapper has been detached from its store.
            check_orphaned();
            OnRunDocument.OnRun target = null;
            // Only the first onRun child is considered, and the result is null when the document
            // is empty.
            target = (OnRunDocument.OnRun)get_store().find_element_user(ONRUN$0, 0);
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
        // Overwrites the first onRun child or creates it when missing, so repeated calls keep one
        // root child.
        generatedSetterHelperImpl(onRun, ONRUN$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
            // Appends even if an onRun already exists; getOnRun would then still return the first
            // one.
            target = (OnRunDocument.OnRun)get_store().add_element_user(ONRUN$0);
            return target;
        }
    }
    /**
     * An XML onRun(@http://www.ibm.com/xmlns/prod/cognos/internal/tse).
     *
     * This is a complex type.
     */
    public static class OnRunImpl extends XmlComplexContentImpl implements OnRunDocument.OnRun
    {
        private static final long serialVersionUID = 1L;
        
        public OnRunImpl(SchemaType sType)
        {
            super(sType);
        }
        
        /**
         * Four namespaced keys; nothing in this class limits an onRun to one kind of invoke child,
         * so several may be present together.
         */
        private static final QName INVOKEBUS$0 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus", "invokeBus");
        private static final QName INVOKEMS$2 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms", "invokeMs");
        private static final QName INVOKEJAVA$4 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java", "invokeJava");
        private static final QName INVOKEXTS$6 = 
            new QName("http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts", "invokeXts");
        
        
        /**
         * Gets the "invokeBus" element
         */
        public InvokeBusDocument.InvokeBus getInvokeBus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeBusDocument.InvokeBus target = null;
                // Returns the first invokeBus child or null; the other three invoke children have
                // no effect on this result.
                target = (InvokeBusDocument.InvokeBus)get_store().find_element_user(INVOKEBUS$0, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "invokeBus" element
         */
        public boolean isSetInvokeBus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when the count is at least 1; two invokeBus children give a count of 2 and
                // still return true.
                return get_store().count_elements(INVOKEBUS$0) != 0;
            }
        }
        
        /**
         * Sets the "invokeBus" element
         */
        public void setInvokeBus(InvokeBusDocument.InvokeBus invokeBus)
        {
            // Index 0 keeps this to a single invokeBus: it replaces the first one or creates it.
            generatedSetterHelperImpl(invokeBus, INVOKEBUS$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeBus" element
         */
        public InvokeBusDocument.InvokeBus addNewInvokeBus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeBusDocument.InvokeBus target = null;
                // Appends another invokeBus; setInvokeBus is the path to use when duplicates must
                // be avoided.
                target = (InvokeBusDocument.InvokeBus)get_store().add_element_user(INVOKEBUS$0);
                return target;
            }
        }
        
        /**
         * Unsets the "invokeBus" element
         */
        public void unsetInvokeBus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only index 0; of two invokeBus children one survives and isSetInvokeBus
                // remains true.
                get_store().remove_element(INVOKEBUS$0, 0);
            }
        }
        
        /**
         * Gets the "invokeMs" element
         */
        public InvokeMsDocument.InvokeMs getInvokeMs()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeMsDocument.InvokeMs target = null;
                // First invokeMs child in its own namespace, or null.
                target = (InvokeMsDocument.InvokeMs)get_store().find_element_user(INVOKEMS$2, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "invokeMs" element
         */
        public boolean isSetInvokeMs()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence test only: an empty invokeMs added by addNewInvokeMs counts as set.
                return get_store().count_elements(INVOKEMS$2) != 0;
            }
        }
        
        /**
         * Sets the "invokeMs" element
         */
        public void setInvokeMs(InvokeMsDocument.InvokeMs invokeMs)
        {
            generatedSetterHelperImpl(invokeMs, INVOKEMS$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeMs" element
         */
        public InvokeMsDocument.InvokeMs addNewInvokeMs()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeMsDocument.InvokeMs target = null;
                // The returned invokeMs is empty and bound to the store, so values set on it land
                // in the document.
                target = (InvokeMsDocument.InvokeMs)get_store().add_element_user(INVOKEMS$2);
                return target;
            }
        }
        
        /**
         * Unsets the "invokeMs" element
         */
        public void unsetInvokeMs()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first invokeMs only, leaving the other invoke children untouched.
                get_store().remove_element(INVOKEMS$2, 0);
            }
        }
        
        /**
         * Gets the "invokeJava" element
         */
        public InvokeJavaDocument.InvokeJava getInvokeJava()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeJavaDocument.InvokeJava target = null;
                // First invokeJava child or null, looked up under the java namespace key.
                target = (InvokeJavaDocument.InvokeJava)get_store().find_element_user(INVOKEJAVA$4, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "invokeJava" element
         */
        public boolean isSetInvokeJava()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(INVOKEJAVA$4) != 0;
            }
        }
        
        /**
         * Sets the "invokeJava" element
         */
        public void setInvokeJava(InvokeJavaDocument.InvokeJava invokeJava)
        {
            // Replaces the first invokeJava or creates it when missing, without touching
            // invokeBus, invokeMs or invokeXts.
            generatedSetterHelperImpl(invokeJava, INVOKEJAVA$4, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeJava" element
         */
        public InvokeJavaDocument.InvokeJava addNewInvokeJava()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeJavaDocument.InvokeJava target = null;
                target = (InvokeJavaDocument.InvokeJava)get_store().add_element_user(INVOKEJAVA$4);
                // Each call adds one more invokeJava, so two calls give a count of 2 behind
                // isSetInvokeJava.
                return target;
            }
        }
        
        /**
         * Unsets the "invokeJava" element
         */
        public void unsetInvokeJava()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Only the first invokeJava is removed, and a second one becomes index 0.
                get_store().remove_element(INVOKEJAVA$4, 0);
            }
        }
        
        /**
         * Gets the "invokeXts" element
         */
        public InvokeXtsDocument.InvokeXts getInvokeXts()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeXtsDocument.InvokeXts target = null;
                // First invokeXts child or null, whatever other invoke children exist.
                target = (InvokeXtsDocument.InvokeXts)get_store().find_element_user(INVOKEXTS$6, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "invokeXts" element
         */
        public boolean isSetInvokeXts()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True for one or more invokeXts children.
                return get_store().count_elements(INVOKEXTS$6) != 0;
            }
        }
        
        /**
         * Sets the "invokeXts" element
         */
        public void setInvokeXts(InvokeXtsDocument.InvokeXts invokeXts)
        {
            generatedSetterHelperImpl(invokeXts, INVOKEXTS$6, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
        }
        
        /**
         * Appends and returns a new empty "invokeXts" element
         */
        public InvokeXtsDocument.InvokeXts addNewInvokeXts()
        {
            synchronized (monitor())
            {
                check_orphaned();
                InvokeXtsDocument.InvokeXts target = null;
                target = (InvokeXtsDocument.InvokeXts)get_store().add_element_user(INVOKEXTS$6);
                // Appends another invokeXts without checking for an existing one.
                return target;
            }
        }
        
        /**
         * Unsets the "invokeXts" element
         */
        public void unsetInvokeXts()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the first invokeXts; calling again removes the one that moved up to
                // index 0.
                get_store().remove_element(INVOKEXTS$6, 0);
            }
        }
    }
}

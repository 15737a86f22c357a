/*
 * Adapts a BiBusRunContext to the capacity Task contract. It builds a MonitorableObject from the
 * run spec's search path, parameters and options, then forwards each Task call to that object. The
 * Object arguments of cancel, suspend and release are cast to Event, so callers must pass Event
 * instances. run() catches every Throwable, logs it and returns null, so a failing job never
 * raises an exception to the caller.
 */
package com.norbevia.monitor.capacity;

import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.impl.MonitorableObject;
import com.norbevia.monitor.tse.BiBusContext;
import com.norbevia.monitor.tse.BiBusRunContext;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;

import java.rmi.RemoteException;

public class MonitorableTask implements Task {

    /**
     * Stays null if construction failed. run() allows for that, while the other methods assume it
     * is set.
     */
    private Monitorable m_monitorable;
    BiBusContext m_runContext;

    /**
     * Construct this task from a BiBusRunContext object.
     */
    public MonitorableTask(BiBusRunContext task) {
        // Writes to standard output on every construction, outside the SDS logger.
        System.out.println("Capacity: MonitorableTask()");
        SearchPathSingleObject sp = new SearchPathSingleObject();
        m_runContext = task;
        BiBusRunSpec spec = task.getBiBusRunSpec();
        // Only the search path string is wrapped; parameters and options are passed on straight
        // from the spec.
        sp.set_value(spec.searchPath);

        // A RemoteException from the constructor is printed and swallowed, leaving m_monitorable
        // null.
        try {
            // The null detailed request and null BiBus headers mean the object is built from the
            // run spec alone.
            m_monitorable =
                new MonitorableObject( null,
                                       sp,
                                       spec.parameters,
                                       spec.options,
                                       null, // HistoryDetailRequestArguments detailedRequest
                                       null, // JobBiBusHeaders bibusHeaders
                                       false );
        } catch (RemoteException e) { e.printStackTrace(); }
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#cancel()
     */
    public boolean cancel() throws LocalizableException {
        // Cancels by the monitorable's own ID with no comment, so no Event is needed.
        return m_monitorable.unconditionalCancel(m_monitorable.getId(), null);
    }


    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#cancel(java.lang.Object, java.lang.String)
     */
    public boolean cancel(Object obj, String comment) throws LocalizableException {
        // Throws ClassCastException if obj is not an Event.
        return m_monitorable.cancel((Event)obj, comment);
    }


    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#getId()
     */
    public IEventId getId() throws LocalizableException {
        return m_monitorable.getId();
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#getTask()
     */
    public Object getTask() throws LocalizableException {
        // Returns the wrapped Monitorable, not the BiBusRunContext given to the constructor.
        return m_monitorable;
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#release(java.lang.Object, java.lang.String)
     */
    public boolean release(Object obj, String comment) throws LocalizableException {
        return m_monitorable.release((Event)obj, comment);
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#run()
     */
    public Object run() {
        try {
            // The job's AsynchReply becomes the task result.
            return m_monitorable.run();
        } catch (Throwable e) {
            // The null check keeps the logging path working when construction left no monitorable.
            String taskName = (m_monitorable != null)? m_monitorable.toString() : "null";
            // The failure is logged three ways: as a WARN with the message text, with the full
            // exception at debug level on the trace category, and as a TSE trace line prefixed
            // with the event ID or "null".
            SDSLogger.getLogger( MonitorCategory.RUNTIME ).
            log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new String[]{"Failed to run task [" + taskName + "].  Error is: " + e.getLocalizedMessage()});
            SDSLogger.getLogger(MonitorCategory.TRACE).debug(e);
            TSE.trace((m_monitorable != null ? m_monitorable.getId() : null) + "Failed to run task [" + taskName + "].  Error is: " + e.getLocalizedMessage());
        }

        // Reached only after a failure has been logged.
        return null;
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#suspend(java.lang.Object, java.lang.String)
     */
    public boolean suspend(Object obj, String comment) throws LocalizableException {
        return m_monitorable.suspend((Event)obj, comment);
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.Task#useSessionAffinity(boolean)
     */
    public void useSessionAffinity(boolean affinity) throws LocalizableException {
        // NOOP
    }
}

package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.sds.event.IEventId;

final public class BiBusRequestRestartContext extends BiBusRunContext {

	private boolean run;

	/**
	 * A restart context is an execution context for restarting either a
	 * container event or request. If it is a container event then execution is
	 * limited to executing and marking the event as succeeded.
	 * 
	 * @param t
	 * @param parentID
	 * @param s
	 * @param run
	 */
	BiBusRequestRestartContext(TaskRecord t, TaskID parentID, TaskStateRecord s, boolean run) {
		super(t, parentID, s);
		this.run = run;
		TSE.trace( "BiBusRequestRestartContext " + t.getTaskId().getID() + " " + getBiBusRunSpec().hashCode());
	}
   
    @Override
    public IEventId getId() throws LocalizableException {
        return getEventId();
    }

	/**
	 * This event ID is the restart ID.
	 */
	@Override
	public IEventId getEventId() {
		// The event id comes from the task's restart id, not from its own id.
		return TSE.getInstance().getEventId( task.getRestartId());
	}

	/**
	 * This is the restart ID for event submissions.
	 */
	@Override
	public String getRestartID() {
		// The restart id handed out is the XML form of the task's own event id, taken from the
		// superclass.
		return super.getEventId().toXMLString();
	}
	
    public Object run() throws LocalizableException {

		try {
			// When run is false, the container has already executed. Its status is only moved
			// through EXECUTING to SUCCEEDED, and null is returned.
			if ( run ) {
				// Run the request through the superclass.
				return super.run();
			}
			else {
				// We know that this is a container event
				TSE.trace( this, "restarting an already executed container task");
				updateTaskStatus( EventStatus.EXECUTING  );
				updateTaskStatus( EventStatus.SUCCEEDED  );
				return null;
			}
		} catch (TSEException e) {
			// Status and persistence failures are both wrapped under MSG_MS_GENERAL_ERROR.
			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR, e);
		} catch (TaskPersistLayerException e) {
			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR, e);
		}
    }
}

package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.bursting.BurstDistribution;
import com.norbevia.monitor.impl.MonitorableObject;
import com.norbevia.monitor.util.HistoryHelper;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;

import java.rmi.RemoteException;

/**
 * This is the implementation of the TaskContext for a BiBus Run in the TSE.
 */
public class BiBusRunContext extends BiBusContext implements BiBusRunMonitorableAdapter
{
	/**
	 * Option name looked up in the run spec options to decide whether history is written.
	 */
	static final String WRITE_HISTORY_OPTION = "http://developer.norbevia.com/ceba/constants/monitorOptionEnum#writeHistory";
	
	/**
	 * Shared by every context. It is only used to read the error-propagation option.
	 */
	private static final BurstDistribution burstDistribution = new BurstDistribution();

	/**
	 * Package-visible so the restart context can build and reuse it. While it is null, cancel,
	 * release and suspend return false and getFault returns null.
	 */
	MonitorableObject monitorable;
	/**
	 * Starts from the task state and can be overwritten by useSessionAffinity before run().
	 */
	private boolean runViaMs;

	/**
	 * hide constructor
	 */
	BiBusRunContext(TaskRecord tRecord, TaskID parentID, TaskStateRecord tState)
	{
		super(tRecord, parentID, tState);
		// The run spec must be a BiBusRunSpec, which is what lets getBiBusRunSpec cast it.
		Validate.isTrue(tRecord.getRunSpec() instanceof BiBusRunSpec);
		String credential = getBiBusRunSpec().getCredentialPath();
		// The header credential is set only when the spec names one.
		if (credential != null)
		{
			header.setCamCredential(credential);
		}		
		this.parentID = parentID;
		this.runViaMs = tState.runViaMS;
		trace(this, "ctor: " + tRecord.getTaskId().getID() + " "
				+ getBiBusRunSpec().hashCode());
	}

	/**
	 * return the BiBusRunSpec
	 */
	public BiBusRunSpec getBiBusRunSpec()
	{
		return (BiBusRunSpec) task.getRunSpec();
	}

	/**
	 * @return null if no history 
	 */
	public String getHistoryPath()
	{		
		// getHistoryWriter creates the writer on first use, so it must be called before the
		// historyWriter field is read.
		if (getHistoryWriter() == null ||
			historyWriter.getHistory() == null ||
			historyWriter.getHistory().getSearchPath() == null)
		{
			return null;
		}
		return historyWriter.getHistory().getSearchPath().getValue();
	}
	
	/**
	 * @return null if no history 
	 */
	public String getHistoryStoreID()
	{
		// Only the history is null-checked. The store id chain below is read directly.
		if (getHistoryWriter() == null ||
			historyWriter.getHistory() == null)
		{
			return null;
		}		
		return historyWriter.getHistory().getStoreID().getValue().get_value();
	}
	
	/**
	 * Synchronized so concurrent callers create at most one writer, which is then cached for the
	 * life of the context.
	 */
	public synchronized HistoryWriter getHistoryWriter()
	{
		if (historyWriter != null)
		{
			return historyWriter;
		}
		Option writeHistory = OptionUtils.findFirstOptionWithNameEnum(getBiBusRunSpec().options, WRITE_HISTORY_OPTION);
		// if the option is absent or it is present and has a true value then return
		// a real history writer
		if (writeHistory == null || OptionUtils.isTrue(writeHistory, WRITE_HISTORY_OPTION))
		{
			historyWriter = new TaskRunHistoryWriter(this, getServiceName());
		}
		else
		{
			historyWriter = new NoopHistoryWriter();
		}
		return historyWriter;
	}
	
	/**
	 * Cancel this event.
	 */
	public boolean cancel() throws LocalizableException
	{
		// Unconditional cancel, with no requestor or session involved.
		return (monitorable == null) ? false :monitorable.unconditionalCancel(getEventId(), null);
	}


	/**
	 * Cancel this event.
	 */
	public boolean cancel(Object requestor, String sessionKey) throws LocalizableException
	{
		// The requestor must be an Event, since it is cast without a check.
		return (monitorable == null) ? false : monitorable.cancel((Event) requestor, sessionKey);
	}

	/**
	 * release this event
	 */
	public boolean release(Object requestor, String sessionKey)
			throws LocalizableException
	{
		return (monitorable == null) ? false : monitorable.release((Event) requestor, sessionKey);
	}

	/**
	 * suspend this event
	 */
	public boolean suspend(Object requestor, String sessionKey)
			throws LocalizableException
	{
		return (monitorable == null) ? false : monitorable.suspend((Event) requestor, sessionKey);
	}

	/**
	 * This method is called to run this object.
	 */
	public Object run() throws LocalizableException
	{
		trace(this, "run " + task.getTaskId().getID());
		BiBusRunSpec spec = getBiBusRunSpec();
		SearchPathSingleObject sp = new SearchPathSingleObject();
		sp.set_value(spec.searchPath);
		
		AsynchReply result = null;
		try
		{
			// * update the task status
			try
			{
				// RUNNING is set before the terminating check below. A failed update aborts the
				// run with EVENT_UPDATE_ERROR.
				changeTaskStatus(TaskStatus.RUNNING, null);
			}
			catch (TSEException tsee)
			{
				trace(this, "status update error " + task.getTaskId().getID() + tsee.getMessage());
				throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR, tsee);
			}
			
			// * queue the activity if task is not in a terminating status
			if (!currentStatus.isTerminatingStatus())
			{
				monitorable =
	            		new MonitorableObject(this,
						sp, //searchPath,
						spec.parameters,
						spec.options,
						spec.attachments,
						header,
						runViaMs);
				//Debugging code...
				trace(this, task.getTaskId().getID() + ": Credential " + getBiBusRunSpec().getCredentialPath());
				if ( monitorable.getBiBusHeader().getCAM().getCAMPassport() != null)
					trace(this, task.getTaskId().getID() +
							": Passport present");
				result = monitorable.run();
			}

			return result;
		}
		catch (RemoteException re)
		{
			trace(this, "remote exception " + task.getTaskId().getID()  + re.getMessage());
			MonitorServiceException mse = new MonitorServiceException(
					I18NCode.MON_OBJECT_RUN_ERROR, re);
			throw mse;
		}
	}

	/**
	 * Marks history as failed with fault code. This is used
	 * for handling corrupt tasks.
	 * @param taskID
	 * @param faultCode
	 */
	public static void markHistoryAsFailed(TaskID taskID, I18NCode faultCode)
		throws TaskPersistLayerException
	{
		// Works from the task id alone, so corrupt tasks can be marked without building a context.
		TSE.trace("TaskRunHistoryWriter", "Corrupt task " + taskID);
		IEventId eventId  = TSE.getInstance().getEventId(taskID);
		HistoryHelper.markFailed(eventId, faultCode);
	}
		
	/**
	 * return the first error of the monitorable
	 */
	public String getFault()
	{
		return (monitorable != null) ? monitorable.getFirstError() : null;
	}

	
	/**
	 * issue commands on the completion of a conversation.
	 */
	public void runPostConversationCommands(AsynchReply reply) throws TSEException
	{
		RunCommandProcessor.getInstance().postConversation(this, reply);
		
	}
		
	/**
	 * issue commands on the completion of the task.
	 */
	public void onTaskRunFinishedCmd() throws TSEException
	{
		RunCommandProcessor.getInstance().postRun(this);
	}
	
	/**
	 * store this flag for use when the task is run
	 */
	public void useSessionAffinity(boolean runViaMs)
			throws LocalizableException
	{
		this.runViaMs = runViaMs;
	}

	public void addErrorDetail(BaseHistoryDetail detail) throws TaskPersistLayerException
	{
		// Details go to the parent task only when a parent exists and either the spec failed to
		// load or the burst options ask for propagation.
		TaskID taskId = canPropagateErrorsToParentTask() ? getParentTaskId() : getTaskId();
		TaskPersistLayer.getInstance().addTaskDetails(taskId, new BaseHistoryDetail[] {detail});
	}

	private boolean canPropagateErrorsToParentTask()
	{
		if (getParentTaskId() == null)
		{
			return false;
		}
		
		BiBusRunSpec biBusRunSpec = getBiBusRunSpec();
		
		// A load failure propagates to the parent regardless of the options.
		if (biBusRunSpec.loadFailed())
		{
			return true;
		}
		
		return burstDistribution.hasOptionToPropagateErrorsToParent(biBusRunSpec.options);
	}
	
}

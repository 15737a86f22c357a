package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.sds.event.IEventId;

import java.rmi.RemoteException;

/**
 * Task execution service contract: lifecycle, control of events by event ID and user name,
 * delegation of asynchronous requests, and the queue through which tasks are received, run and
 * cancelled.
 */
public interface ITSE
{
	public void start();

	public void stop(boolean runRemaining);

	/**
	 * Cancels by event ID and reports failure as TSEException; the overload taking a
	 * TaskRunContext fails with TaskPersistLayerException instead.
	 */
	public boolean cancel(IEventId eventId, String username)
			throws TSEException;

	public boolean suspend(IEventId eventId, String username)
			throws TSEException;

	public boolean resume(IEventId eventId, String username)
			throws TSEException;

	/**
	 * Delegates an asynchronous request to the Task Execution Service.
	 * 
	 * @param jobbiBusHeaders
	 *            headers of the job the request belongs to
	 * @param attachments
	 *            attachments sent with the request
	 * @param request
	 *            the asynchronous request
	 * @return the event ID of the delegated task
	 * @throws TSEException
	 */
	public IEventId delegate(JobBiBusHeaders jobbiBusHeaders,
			Attachment[] attachments, AsynchRequest request)
			throws LocalizableException, TSEException;

	/**
	 * Performs cleanup of tasks.
	 */
	public void doCleanup();

	public int getCountReadyTasks() throws TaskPersistLayerException;

	public TaskRunContext receiveTaskToRun(String thread, String queueName)
			throws TSEException;


	public void setTaskAsReady(TaskRunContext taskRunContext)
			throws LocalizableException;

	public Object runTaskImmediate(TaskRunContext runContext)
			throws LocalizableException;

	/**
	 * Cancels through the run context rather than the event ID.
	 */
	public boolean cancel(TaskRunContext taskRunContext)
			throws TaskPersistLayerException;

	public void restartTask(TaskStateRecord tsr, TaskID[] taskIDs, TaskID adminID, BiBusHeader biBusHeader)
			throws LocalizableException;

	public IEventId getEventId(TaskID id);

	/**
	 * Checks the header in the given spec; preferFileUserStore selects which user store is tried
	 * first.
	 */
	public void authenticateHeader(BiBusSpec ui, boolean preferFileUserStore) throws LocalizableException, EMFSecurityException, RemoteException;

	public void cleanupInstance(String instanceId, I18NCode cause);
}

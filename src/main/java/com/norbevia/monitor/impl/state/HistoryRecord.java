/*
 * Creates and maintains a history object in the content manager for one run of a task, and records
 * its status changes and detail messages. A record is built either around a parent search path, in
 * which case create adds a new history under that parent after permission checks, or around an
 * existing History, after which update and addDetail work on it directly. Every request goes
 * through a content manager port built from a private copy of the caller's headers. When trust is
 * needed, the port's CAM credentials are swapped for a signed request and restored afterward. The
 * trust flag stays on once a checker or a trusted retry sets it, and update and addDetail need a
 * history with a search path.
 */
package com.norbevia.monitor.impl.state;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRelatedHistory;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRequestArguments;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXMLProp;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.HistoryUpdateTrustedChecker;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.pogo.pdk.Tracking;
import com.norbevia.sds.event.EventTransition;
import com.norbevia.sds.event.IEventId;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the per-run state that all methods share: the history object, its last known status and
 * the trust flag. Only doUpdateStatus is synchronized.
 */
public class HistoryRecord implements Serializable
{
	private static final long serialVersionUID = 70009003L;
	
	/**
	 * Null until create succeeds, unless a history is passed to the constructor. After
	 * createHistory it is the server's returned copy carrying searchPath and storeID, which update
	 * and addDetail depend on.
	 */
	private History m_history = null;
	/**
	 * Parent object under which create adds the history. It stays null when the record is built
	 * from an existing History, and create needs it.
	 */
	private SearchPathSingleObject m_parentPath;
	/**
	 * Restart event ID copied into new histories by buildHistory; may be null.
	 */
	private String m_restartID;
	/**
	 * Event ID of the owning run. When set, new histories get it as ownerEventID and are linked to
	 * that run's history by addRelatedHistory.
	 */
	private String m_parentID;
	/**
	 * Header used for every port from getCmPort, for the product locale of messages and for the
	 * user name in permission errors.
	 */
	private JobBiBusHeaders m_header;
	/**
	 * When true, requests are signed and sent without CAM credentials. Only setUseTrusted turns it
	 * off; checkers and trusted retries in this class only ever turn it on, and it then applies to
	 * all later requests.
	 */
	private boolean m_useTrusted = false; 
	/**
	 * Parent object with permission properties, fetched only in create and only while trust is
	 * off.
	 */
	private BaseClass m_baseClass = null;
	/**
	 * Status last written to or read from the content manager. doUpdateStatus compares against it
	 * to skip repeats and to validate transitions.
	 */
	private EventStatus m_currentStatus = null;
	/**
	 * Set as the history's user in buildHistory; when null, no user is set.
	 */
	private Account m_userAccount;

	/**
	 * Delegates with no user account, and through the next constructor with no restart ID.
	 */
	public HistoryRecord(SearchPathSingleObject parentPath, String parentID, JobBiBusHeaders headers)
	{
		this(parentPath, parentID, headers, null);
	}
	
	/**
	 * Headers are optional here, but every method that talks to the content manager reads
	 * m_header, so it must be set for those calls.
	 */
	public HistoryRecord(SearchPathSingleObject parentPath, String parentID, String restartId, JobBiBusHeaders headers, Account userAccount)
	{
		m_parentPath = parentPath;
		m_parentID = parentID;
		
		// Make a deep copy of the BiBusHeader passed in.
		if (headers != null)
		{
			// Copying isolates this record's header from later changes the caller makes to its
			// own, and the reverse.
			BiBusHeader header = BiBusUtilities.getDeepCopy(headers.getBiBusHeader());
			m_header = new JobBiBusHeaders(header);
		}
		m_userAccount = userAccount;
		m_restartID = restartId;
	}
	
	/**
	 * Delegates with no restart ID.
	 */
	public HistoryRecord(SearchPathSingleObject parentPath, String parentID, JobBiBusHeaders headers, Account userAccount)
	{
		this(parentPath, parentID, null, headers, userAccount);
	}	
	
	/**
	 * Wraps a history that already exists, so update and addDetail can be used without create.
	 * Parent and restart IDs come from the history's own properties, and m_parentPath stays null.
	 */
	public HistoryRecord(History history, JobBiBusHeaders headers)
	{
		m_history = history;
		
		// Make a deep copy of the BiBusHeader passed in.
		if (headers != null)
		{
			BiBusHeader header = BiBusUtilities.getDeepCopy(headers.getBiBusHeader());
			m_header = new JobBiBusHeaders(header);
		}
		
		m_parentID = (history.getOwnerEventID() != null) ? history.getOwnerEventID().getValue() : null;
		m_restartID = (history.getRestartEventID() != null) ? history.getRestartEventID().getValue() : null;
		// The history must carry a status whose value EventStatus.valueOf accepts. It seeds
		// m_currentStatus so the first update validates from the real current state.
		String statusStr = history.getStatus().getValue();
		m_currentStatus = EventStatus.valueOf(statusStr);		
	}

	/**
	 * Creates the history under m_parentPath with the given status. Unless trust is already on, it
	 * first decides whether trust is needed, then fetches the parent with permission properties
	 * and checks execute permission. When the parent exists but cannot be used, it first stores a
	 * FAILED history with an error detail and then throws; when the parent is absent, it throws
	 * without writing anything.
	 */
	public void create(IEventId id, EventStatus status) throws RecordableException 
	{
		// The timer is stopped in the outer finally on every exit path.
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryRecord.create");
		try
		{
			m_currentStatus = status;

			ContentManagerServiceClientPort cmPort = getCmPort();
			// Saved so the finally block can restore it after any trusted swap below.
			CAM cam = cmPort.getBiBusHeader().getCAM();
			try
			{
				// Only get the base class for the parent task runnable if trust is not being used.
				if (!m_useTrusted)
				{
					try
					{
						// Determine whether trust is needed before retrieving the base class.
						HistoryUpdateTrustedChecker checker = new HistoryUpdateTrustedChecker(m_header.getBiBusHeader());
						// The checker decides from the parent's path whether this user's requests
						// must be trusted.
						if (!m_useTrusted)
							m_useTrusted = checker.determineTrustedFlagState(m_parentPath.get_value());
						
						if (m_useTrusted)
						{
							signNextRequest(cmPort);
							// A signed request replaces the user's CAM credentials; the saved CAM
							// is restored in the finally block.
							cmPort.getBiBusHeader().setCAM(null);
						}
	
						// Now actually get the baseclass from the parent on which this run is based
						// and check for current user object permissions.
						m_baseClass = ObjectModelUtil.getBaseClass(cmPort, m_parentPath, ObjectModelUtil.PERMISSSION_PROPS);
						// A null result means the parent could not be read with the current
						// credentials, either because it is absent or because it is hidden from
						// this user.
						if (m_baseClass == null)
						{
							// existsInCM queries with a signed request, so it can see objects the
							// user cannot. A non-null path means the parent exists but is not
							// accessible.
							String resolvedPath = existsInCM(m_parentPath.get_value());
							if(resolvedPath != null)
							{
								// The requesting user account must have execute permissions for the parent
								// or history records cannot be created.
								String userId = new UserAccountUtil(m_header).getUserName();
								// Records the failure in a FAILED history before throwing, so the
								// run leaves a visible trace with the reason.
								createHistory(cmPort, id, EventStatus.FAILED);
								addErrorDetail(I18NCode.MSG_EXECUTE_PERMISSIONS_ERROR, new Object[]{userId, resolvedPath});
								SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to create histoty, no access to object found at [" + m_parentPath + "].");
								throw new RecordableException(I18NCode.MSG_EXECUTE_PERMISSIONS_ERROR, new Object[]{userId, resolvedPath});
							}
							else
							{
								SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to create histoty, no base class for object found at [" + m_parentPath + "].");
								// Parent not found even with a signed lookup, so no history is
								// written.
								throw new RecordableException(I18NCode.MSG_JOB_RUNNABLE_MISSING);
							}
						}
						else if(!AuthenticatorFactory.getInstance().hasPermissions(m_baseClass, new String[] {"execute"}))
						{
							// The requesting user account must have execute permissions for the parent
							// or history records cannot be created.
							String userId = new UserAccountUtil(m_header).getUserName();
							String parentSearchPath = m_baseClass.getSearchPath().getValue();
							createHistory(cmPort, id, EventStatus.FAILED);
							addErrorDetail(I18NCode.MSG_EXECUTE_PERMISSIONS_ERROR, new Object[]{userId, parentSearchPath});
							SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to execute task, current user does not have execute permissions on object at path [" + m_parentPath + "].");
							throw new RecordableException(I18NCode.MSG_EXECUTE_PERMISSIONS_ERROR, new Object[]{userId, parentSearchPath});
						}
					} 
					catch (SDKClientException e) 
					{
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Error retrieving base class with searchPath [" + m_parentPath + "].");
						SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, e);
						throw new RecordableException(I18NCode.MSG_JOB_RUNNABLE_MISSING, e);
					} 
					catch (EMFSecurityException e) 
					{
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Error retrieving base class with searchPath [" + m_parentPath + "].");
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(e.getLocalizedMessage());
						throw new RecordableException(I18NCode.MSG_JOB_RUNNABLE_MISSING);
					}
				}

				// Proceed to create the history record.
				createHistory(cmPort, id, status);
			}
			finally
			{
				if (cmPort != null)
				{
					// Restores the caller's CAM before closing, whether or not a trusted swap
					// happened.
					cmPort.getBiBusHeader().setCAM(cam);
					cmPort.close();
				}
			}
		}
		finally
		{
			zipiTimer.stop();
		}
	}	

	/**
	 * Builds the history and adds it under m_parentPath with replace semantics, then links it to
	 * the parent run's history. The port is borrowed from the caller and is not closed here; only
	 * its CAM is restored.
	 */
	private void createHistory(ContentManagerServiceClientPort cmPort, IEventId id, EventStatus status) throws RecordableException
	{
		m_history = buildHistory(id, status);
		
		AddOptions options = new AddOptions();
		options.setDataEncoding(EncodingEnum.MIME);
		options.setUpdateAction(UpdateActionEnum.replace);
		// These returned properties become the new m_history. searchPath and storeID in particular
		// are what doAddDetail and doUpdateStatus later use to address the history.
		options.setReturnProperties(new PropEnum[] {
				PropEnum.searchPath, 
				PropEnum.storeID, 
				PropEnum.defaultName, 
				PropEnum.eventID,
				PropEnum.restartEventID,
				PropEnum.requestedExecutionTime,
				PropEnum.status, 
				PropEnum.actualExecutionTime 
				});

		// buildHistory sets no execution time, so a history created already EXECUTING gets its
		// start time here.
		if (EventStatus.EXECUTING.equals(status))
		{
			DateTimeProp time = getDateTimeProp(new Date());
			m_history.setActualExecutionTime(time);
		}

		// Saved separately because create may already have cleared the CAM on this port; restoring
		// this value leaves the port as the caller handed it over.
		CAM cam = cmPort.getBiBusHeader().getCAM();
		if (m_useTrusted)
		{
			signNextRequest(cmPort);
			cmPort.getBiBusHeader().setCAM(null);
		}

		try
		{
			BaseClass[] objects = cmPort.add(m_parentPath, new BaseClass[] {m_history}, options);
			// Exactly one History must come back; anything else counts as a failed add.
			if (objects == null || objects.length != 1 || !(objects[0] instanceof History))
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to create history object for base class with searchPath [" + m_parentPath + "].");
				// Attempts to mark the record FAILED before reporting the error.
				update(EventStatus.FAILED);
				throw new RecordableException(I18NCode.MSG_UNABLE_CREATE_HISTORY);
			}

			// Replaces the locally built object with the server's copy so later calls have its
			// search path and store ID.
			m_history = (History) objects[0];
			// Runs after m_history holds the server copy, because buildRelatedHistory references
			// m_history as the related object.
			addRelatedHistory(cmPort);
		}
		catch (SDKClientException e) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to create history object for base class with searchPath [" + m_parentPath + "].");
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, e);
			throw new RecordableException(I18NCode.MSG_UNABLE_CREATE_HISTORY, e);
		} 
		catch (EMFSecurityException e) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to create history object for base class with searchPath [" + m_parentPath + "].");
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(e.getLocalizedMessage());
			throw new RecordableException(I18NCode.MSG_UNABLE_CREATE_HISTORY);
		}
		finally
		{
			if (cmPort != null)
			{
				cmPort.getBiBusHeader().setCAM(cam);
			}
		}
	}

	/**
	 * Add an informational message to the history object's list of associated detail objects.
	 * @param code Message I18N resource code
	 * @param params Additional data for the message
	 * @throws RecordableException if the detail cannot be added
	 */
	public void addInfoDetail(I18NCode code, Object[] params) throws RecordableException
	{
		// makeDetail returns null only for a null code, and then nothing is added.
		BaseHistoryDetail detail = makeDetail(code, params, SeverityEnum.info, getHeaders());
		if (detail != null)
			addDetail(detail);
	}
	
	/**
	 * Add details about the request arguments for the task to the history.
	 * @param options Request options
	 * @param parameterValues Request parameter values
	 * @throws RecordableException if the detail cannot be added
	 */
	public void addRequestArgumentsDetail(Option[] options, ParameterValue[] parameterValues) throws RecordableException
	{
		// This variant of makeDetail never returns null, so no check is needed.
		addDetail(makeDetail(options, parameterValues));
	}
	
	/**
	 * Add an error message to the history object's list of associated detail objects.
	 * @param code Message I18N resource code
	 * @param params Additional data for the message
	 * @throws RecordableException if the detail cannot be added
	 */
	public void addErrorDetail(I18NCode code, Object[] params) throws RecordableException
	{
		// The product locale comes from the record's headers, so m_header must be set.
		BaseHistoryDetail detail = makeDetail(code, params, SeverityEnum.error, getHeaders());
		if (detail != null)
			addDetail(detail);		
	}

	/**
	 * Adds a detail under the history. If the first attempt fails with a client error and a signed
	 * lookup still finds the history, it retries once with trust, which also leaves trust on for
	 * later calls; otherwise it throws.
	 */
	public void addDetail(BaseHistoryDetail detail) throws RecordableException 
	{
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryRecord.addDetail");
		try
		{
			// Without a history there is no search path to add under.
			if (m_history == null)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to update history as no history has been created yet.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
			
			try 
			{
				doAddDetail(detail);
			} 
			catch (SDKClientException e) 
			{
				// Retry with trust if the history still exists.
				if (existsInCM(m_history.getSearchPath().getValue()) != null)
					doTrustedAddDetail(detail);
				else
				{
					SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to add the history detail to the history.");
					SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, e);
					throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY, e);
				}
			} 
			catch (EMFSecurityException e) 
			{
				// Security errors are not retried.
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to add the history detail to the history.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
		}
		finally
		{
			zipiTimer.stop();
		}
	}

	/**
	 * Writes a new status; a null status does nothing. After a client error, the call is retried
	 * with trust only for terminating statuses and only when the history can still be found. Other
	 * statuses and missing histories end in an exception.
	 */
	public void update(EventStatus status) throws RecordableException 
	{
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryRecord.update");
		try
		{
			if (m_history == null)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Unable to update history as no history has been created yet.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
	
			if (status != null)
			{
				try 
				{
					doUpdateStatus(status);
				} 
				catch (SDKClientException e) 
				{
					// A history without a search path cannot be looked up, so no retry is
					// possible. The null check also keeps existsInCM from being called with it.
					if(m_history.getSearchPath() == null || existsInCM(m_history.getSearchPath().getValue()) == null)
					{
						// The history's search path is not available, cannot retry.
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to add the history detail to the history." + m_parentID + " searchPath unavailable.");
						throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY, e);
					}
					else if(isTerminatingStatus(status))
					{
						// Retry with trust when the status being set is a terminating one.
						doTrustedUpdate(status);
					}
					else
					{
						SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to add the history detail to the history.");
						SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, e);
						throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY, e);
					}
				} 
				catch (EMFSecurityException e) 
				{
					// Security errors are never retried.
					SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + e.getMessage());
					SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[EMFSecurityException] Unable to add the history detail to the history.");
					throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
				}
			}
		}
		finally
		{
			zipiTimer.stop();
		}
	}

	/**
	 * Returns the JobBiBusHeaders built in the constructor, which is a different object from the
	 * one passed in.
	 */
	public JobBiBusHeaders getHeaders() 
	{
		return m_header;
	}

	/**
	 * Turns trust on for this and every later request, then repeats the status update once; a
	 * second failure is final.
	 */
	private void doTrustedUpdate(EventStatus status) throws RecordableException
	{
		m_useTrusted = true;
		try 
		{
			doUpdateStatus(status);
		} 
		catch (SDKClientException ex) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to add the history detail to the history.");
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, ex);
			throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY, ex);
		} 
		catch (EMFSecurityException ex) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + ex.getMessage());
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[EMFSecurityException] Unable to add the history detail to the history.");
			throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
		}		
	}

	/**
	 * Same pattern as doTrustedUpdate, applied to a detail add.
	 */
	private void doTrustedAddDetail(BaseHistoryDetail detail) throws RecordableException
	{
		m_useTrusted = true;
		try 
		{
			doAddDetail(detail);
		} 
		catch (SDKClientException ex) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to add the history detail to the history.");
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, ex);
			throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY, ex);
		} 
		catch (EMFSecurityException ex) 
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + ex.getMessage());
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[EMFSecurityException] Unable to add the history detail to the history.");
			throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
		}		
	}

	/**
	 * True for the five statuses that end a run. The same five get a completion time in
	 * doUpdateStatus.
	 */
	private boolean isTerminatingStatus(EventStatus status)
	{
		if (EventStatus.CANCELLED.equals(status) ||
				EventStatus.FAILED.equals(status) ||
				EventStatus.PURGED.equals(status) ||
				EventStatus.SUCCEEDED.equals(status) ||
				EventStatus.TERMINATED.equals(status))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Synchronized so concurrent updates on one record compare against and set m_currentStatus one
	 * at a time.
	 */
	private synchronized void doUpdateStatus(EventStatus status) throws SDKClientException, EMFSecurityException
	{
		// Nothing to do if the status is unchanged or the transition is not valid.
		if (status.equals(m_currentStatus))
			return;
		
		try
		{
			EventTransition.validate(m_currentStatus, status);
		}
		catch (MonitorServiceException ex)
		{
			// A rejected transition is not an error. The update is dropped, m_currentStatus stays
			// as it was, and the caller sees a normal return.
			return;
		}
		// Only searchPath and storeID identify the target. The update carries just the new status
		// and, where due, one timestamp.
		History updateHistory = new History(); 
		updateHistory.setSearchPath(m_history.getSearchPath());	
		updateHistory.setStoreID(m_history.getStoreID());	
		DateTimeProp actualExecuting = null;
		DateTimeProp actualCompletion = null;
		
		// EXECUTING sets actualExecutionTime to now. SUCCEEDED, CANCELLED, PURGED, TERMINATED or
		// FAILED set actualCompletionTime. Any other status sends the status alone.
		if(EventStatus.EXECUTING.equals(status))
		{
			actualExecuting = getDateTimeProp(new Date());
			updateHistory.setActualExecutionTime(actualExecuting);
		}
		else if (EventStatus.SUCCEEDED.equals(status) ||
				EventStatus.CANCELLED.equals(status) ||
				EventStatus.PURGED.equals(status) ||
				EventStatus.TERMINATED.equals(status) ||				
				EventStatus.FAILED.equals(status))
		{			
			actualCompletion = getDateTimeProp(new Date());
			updateHistory.setActualCompletionTime(actualCompletion);
		}
		
		NmtokenProp statusProp = new NmtokenProp();
		statusProp.setValue(status.statusName());
		updateHistory.setStatus(statusProp);

		// A new port is obtained for each update and closed in the finally block after the CAM is
		// restored.
		ContentManagerServiceClientPort cmPort = getCmPort();
		CAM cam = cmPort.getBiBusHeader().getCAM();
		try
		{
			if (m_useTrusted)
			{
				signNextRequest(cmPort);
				cmPort.getBiBusHeader().setCAM(null);
			}
		
			cmPort.update(new BaseClass[]{ updateHistory }, new UpdateOptions());
			// Local state changes only after the server accepts the update, so a failed call
			// leaves m_currentStatus unchanged and a retry validates the same transition again.
			m_currentStatus = status;
			m_history.setStatus(statusProp);
			
			if(actualExecuting != null)
				m_history.setActualExecutionTime(actualExecuting);
			if(actualCompletion != null)
					m_history.setActualCompletionTime(actualCompletion);
		}
		finally
		{
			if (cmPort != null)
			{
				cmPort.getBiBusHeader().setCAM(cam);
				cmPort.close();
			}			
		}
	}
	
	/**
	 * Builds a request-arguments detail stamped with the current time; never returns null.
	 */
	public static BaseHistoryDetail makeDetail(Option[] options, ParameterValue[] parameterValues)
	{
		HistoryDetailRequestArguments hdra = new HistoryDetailRequestArguments();
		hdra.setDetailTime(getDateTimeProp(new Date()));
		
		hdra.setOptions(ObjectModelUtil.makeOptionArrayProp(options));
		hdra.setParameters(ObjectModelUtil.makeParameterArrayProp(parameterValues));
		
		return hdra;
	}
	
	/**
	 * Returns null for a null code. Otherwise the message is localized to the product locale taken
	 * from headers, which must be non-null, and wrapped in a HistoryDetail with the given severity
	 * and the current time.
	 */
	public static BaseHistoryDetail makeDetail(I18NCode code, Object[] params, SeverityEnum severityEnum, JobBiBusHeaders headers)
	{
		if (code == null)
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("HistoryRecord.addDetail - message code is null (add ignored)");
			return null;
		}
		
		SeverityEnumProp severity = new SeverityEnumProp();
		severity.setValue(severityEnum);
		
		// Get the product locale
		Locale locale = headers.getProductLocale();
		
		// Get the localized message based on the product locale
		String detailMessage = I18NUtil.getMessage(code, params, LocaleUtil.createProductLocale(locale.toString()));
						
		HistoryDetail detail = buildDetail(detailMessage);
		detail.setSeverity(severity);
		
		return detail;
	}

	/**
	 * Builds a History from a persisted task record. For a restarted task, the event ID comes from
	 * the restart ID and the task's own event ID becomes restartEventID.
	 */
	public static History buildHistory(final TaskRecord task, final StringProp parentID)
	{
		History history = new History();
		IEventId eventId = null;
		String restartEventId = null;

		// With taskId A and restartId B, eventID comes from B and restartEventID from A. With no
		// restartId, eventID comes from A and restartEventID stays unset.
		if (task.getRestartId() == null)
		{
			eventId = TSE.getInstance().getEventId(task.getTaskId());
		}
		else
		{
			eventId = TSE.getInstance().getEventId(task.getRestartId());
			restartEventId = TSE.getInstance().getEventId(task.getTaskId()).toXMLString(); 
		}

		// Addresses the history by the task's store ID through a storeID(...) search path.
		history.setSearchPath(getStringProp("storeID('" + task.getTaskStoreId() + "')"));
		// Task times of zero or less mean not set and map to null.
		history.setActualCompletionTime(task.getActualCompletionTime() > 0 ? getDateTimeProp(new Date(task.getActualCompletionTime())) : null);
		history.setActualExecutionTime(task.getActualExecutionTime() > 0 ? getDateTimeProp(new Date(task.getActualExecutionTime())) : null);
		history.setDefaultName(getTokenProp(eventId.toXMLString()));
		history.setDispatcherID(getGuidProp(task.getDispatcherId()));
		if(restartEventId != null)
			history.setRestartEventID(ObjectModelUtil.makeStringProp(restartEventId));
		history.setEventID(getStringProp(eventId.toXMLString()));
		history.setScheduleTriggerName(getStringProp(task.getScheduleTriggerName())); 

		String scheduleType = task.getScheduleType();
		if (scheduleType != null)
		{
			NmtokenProp typeProp = new NmtokenProp();
			typeProp.setValue(scheduleType);
			history.setScheduleType(typeProp);
		}
		// A single account, built from the task's account path, is shared by the owner and user
		// properties.
		Account account = new Account();
		account.setSearchPath(getStringProp(task.getAccountPath()));
		BaseClassArrayProp bcap = new BaseClassArrayProp();
		bcap.setValue(new BaseClass[] {account});
		history.setOwner(bcap);
		history.setUser(bcap);
		history.setTenantID(getStringProp(task.getTenantId()));

		if (parentID != null)
			history.setOwnerEventID(parentID);

		// The task's timestamp serves as the requested execution time.
		history.setRequestedExecutionTime(getDateTimeProp(new Date(task.getTimeStamp())));

		try
		{
			NmtokenProp prop = new NmtokenProp();
			TaskStateRecord tsr = new TaskStateRecord();
			// Status comes from the persisted task state record, mapped through
			// TaskStatus.mapStatus to an event status name.
			tsr.find(task.getTaskId());
			prop.setValue(TaskStatus.mapStatus(tsr.status).statusName());
			history.setStatus(prop);
		}
		catch(TaskPersistLayerException e)
		{
			// Leave the status property unset.
		}
		
		return history;
	}

	/**
	 * Adds the detail as a child of m_history's search path on a new port, signing the request
	 * when trust is on. Exceptions pass to the caller, which decides whether to retry.
	 */
	private void doAddDetail(BaseHistoryDetail detail) throws SDKClientException, EMFSecurityException
	{
		ContentManagerServiceClientPort cmPort = getCmPort();
		CAM cam = cmPort.getBiBusHeader().getCAM();
		try
		{
			if (m_useTrusted)
			{
				signNextRequest(cmPort);
				cmPort.getBiBusHeader().setCAM(null);
			}
	            
			// m_history must have a search path, which createHistory or the History constructor
			// provides.
			SearchPathSingleObject searchPath = new SearchPathSingleObject(m_history.getSearchPath().getValue());
			cmPort.add(searchPath, new BaseClass[]{ detail }, new AddOptions());			
		}
		finally
		{
			if (cmPort != null)
			{
				cmPort.getBiBusHeader().setCAM(cam);
				cmPort.close();
			}
		}		
	}

	public History getHistory()
	{
		return m_history;
	}
	
	/**
	 * Null unless create fetched the parent, which happens only while trust was off.
	 */
	public BaseClass getBaseClass()
	{
		return m_baseClass;
	}
	
	/**
	 * Setting true before create skips the parent lookup and the permission check entirely.
	 */
	public void setUseTrusted(boolean useTrusted)
	{
		m_useTrusted = useTrusted;
	}
	
	public EventStatus getStatus()
	{
		return m_currentStatus;
	}
	
	/**
	 * Reads all detail children of the object with the given store ID, fetching only the detail
	 * text. Returns null when the query returns null. Every returned object must be a
	 * HistoryDetail, or System.arraycopy throws ArrayStoreException.
	 */
	public HistoryDetail[] readHistoryDetails(String storeID) throws RecordableException
	{
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryRecord.readHistoryDetails");
		try
		{
			ContentManagerServiceClientPort cmPort = getCmPort();
			CAM cam = cmPort.getBiBusHeader().getCAM();
			BaseClass[] objs = null;
			try
			{
				if (m_useTrusted)
				{
					signNextRequest(cmPort);
					cmPort.getBiBusHeader().setCAM(null);
				}
		
				// The store ID is placed into the path as given, inside double quotes.
				SearchPathMultipleObject sp = new SearchPathMultipleObject("storeID(\"" + storeID + "\")/historyDetail");
				objs = cmPort.query(sp,
					new PropEnum[] {
						PropEnum.detail
						}, new Sort[] {}, new QueryOptions());				
			}
			catch (SDKClientException e)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + e.getMessage());
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to query the history detail.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
			catch (EMFSecurityException e)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + e.getMessage());
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[EMFSecurityException] Unable to query the history detail.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
			finally
			{
				if (cmPort != null)
				{
					cmPort.getBiBusHeader().setCAM(cam);
					cmPort.close();
				}			
			}
			if (objs == null) return null;
			HistoryDetail[] details = new HistoryDetail[objs.length];
		    System.arraycopy(objs, 0, details, 0, objs.length);
		    return details;
		}
		finally
		{
			zipiTimer.stop();
		}
	}
	
	/**
	 * Reads one object by store ID and returns null unless exactly one result comes back. The
	 * result is only returned and does not replace m_history.
	 */
	public History readHistory(String storeID) throws RecordableException
	{
		History history = null;
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryRecord.readHistory");
		try
		{
			ContentManagerServiceClientPort cmPort = getCmPort();
			CAM cam = cmPort.getBiBusHeader().getCAM();
			BaseClass[] objs = null;
			try
			{
				if (m_useTrusted)
				{
					signNextRequest(cmPort);
					cmPort.getBiBusHeader().setCAM(null);
				}
		
				SearchPathMultipleObject sp = new SearchPathMultipleObject("storeID(\"" + storeID + "\")");
				objs = cmPort.query(sp, new PropEnum[] {
					PropEnum.searchPath, 
					PropEnum.storeID, 
					PropEnum.defaultName, 
					PropEnum.eventID,
					PropEnum.restartEventID,
					PropEnum.requestedExecutionTime, 
					PropEnum.status, 
					PropEnum.actualExecutionTime,
					PropEnum.maximumDetailSeverity
					}, new Sort[] {}, new QueryOptions());

				// The single result is cast to History, so the store ID must name a history
				// object.
				if (objs != null && objs.length == 1)
					history = (History) objs[0];
			}
			catch (SDKClientException e)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + e.getMessage());
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[SDKClientException] Unable to query the history.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
			catch (EMFSecurityException e)
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Security error: " + e.getMessage());
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[EMFSecurityException] Unable to query the history.");
				throw new RecordableException(I18NCode.MSG_UNABLE_UPDATE_HISTORY);
			}
			finally
			{
				if (cmPort != null)
				{
					cmPort.getBiBusHeader().setCAM(cam);
					cmPort.close();
				}			
			}
		}
		finally
		{
			zipiTimer.stop();
		}

		return history;
	}		
	
	/**
	 * Builds the local History that createHistory sends. The requested time is now and the
	 * dispatcher ID is the current request's tracking base name; owner event and user are set only
	 * when known.
	 */
	private History buildHistory(IEventId id, EventStatus status) 
	{
		DateTimeProp requested = getDateTimeProp(new Date());

		NmtokenProp statusProp = new NmtokenProp();
		statusProp.setValue(status.statusName());

		History history = new History();
		history.setEventID(ObjectModelUtil.makeStringProp(id.toXMLString()));
		history.setRestartEventID(ObjectModelUtil.makeStringProp(m_restartID));
		history.setRequestedExecutionTime(requested);
		history.setStatus(statusProp);
		String dispatcherID = Tracking.getInstance().getRequestIDBaseName();
		history.setDispatcherID(ObjectModelUtil.makeGuidProp(dispatcherID));

		if(m_parentID != null)
			history.setOwnerEventID(ObjectModelUtil.makeStringProp(m_parentID));
		
		if(m_userAccount != null)
		{
			BaseClass[] bc = { m_userAccount };
			BaseClassArrayProp bcap = new BaseClassArrayProp();
			bcap.setValue(bc);
			history.setUser(bcap);
		}

		return history;
	}
	
	/**
	 * Wraps a value in the matching property type; the string, GUID and date helpers below follow
	 * the same pattern.
	 */
	private static TokenProp getTokenProp(String value)
	{
		TokenProp prop = new TokenProp();
		prop.setValue(value);
		return prop;
	}

	private static StringProp getStringProp(String value)
	{
		StringProp prop = new StringProp();
		prop.setValue(value);
		return prop;
	}

	private static GuidProp getGuidProp(String value)
	{
		GuidProp prop = new GuidProp();
		Guid guid = new Guid();
		guid.set_value(value);
		prop.setValue(guid);
		return prop;
	}
	
	/**
	 * Dates are stored as UTC calendars.
	 */
	private static DateTimeProp getDateTimeProp(Date date)
	{
		DateTimeProp dtp = new DateTimeProp();
		dtp.setValue(TimeUtils.dateToUTCJavaCalendar(date));
		return dtp;
	}


	/**
	 * The text is optional; the detail time is always now.
	 */
	private static HistoryDetail buildDetail(String detail)
	{
		HistoryDetail historyDetail = new HistoryDetail();
		
		if(detail != null)
		{
			StringProp stringProp = new StringProp();
			stringProp.setValue(detail);
			
			historyDetail.setDetail(stringProp);
		}
		
		Date detailTime = new Date();
		DateTimeProp detailTimeProp = new DateTimeProp();
		detailTimeProp.setValue(TimeUtils.dateToUTCJavaCalendar(detailTime));
		
		historyDetail.setDetailTime(detailTimeProp);
		
		return historyDetail;
	}
	
	/**
	 * Links the new history to the parent run's history by adding a related-history detail under
	 * it, and does nothing without a parent ID. The port belongs to the caller and is left open;
	 * only its CAM is restored.
	 */
	private void addRelatedHistory(ContentManagerServiceClientPort cmPort) throws SDKClientException, EMFSecurityException
	{
		if(m_parentID == null)
			return;
		
		HistoryDetailRelatedHistory historyDetail = buildRelatedHistory(null,  null);
		// The parent's history is found by its eventID attribute, with m_parentID placed into the
		// path as given.
		String parentHistorySearchPath = "//history[@eventID='" + m_parentID + "']";
		HistoryUpdateTrustedChecker checker = new HistoryUpdateTrustedChecker(m_header.getBiBusHeader());
		
		if (!m_useTrusted)
		{
			// If the parent's history needs trust, trust is turned on for this record's later
			// requests too.
			m_useTrusted = checker.determineTrustedFlagState(parentHistorySearchPath);
		}
		
		CAM cam = cmPort.getBiBusHeader().getCAM(); 
		if (m_useTrusted)
		{
			signNextRequest(cmPort);
			cmPort.getBiBusHeader().setCAM(null);
		}
		
		AddOptions options = new AddOptions();
		options.setIgnoreInvalidObjectReference(true);
		
		try
		{
			cmPort.add(new SearchPathSingleObject(parentHistorySearchPath), new BaseClass[]{ historyDetail }, options);
		}
		catch (SDKClientException e)
		{
			// Only rethrow if the parent history exists; a missing parent history is ignored.
			if(existsInCM(parentHistorySearchPath) != null)
			{
				// The parent history exists, so the failure is passed on to createHistory's
				// handlers. A missing parent history is not treated as an error.
				throw e;
			}
		}
		finally
		{
			cmPort.getBiBusHeader().setCAM(cam);
		}
	}
	
	/**
	 * Builds a related-history detail that points at m_history and is stamped with detailTime, or
	 * now when that is null. In this class it is called only with two nulls.
	 */
	private HistoryDetailRelatedHistory buildRelatedHistory(String detail, Date detailTime)
	{
		HistoryDetailRelatedHistory historyDetail = new HistoryDetailRelatedHistory();
		
		if(detail != null)
		{
			XmlEncodedXML xmlEncodedDetail = new XmlEncodedXML(detail);
			XmlEncodedXMLProp xmlEncodedDetailProp = new XmlEncodedXMLProp();
			
			xmlEncodedDetailProp.setValue(xmlEncodedDetail);
		}
		
		if(detailTime == null)
			detailTime = new Date();
		
		DateTimeProp detailTimeProp = new DateTimeProp();
		detailTimeProp.setValue(TimeUtils.dateToUTCJavaCalendar(detailTime));
		historyDetail.setDetailTime(detailTimeProp);
		
		// m_history must already be the server copy here so the link refers to the stored history.
		BaseClass[] baseClassArray = {m_history};
		BaseClassArrayProp bcap = new BaseClassArrayProp();
		bcap.setValue(baseClassArray);
		historyDetail.setRelated(bcap);
		
		return historyDetail;
	}
	
	/**
	 * Each call asks the client for a port built on m_header. Every method that obtains one
	 * restores its CAM and closes it in a finally block.
	 */
	private ContentManagerServiceClientPort getCmPort()
	{
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(m_header);
		port.setLogCategory(MonitorCategory.RUNTIME);	
		return port;
	}
	
	/**
	 * Determine if the target of a search path exists in CM or not.
	 * 
	 * @param searchPath The search path of the object to check for existence
	 * @return The resolved search path if the target exists, or null if it does not.
	 */
	private String existsInCM(String searchPath)
	{
		String path = null;
		ContentManagerServiceClientPort cmPort = getCmPort();
		CAM cam = cmPort.getBiBusHeader().getCAM();
		
		try
		{
			PropEnum[] props = new PropEnum[] 
			{
				PropEnum.searchPath
			};
			
			// Temporarily trust the request.
			cmPort.getBiBusHeader().setCAM(null);
			// The lookup is always signed, whatever m_useTrusted says, so it finds objects the
			// user cannot see. This lets callers tell an absent object from an inaccessible one.
			signNextRequest(cmPort);
			
			BaseClass[] baseClasses = cmPort.query(
										new SearchPathMultipleObject(searchPath), 
										props, 
										null, // No sorting.
										new QueryOptions());
			// The first match's search path is returned. Errors are logged and yield null, the
			// same result as not found.
			if (baseClasses != null && baseClasses.length >= 1)
			{
				path = (baseClasses[0].getSearchPath() != null) ? baseClasses[0].getSearchPath().getValue() : null;
			}
			
		} catch (SDKClientException e)
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("HistoryRecord.existsInCM(" + searchPath + ") - CM query threw an SDKClientException: " + e.getLocalizedMessage());
		}
		catch (EMFSecurityException e)
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("HistoryRecord.existsInCM(" + searchPath + ") - CM query threw a EMFSecurityException: " + e.getLocalizedMessage());
		}
		finally
		{
			if (cmPort != null)
			{			
				cmPort.getBiBusHeader().setCAM(cam);
				cmPort.close();
			}
		}
		
		return path;
	}	

	/**
	 * Marks the port's next request for signing with a fixed identifier; every caller clears the
	 * CAM right after.
	 */
	private void signNextRequest(ContentManagerServiceClientPort cmPort)
	{
		cmPort.signNextRequest("JSM", false);
	}
}

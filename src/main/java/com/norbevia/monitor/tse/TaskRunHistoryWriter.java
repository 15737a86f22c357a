/*
 * Records a task run's history in one of two modes: live, against a content-store History object,
 * or deferred until the run finishes. The constructor picks the mode through checkWrite and
 * prepares a HistoryRecord, reusing a stored history id when the task already has one. In live
 * mode, createHistory, updateHistoryStatus and the add*Detail methods write straight through that
 * record. In deferred mode, the detail methods persist details against the task id, and the three
 * writeFinalHistory* methods later walk the task tree, build one History per task with its
 * details, fold maximum severities upward and add the results to the content store. The root-task
 * variant saves the new history store id in the task record, and addInfoToList then reads that
 * root history back instead of building another.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRelatedHistory;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.bursting.BurstDistribution;
import com.norbevia.monitor.impl.state.HistoryRecord;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.historyHelp.HistoryAndDetails;
import com.norbevia.monitor.tse.historyHelp.HistoryIterator;
import com.norbevia.monitor.tse.historyHelp.HistoryListHelper;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaskRunHistoryWriter implements com.norbevia.monitor.tse.HistoryWriter
{
	/**
	 * One BurstDistribution is shared by every instance and used only to propagate child-task
	 * errors between the built history lists.
	 */
	private static final BurstDistribution burstDistribution = new BurstDistribution();
	/**
	 * Live history handle. It stays null when the task names a stored history that the content
	 * store no longer returns; the null-guarded live-mode writes below are then skipped.
	 */
	private  HistoryRecord record;
	
	/**
	 * True writes each change to the content store as it happens; false defers writing until a
	 * writeFinalHistory* call. Set once by checkWrite in the constructor.
	 */
	private boolean writeAsWeGo = false;
	private BiBusRunContext runContext;
	
	/**
	 * checkWrite runs first so the mode is known, though the record below is prepared in both
	 * modes.
	 */
	TaskRunHistoryWriter(BiBusRunContext run, String serviceName)
	{
		this.runContext = run;
		checkWrite(serviceName);
		
		// The account search path from the run spec becomes the owner account for a newly built
		// history record.
		String execUserSP = run.getBiBusRunSpec().getAccountPath();

		Account userAccount = new Account();
		StringProp prop = new StringProp();
		prop.setValue(execUserSP);
		userAccount.setSearchPath(prop);

		// create a HistoryRecord so we know what to update.
		if(run.task.getHistoryStoreId() != null) {
			// we have stored id already so lets use it
			Guid guid = new Guid();
			guid.set_value(run.task.getHistoryStoreId());
			SearchPathSingleObject historyPath = ObjectModelUtil.getSearchPath(guid);
			// The stored history is looked up by its guid search path using the run's header; a
			// null result leaves record null.
			History history = CommonHistoryHelper.getHistoryFromCM(historyPath.get_value(), run.header.getBiBusHeader());

			// only set it if its still here
			if(history != null ) {
				record = new HistoryRecord(history, run.header);
			}
		} else {
			// With no stored id, prepare a record for the run spec's search path, with the
			// parent's event id (null for a top-level run) and the restart id; its History stays
			// null until createHistory calls create.
			SearchPathSingleObject sp = new SearchPathSingleObject();
			sp.set_value(run.getBiBusRunSpec().searchPath);
			record = new HistoryRecord(
					sp,
					run.parentID == null ? null: run.parentID.toEventId(),
					run.getRestartID(),
					run.header,
					userAccount
			);
		}
	}

	/**
	 * Live mode only, and only when the record exists but holds no History yet, so a record that
	 * already has one is left as is. The status is mapped through TaskStatus.mapStatus, and a
	 * RecordableException is rethrown through TSE.throwException.
	 */
	public void createHistory(TaskStatus status) throws com.norbevia.monitor.tse.TSEException {
		if(!writeAsWeGo) return;

		try {
			if(record != null) {
				if(record.getHistory() == null) {
					record.create(
							runContext.getEventId(),
							TaskStatus.mapStatus(status));
				}
			}
		} catch (com.norbevia.monitor.impl.state.RecordableException e) {
			TSE.throwException(e);
		}
	}

	/**
	 * In live mode the error detail goes onto the record, or nowhere if record is null. In
	 * deferred mode it is built with severity error and the run header and handed to the run
	 * context, and a persistence failure becomes a TSEException.
	 */
	public void addErrorDetail(I18NCode code, Object[] params) throws com.norbevia.monitor.tse.TSEException {
		if(writeAsWeGo) {
			try {
				if(record != null) {
					record.addErrorDetail(code, params);
				}
			} catch (RecordableException e) {
				TSE.throwException(e);
			}
		} else { // async detail write
			try {
				BaseHistoryDetail detail = HistoryRecord.makeDetail(code, params, SeverityEnum.error, runContext.header);
				runContext.addErrorDetail(detail);
			}
			catch (TaskPersistLayerException ex)
			{
				throw new com.norbevia.monitor.tse.TSEException(ex);
			}
		}
	}

	/**
	 * Same split as addErrorDetail, but the deferred info detail is stored directly with
	 * TaskPersistLayer under the run's task id as a one-element array.
	 */
	public void addInfoDetail(I18NCode code, Object[] params) throws com.norbevia.monitor.tse.TSEException {
		if(writeAsWeGo) {
			try {
				if(record != null) {
					record.addInfoDetail(code, params);
				}
			} catch (RecordableException ex) {
				TSE.throwException(ex);
			}
		} else { // async detail write
			try {
				BaseHistoryDetail details = HistoryRecord.makeDetail(code, params, SeverityEnum.info, runContext.header);
				TaskPersistLayer.getInstance().addTaskDetails(runContext.getTaskId(), new BaseHistoryDetail[]{details});
			}
			catch (TaskPersistLayerException ex)
			{
				throw new com.norbevia.monitor.tse.TSEException(ex);
			}
		}
	}

	/**
	 * Re-applies the run context's current status through the overload below.
	 */
	public void updateHistoryStatus() throws com.norbevia.monitor.tse.TSEException {
		updateHistoryStatus(runContext.getStatus());
	}

	/**
	 * Deferred mode ignores status changes entirely, so the status is not stored on the run
	 * context then either.
	 */
	public void updateHistoryStatus(TaskStatus status) throws com.norbevia.monitor.tse.TSEException {
		if(!writeAsWeGo) return;

		try {
			// The status is stored on the run context before the record is touched, so the context
			// reflects it even when the write below fails.
			runContext.setStatus(status);
			// if we're updating this to purged, there might not be a history yet since there might have been non-run time details, like access denied.  In this case, lets create a history for this one
			if(TaskStatus.PURGED == runContext.getStatus() && record != null && record.getHistory() == null ) {
				// A PURGED status creates the history directly with that status instead of
				// updating. A non-purged status with no History still goes to record.update.
				this.createHistory(TaskStatus.PURGED);
			} else if(record != null) {
				record.update(TaskStatus.mapStatus(status));
			}
		} catch (RecordableException ex) {
			TSE.throwException(ex);	        	
		}
	}

	/**
	 * Records the request options and parameter values as one detail. In deferred mode it is
	 * stored with TaskPersistLayer under the task id, like addInfoDetail.
	 */
	public void addRequestArgumentsDetail(Option[] options, ParameterValue[] pvs) throws TSEException {
		if(writeAsWeGo) {
			try {
				if(record != null) {
					record.addRequestArgumentsDetail(options, pvs);
				}
			} catch (RecordableException e) {
				TSE.throwException(e);
			}
		} else { // async detail write
			try {
				BaseHistoryDetail details = HistoryRecord.makeDetail(options, pvs);
				TaskPersistLayer.getInstance().addTaskDetails(runContext.getTaskId(), new BaseHistoryDetail[]{details});
			}
			catch (TaskPersistLayerException ex)
			{
				throw new com.norbevia.monitor.tse.TSEException(ex);
			}
		}

	}

	/**
	 * Deferred mode only: builds histories for this task and its descendants, except those
	 * addChildSteps skips, then adds them to the content store. Returns the task ids gathered in
	 * the list, or an empty array in live mode.
	 */
	public String[] writeFinalHistory() throws TSEException {

		String[] taskIDs = new String[0];
		
		TSE.trace(this, "write final history called ");
		// if we're writing as we go we don't do this.
		if(writeAsWeGo) return (new String[0]);

		// Filled in parent-before-child order: addInfoToList puts this task first and
		// addChildSteps walks the descendants depth first.
		HistoryListHelper historyList = new HistoryListHelper();
		try {
			TaskRecord record = NCTaskQueueTable.getInstance().find(runContext.getTaskId(), false);  // get actual record 
			SeverityEnumProp rootMax = new SeverityEnumProp(); // max severity in history steps (children and it's details)
			// The root has no parent history, so no related-history detail is attached to it.
			History me = addInfoToList(historyList, record, null, rootMax);
			addChildSteps(historyList, record, me, rootMax); // adds entire chain of children

			me.setMaximumDetailSeverity(rootMax); // already updated by addChildSteps
			
		} catch (TaskPersistLayerException ex) {
			// Build failures are logged and traced, not thrown; whatever entries were added before
			// the failure are still written below.
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. TaskPersistLayerException: " + ex);
		} catch (RecordableException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. RecordableException: " + ex);
		} catch (Exception ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Exception: " + ex);
		}
		try {
			HistoryIterator historyBundle = historyList.iterator();
			// make sure there's a parent one.

			if (historyBundle.hasNext()) {
				// The first entry is this task's history. Unlike the children, a failure adding it
				// is not caught per entry; SDK client and security failures end the whole write in
				// the outer catch, leaving the children unwritten.
				HistoryAndDetails rootHistories = historyBundle.next();
				TSE.trace(runContext.getTaskId(), "adding parent history ");

				rootHistories.add(runContext.header, true);
				TSE.trace(runContext.getTaskId(), "adding child histories ");
				while(historyBundle.hasNext()) {
					HistoryAndDetails childHistories = historyBundle.next();
					// Each child is added on its own, so one failing child is logged and the rest
					// are still attempted.
					try {
						childHistories.add(runContext.header, true);
					} catch (LocalizableException loc) {
						SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, loc);
						TSE.trace("problem adding child history " + loc.getLocalizedMessage());
						TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. LocalizableException: " + loc);
						continue;
					} catch (Throwable t) {
						SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, t);
						TSE.trace("fatal error adding child history " + t.getMessage());
						TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Throwable: " + t);
						continue;
					}
				}
			}
		} catch (SDKClientException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. SDKClientException: " + ex);
		} catch (EMFSecurityException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. EMFSecurityException: " + ex);
		} finally {
			// Runs even after a failure, so the caller gets the ids of every task whose history
			// was put in the list, whether it was written or not.
			taskIDs = historyList.getTaskIds();	
			historyList = null;
		}
		
		return taskIDs;
	}

	/**
	 * Like writeFinalHistory, but only the root history is written. Child histories are built into
	 * a separate list, used only to propagate child errors into the root entry. SDK client or
	 * security failures while writing are rethrown as TSEException.
	 */
	public String[] writeFinalHistoryForRootTask() throws TSEException {
		
		String[] taskIDs = new String[0];

		TSE.trace(this, "TSE_WFH: writeFinalHistoryForRootTask called");
		// if we're writing as we go we don't do this.
		if(writeAsWeGo) return (new String[0]);

		HistoryListHelper historyList = new HistoryListHelper();
		TaskRecord record = null;
		try {
			record = NCTaskQueueTable.getInstance().find(runContext.getTaskId(), false);  // get actual record 
			SeverityEnumProp rootMax = new SeverityEnumProp(); // max severity of the root task's details
			History me = addInfoToList(historyList, record, null, rootMax);
			// Children get a throwaway severity holder, so rootMax keeps only the root task's own
			// detail severity.
			HistoryListHelper childHistoryList = getChildHistory(record, me);
			// Propagation runs before the root is written, so whatever it changes in the root list
			// is included in the add below.
			burstDistribution.propagateChildTaskErrorsToRootHistory(historyList, childHistoryList);

			// Overwrites any maximum the direct children set on the root through addInfoToList,
			// leaving the root's own maximum.
			me.setMaximumDetailSeverity(rootMax);
			
		} catch (TaskPersistLayerException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. TaskPersistLayerException: " + ex);
		} catch (RecordableException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. RecordableException: " + ex);
		} catch (Exception ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Exception: " + ex);
		}
		
		try {
			HistoryIterator historyBundle = historyList.iterator();
			// make sure there's a parent one.

			if (historyBundle.hasNext()) {
				HistoryAndDetails rootHistories = historyBundle.next();
				TSE.trace(runContext.getTaskId(), "adding parent history ");

				rootHistories.add(runContext.header, true);
				// The new history's store id is saved on the task record, so later passes read
				// this root history from the content store rather than building a new one.
				record.setHistoryStoreId(rootHistories.getHistoryStoreId());

				// Only the HISTORY_STORE_ID field is updated; a failure here is logged and does
				// not fail the method.
				ArrayList updateFields = new ArrayList();
				updateFields.add("HISTORY_STORE_ID");
				try {
					record.update( (String[]) updateFields.toArray(new String[0]));
				} catch(TaskPersistLayerException e) {
					SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
					TSE.trace(e.getMessage());
					TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. TaskPersistLayerException: " + e);
				}
			}
		} catch (SDKClientException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. SDKClientException: " + ex);
			// Unlike writeFinalHistory, write failures here reach the caller; the finally block
			// still runs first.
			throw new TSEException(ex);
		} catch (EMFSecurityException ex) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
			TSE.trace(ex.getMessage());
			TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. EMFSecurityException: " + ex);
			throw new TSEException(ex);
		} finally {
			taskIDs = historyList.getTaskIds();
			historyList = null;
		}

		return taskIDs;
	}


	/**
	 * Builds all descendants of record into a new list under the parent me. A throwaway severity
	 * holder keeps the caller's severity totals untouched.
	 */
	private HistoryListHelper getChildHistory(TaskRecord record, History me) throws TaskPersistLayerException, RecordableException, SDKClientException, EMFSecurityException {
    	HistoryListHelper childHistory = new HistoryListHelper();
        addChildSteps(childHistory, record, me, new SeverityEnumProp());
        return childHistory;
  	}

	/**
	 * Deferred mode: writes the histories of the child tasks under the root, and adds the root
	 * itself first when it has no stored id. The root's maximum severity is updated only when the
	 * children raised it. Build and write failures are logged, never thrown, and the collected
	 * task ids are still returned.
	 */
	public String[] writeFinalHistoryForChildTasks()
	{
		String[] taskIDs = new String[0];

		TSE.trace(this, "writeFinalHistoryForChildTasks called ");

		if(writeAsWeGo) return (new String[0]);

		HistoryListHelper historyList = new HistoryListHelper();
        History rootHistory = null;
        // Holds the root task's own maximum, copied before the children are folded into
        // maxSeverity. It is used in the comparison that decides whether the root needs an update.
        SeverityEnumProp cachedRootMaxSeverity = new SeverityEnumProp();
        SeverityEnumProp maxSeverity = new SeverityEnumProp();

        // Times the build phase; it is stopped in the finally block whether or not building
        // succeeded.
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunHistoryWriter.writeFinalHistoryForChildTasks.BuildHistoryDetails"); 
        try 
        {
          TaskRecord record = NCTaskQueueTable.getInstance().find(runContext.getTaskId(), false);  // get actual record 

          rootHistory = addInfoToList(historyList, record, null, maxSeverity);

          // With no stored id, the root was just built in memory, so it is added to the content
          // store now; with a stored id, addInfoToList read it back instead.
          if (record.getHistoryStoreId() == null)
          {
            HistoryAndDetails thisHistory = new HistoryAndDetails( rootHistory );
            // add created history headers to CM
            thisHistory.add( runContext.header, true );
          }
          // cache the root task's max severity before the children are added to maxSeverity
          cachedRootMaxSeverity.setValue( maxSeverity.getValue() );
          // maxSeverity now collects the maximum of the root and every descendant, and becomes the
          // root's maximum.
          addChildSteps( historyList, record, rootHistory, maxSeverity );
          rootHistory.setMaximumDetailSeverity( maxSeverity );
        }
        catch (TaskPersistLayerException ex)
        {
          SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
          TSE.trace(ex.getMessage());
          TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. TaskPersistLayerException: " + ex);
        }
        catch (RecordableException ex)
        {
          SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
          TSE.trace(ex.getMessage());
          TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. RecordableException: " + ex);
        }
        catch (Exception ex)
        {
          SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
          TSE.trace(ex.getMessage());
          TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Exception: " + ex);
        }
        finally
        {
          zipiTimer.stop();
        }

        // now propagate errors between the child tasks at the non-root level
        burstDistribution.propagateChildTaskErrorsToNonRootParents(historyList);

        // log detail write to CM
        CAM cam = null;
        ContentManagerServiceClientPort port = null;
        // The same timer variable is reused for the write phase.
        zipiTimer = ZipiBridge.startTimer("TaskRunHistoryWriter.writeFinalHistoryForChildTasks.WriteHistoryDetailsToCM"); 
        try
        {
          HistoryIterator historyBundle = historyList.iterator();

          if (historyBundle.hasNext())
          {
            // A single port is opened only when there is something to write. It is shared by the
            // root update and every child add, and closed in the finally block.
            port = Client.instance().getContentManagerServiceClient(runContext.header);
            port.setLogCategory(MonitorCategory.RUNTIME);

            AddOptions options = new AddOptions();
            options.setIgnoreInvalidObjectReference(true);
            options.setReturnProperties( new PropEnum[] { PropEnum.searchPath, PropEnum.eventID } );
            
            // skip the root entry; rootHistory from above is used instead
            historyBundle.next();

            // for the special case of the root task I need to update the root task entry directly
            if (maxSeverity != null)
            {
              // pickMax returns its first argument only when it is strictly higher, so the root is
              // updated only when its children raised its maximum. For example, root details at
              // warn and a child at error give error against warn and an update; warn against warn
              // returns the cached holder and skips the update.
              if (pickMax(maxSeverity, cachedRootMaxSeverity) == maxSeverity)
              {
                try
                {
                  // substitute the header temporarily with JSM CAM before performing update
                  cam = port.getBiBusHeader().getCAM();
                  // Cleared only after cam is saved, because the finally block restores the port's
                  // CAM from cam when it is non-null.
                  port.getBiBusHeader().setCAM(null);
                  port.signNextRequest("JSM");
                  port.update(new BaseClass[] { rootHistory }, new UpdateOptions());
                }
                catch (LocalizableException loc)
                {
                  // A failed root update is logged, and the child writes still go ahead.
                  SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, loc);
                  TSE.trace("problem updating maxSeverity for root history " + loc.getLocalizedMessage());
                  TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. LocalizableException: " + loc);
                }
              }
            }
            
            TSE.trace(runContext.getTaskId(), "adding child histories ");
            while(historyBundle.hasNext())
            {
              HistoryAndDetails childHistories = historyBundle.next();
              try
              {
                // Each child goes through the shared port; one failing child is logged and the
                // loop moves on.
                childHistories.addChildHistory( port );
              }
              catch (LocalizableException loc)
              {
                SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, loc);
                TSE.trace("problem adding child history " + loc.getLocalizedMessage());
                TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. LocalizableException: " + loc);
                continue;
              }
              catch (Throwable t)
              {
                SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, t);
                TSE.trace("fatal error adding child history " + t.getMessage());
                TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Throwable: " + t);
                continue;
              }
            }
          }
        }
        catch (Exception ex)
        {
          SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
          TSE.trace(ex.getMessage());
          TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history for task [" + runContext.getTaskId() + "]. Exception: " + ex);
        }
        finally
        {
          // restore original CAM
          if (cam != null)
          {
            // Restored before the port is closed, and only if the root update got far enough to
            // save it.
            port.getBiBusHeader().setCAM(cam);
          }
        
          taskIDs = historyList.getTaskIds();
          historyList = null;

          if (port != null)
          {
            port.close();
          }
          zipiTimer.stop();
        }
		
		return taskIDs;
	}
	
	/**
	 * Collects the stored details of the parent task, then those of the children that
	 * TaskStateTable.getChildren returns for TaskStatus.FAILED, in that order. A null child array
	 * yields only the parent's details, and persistence failures go through TSE.throwException.
	 */
	public BaseHistoryDetail[] readParentHistoryDetails() throws com.norbevia.monitor.tse.TSEException, RecordableException {
		List historyDetailsList = new ArrayList();
		try {
			BaseHistoryDetail[] parentHistoryDetail = getDetails(runContext.parentID);
			historyDetailsList.addAll(Arrays.asList(parentHistoryDetail));
			
	    	TaskStateTable.StepInfo[] childSteps = TaskStateTable.getChildren(runContext.parentID, TaskStatus.FAILED);
	    	for( int i = 0; (childSteps != null) && (i < childSteps.length); ++i )
	    	{
	    		BaseHistoryDetail[] historyDetail = getDetails(childSteps[i].taskId);
				historyDetailsList.addAll(Arrays.asList(historyDetail));
	    	}
		} catch( TaskPersistLayerException e ) {
			TSE.throwException(e);
		}
		return (BaseHistoryDetail[])historyDetailsList.toArray(new BaseHistoryDetail[0]);
	}

	public History getHistory()
	{
		// Null when there is no record or its History has not been created yet.
		return (record == null) ? null : record.getHistory();
	}

	/**
	 * Live mode reads details from the content store through the task's stored history id, giving
	 * an empty array when the task record is not found. Deferred mode reads every detail saved for
	 * the task id.
	 */
	private BaseHistoryDetail[] getDetails(TaskID id) throws TaskPersistLayerException, RecordableException {
		BaseHistoryDetail[] historyDetails = new BaseHistoryDetail[0];

		if(writeAsWeGo) {
			TaskRecord etr = NCTaskQueueTable.getInstance().find(id, false);
			if (null != etr)
			{
				historyDetails = record.readHistoryDetails(etr.getHistoryStoreId());
			}
		} else {
			TaskHistoryDetailRecord detailsRecord = new TaskHistoryDetailRecord(id);
			historyDetails = detailsRecord.readAll();
		}
		return historyDetails;
	}
    
    /**
     * @return the History object for the given task.
     */
    private History addInfoToList(
    		HistoryListHelper historyList, 
    		TaskRecord record, 
    		History parent,
            SeverityEnumProp rootMax) 
    throws TaskPersistLayerException, RecordableException, EMFSecurityException, SDKClientException
    {
        HistoryAndDetails thisHistory = null;
        History me = null;

        // A stored id means the history already exists in the content store. It is read back with
        // trusted access and wrapped in a HistoryAndDetails holding no History, while its details
        // are still collected below.
        boolean historyExistsInCM = record.getHistoryStoreId() != null;
        if( historyExistsInCM )
        {
        	// read the history models from CM
        	this.record.setUseTrusted(true);
            me = this.record.readHistory(record.getHistoryStoreId());
            thisHistory = new HistoryAndDetails( null );
        }
        else
        {
            // only build histroy with no children; children will refer to this
            // when they are built
            
            me = HistoryRecord.buildHistory(
                    record, 
                    parent != null? parent.getEventID() : null );
           
            thisHistory = new HistoryAndDetails( me );
        }

        // lets validate the history values
        if(!EventStatusUtil.validateHistoryContainment(parent, me)) {
        	// Only traced; an invalid parent/child status pair does not stop the build.
        	TSE.trace("found illegal history status combination parent:  child:" + me.getStatus().getValue());
        }

        BaseHistoryDetail[] details = getDetails(record.getTaskId());
        // update details with required search paths

        SeverityEnumProp max = null;
        // Each detail is pointed at this task's history path and its severity is folded into max.
        // With details at info and error, max ends as error; with no details it stays null and is
        // set that way on me.
        for( int i = 0; i < details.length;  ++i )
        {
        	details[i].setSearchPath( getDetailPath(me) );
        	max = pickMax(max, details[i].getSeverity());
            thisHistory.AddDetail( details[i] );
        }
        
        me.setMaximumDetailSeverity(max);
        
        // pickMax can return rootMax itself, so its value is copied into the caller's holder
        // rather than replacing it; a null max leaves rootMax unchanged.
        SeverityEnumProp tempMax = pickMax(rootMax, max);
        rootMax.setValue(tempMax.getValue());

        if(parent != null) {
        	// get the parents max detail severity
        	SeverityEnumProp parentMax = parent.getMaximumDetailSeverity();
        	
        	// update the parent's max severity with this child
        	SeverityEnumProp temp2Max = new SeverityEnumProp();
        	// The parent's stored maximum becomes the higher of its own and this task's, raising
        	// severity by one level per call.
        	temp2Max = pickMax(parentMax, max);
        	parent.setMaximumDetailSeverity(temp2Max);
        	
        	
        	// lets just check for internal consistency.
        	if(temp2Max == null) {
        		TSE.trace("found illegal status severity values, null");
        	} else if(ObjectModelUtil.compareSeverity(temp2Max.getValue(), SeverityEnum.warn) > 0) {
        		if(EventStatus.SUCCEEDED.statusName().equals(parent.getStatus().getValue())) {
        			TSE.trace("found illegal status severity combination");
        		}
        	}
        	
        }
        
        // The arguments are this task's history and its parent's, so the root, with a null parent,
        // gets no related-history detail.
        HistoryDetailRelatedHistory related = getRelatedHistory( me, parent );
        
        if( related != null )
        {
            thisHistory.AddDetail( related );
        }

        // Keyed by the task id string.
        historyList.add(record.getTaskId().getID(), thisHistory);
        return me;
    }
    
    /**
     * Returns one of its two arguments, not a copy, so callers can test identity. A null side
     * yields the other side, and two nulls yield null.
     */
    private SeverityEnumProp pickMax(SeverityEnumProp first, SeverityEnumProp second)
	{
    	if (first == null)
    	{
    		return second;
    	}
    	if (second == null)
    	{
    		return first;
    	}

		int comparison = ObjectModelUtil.compareSeverity(first.getValue(), second.getValue());

		// return the larger of the two
		// (in case of a tie, the second value is returned)
		return (comparison <= 0) ? second : first;
	}

    /**
     * Builds a detail placed under relatedTo's history path. Its related list holds a bare History
     * carrying only the first argument's path, and the detail time is the current moment in UTC.
     */
    private HistoryDetailRelatedHistory getRelatedHistory(History parent, History relatedTo)
    {
        if( relatedTo == null )
        {
            return null;
        }

        HistoryDetailRelatedHistory related = new HistoryDetailRelatedHistory();

        Date detailTime = new Date();
        DateTimeProp detailTimeProp = new DateTimeProp();
        detailTimeProp.setValue(TimeUtils.dateToUTCJavaCalendar(detailTime));
        related.setDetailTime(detailTimeProp);
        // have to do this bit of fun, since history is a sub class of BaseClass
        History pHistory = new History();        
        StringProp searchPath = getDetailPath(parent);
		pHistory.setSearchPath(searchPath);

		BaseClass[] baseClassArray = new BaseClass[] {pHistory};
		BaseClassArrayProp bcap = new BaseClassArrayProp();
		bcap.setValue(baseClassArray);
		
		related.setRelated(bcap);

        related.setSearchPath(getDetailPath(relatedTo));

        return related;
    }

    /**
     * add steps as Histories and Details with data filled in
     */
    private void addChildSteps(
    		HistoryListHelper historyList, 
    		TaskRecord record, 
    		History parent,
            SeverityEnumProp rootMax) 
    	throws TaskPersistLayerException, RecordableException, EMFSecurityException, SDKClientException
    {
    	// Children of record are fetched passing null as the status. Each kept child is added and
    	// then recursed into, so the list fills depth first with each parent before its children.
    	TaskStateTable.StepInfo[] childSteps = TaskStateTable.getChildren(record.getTaskId(), null);
		TaskRecord childRecord = null;
		
        for(int i = 0; (childSteps != null) && (i < childSteps.length); ++i)
        {
            // The full task record is needed because addInfoToList uses its history store id and
            // task id.
            childRecord = NCTaskQueueTable.getInstance().find(childSteps[i].taskId, false);

            if ((childRecord.getRestartId() != null && childRecord.getRestartId().equals(TaskRecord.RESTART_IGNORE_HISTORY_WRITE)) || 
            	(TaskStatus.PENDING.getId() == childSteps[i].status) && (30100 == childSteps[i].seq))
			{
				// skip child tasks whose histories are not to be written:
				// those marked to ignore the history write, and pending ones with seq 30100
				continue;
			}
			
            // create all of the sub steps for this level
            History me = addInfoToList(historyList, childRecord, parent, rootMax);
            // add all of their children
            addChildSteps(historyList, childRecord, me, rootMax);
       
        }
    }
    
    private StringProp getDetailPath(History history)
    {
        // if this history is currently in the cm, it has a storeID.  we will use that store id as the search path top make the code run faster, 
        // otherwise we'll just do the query
		if(history.getStoreID() != null && history.getStoreID().getValue() != null ) {

            SearchPathSingleObject obj = ObjectModelUtil.getSearchPath(history.getStoreID().getValue());
            return ObjectModelUtil.makeStringProp(obj.get_value());
		}
		
		StringProp prop = new StringProp();
        String suffix = "/history[@eventID='" + history.getEventID().getValue() + "']";
		String parentPath = history.getSearchPath().getValue();
		
		if( parentPath.endsWith(suffix) )
		{
			prop.setValue( parentPath );
		}
		else
		{
			prop.setValue(parentPath + suffix );
		}
		
		return prop;
	}

	private void checkWrite(String serviceName) {

		// A PropertiesException leaves writeAsWeGo at its field default of false, which means
		// deferred writing for every service.
		try {
			
			// defer is true by default
			String sDefer = CRNProperties.getInstance().getProperty("defer.history.creation");
			// An unset property counts as true; any other text goes through Boolean.valueOf, so
			// only a case-insensitive "true" keeps deferral on.
			Boolean bDefer = sDefer == null ? Boolean.TRUE:Boolean.valueOf(sDefer);

			if(bDefer.booleanValue()) {
				// these services still write their history as they go
				writeAsWeGo = ("contentManagerService".equals(serviceName)) || 
				("dataMovementService".equals(serviceName)) ||
				("indexUpdateService".equals(serviceName))
				;
			} else {
				// With deferral off, every service writes as it goes.
				writeAsWeGo = true;
			}

		} catch (PropertiesException ex) {
			// ignored; writeAsWeGo keeps its default
		}
	}
}

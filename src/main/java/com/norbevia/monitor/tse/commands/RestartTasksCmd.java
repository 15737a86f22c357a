/*
 * Restarts a task tree inside one database transaction: the ancestors of the chosen task are reset
 * from the top down, then the task and its descendants are reset recursively, and the job queue
 * receiver is told about new entries after the transaction has run. Each reset touches both the
 * task state record (restart sequence, step count and status via resetForRestart) and the queue
 * record (status, restart id, history store id and timestamps). Only the task that will actually
 * start becomes READY with a freshly authenticated header. topRunSpec carries that run spec so
 * every lower task copies its header, which is why the top record must be authenticated before any
 * child. Tasks that are skipped, completed or off the restart path only get
 * RESTART_IGNORE_HISTORY_WRITE as their restart id.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskDependencies;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskIDFilter;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.Filter;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class RestartTasksCmd extends Cmd
{
	/**
	 * The task the caller asked to restart; when it has ancestors it is reset as a pending child,
	 * and the topmost ancestor runs instead.
	 */
	private TaskStateRecord restartRecord;
	/**
	 * Ids fed to the TaskIDFilter that decides which tasks in the tree are reset; a task the
	 * filter rejects keeps its state.
	 */
	private TaskID[] skippies;
	/**
	 * Restart id for the task that becomes READY, and for the restart record's queue entry after
	 * the reset; other reset tasks get fresh ids.
	 */
	private TaskID newEventId;
	/**
	 * Optional caller header; when set, the top task runs with a cloned passport from it, and this
	 * field is replaced by the cloned header.
	 */
	private BiBusHeader userHeader;
	/**
	 * CAM action used when the top task logs on again from its stored credential path instead of a
	 * caller header.
	 */
	private static String LOGONAS = "logonAs";

	public RestartTasksCmd(TaskStateRecord restartRecord, TaskID[] skippies, TaskID newEventId, BiBusHeader userHeader)
	{
		this.restartRecord = restartRecord;
		this.skippies = skippies;
		this.newEventId = newEventId;
		this.userHeader = userHeader;
	}

	public void doAction() throws TSEException
	{
		ZipiTimer zipiTimer = ZipiBridge.startTimer("RestartTasksCmd.doAction");
		try
		{
			TSE.trace(this, "do restart " + restartRecord.taskID.getID());
	
			SQLExecute doit = new SQLExecute()
			{
				public Object execute() throws TaskPersistLayerException
				{
					TaskStateRecord[] parents = restartRecord.findAncestors();
					Filter skipSet = new TaskIDFilter(skippies, true);
					boolean runThisTask = true;
					try
					{
						// With ancestors, the topmost ancestor is the one that runs, so the
						// restart record is reset with run false; without ancestors it runs itself
						// and must pass the restart checks, or resetTaskStateRecursively throws.
						if (parents.length > 0)
						{
							resetParentsState(parents, restartRecord);
							runThisTask = false;
						}
					    resetTaskStateRecursively(restartRecord, skipSet, false, runThisTask);
					    // Written after the recursive reset, which may have left a null, a fresh
					    // id or RESTART_IGNORE_HISTORY_WRITE on this record.
					    NCTaskQueueTable.getInstance().setRestartId(restartRecord.taskID, newEventId);
					}
					catch(Exception e)
					{
					    // Any failure, including security or remote errors from authentication, is
					    // wrapped so the transaction handler sees a TaskPersistLayerException.
					    throw new TaskPersistLayerException(e);
					}
					return null;
				}
			};

			SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
			try
			{
				transHandler.execute( doit );
			}
			catch (TaskPersistLayerException ex)
			{
			    TSE.throwException(ex);
			}

			// Lets the job queue receiver pick up the READY entries written in the transaction.
			MonitorService.instance().getJobQueueReceiver().notifyNewQueueEntries();
		}
		finally
		{
			zipiTimer.stop();
		}
	}

	/**
	 * Resets the ancestors from the outermost down. The code treats parents[0] as the restart
	 * record's direct parent and the last entry as the top, since each level's path child is
	 * parents[count-1] or, at count 0, the restart record. Only the top one runs (READY,
	 * newEventId, authenticateTopRecord); lower ones become PENDING and QUEUED with a fresh
	 * restart id and copy the top header, so the loop must run top down.
	 */
	private void resetParentsState(TaskStateRecord[] parents, TaskStateRecord restartRecord) throws Exception
	{
		TaskRecord parentRecord;
		for (int count = parents.length - 1; count >= 0; count--)
		{
		   boolean run = (count == parents.length - 1);
		   TaskStateTable.StepInfo[] childers = TaskStateTable.getChildren(parents[count].taskID, null);
		   TaskID nextAncestorId = count > 0 ? parents[count-1].taskID : restartRecord.taskID;
		   for (int child = 0; child < childers.length; child++)
		   {
		      // Siblings off the restart path are not reset; only their RESTART_ID column is set
		      // to RESTART_IGNORE_HISTORY_WRITE.
		      if (!childers[child].taskId.equals(nextAncestorId))
		      {
		         TaskRecord taskRecord = NCTaskQueueTable.getInstance().find(childers[child].taskId, false);
		         taskRecord.setRestartId(TaskRecord.RESTART_IGNORE_HISTORY_WRITE);
		         taskRecord.update(new String[] {"RESTART_ID"});
		      }
		   }
		   // The filter holds just the next task on the path, and getRestartSequenceData only
		   // considers children this filter accepts.
		   TaskIDFilter filter = new TaskIDFilter(new TaskID[] {nextAncestorId}, false);
		   RestartSequenceData rsd = getRestartSequenceData(run, childers, filter);
			parents[count].resetForRestart(rsd.restartSequence, rsd.countSeq, (short)0, (run?TaskStatus.READY:TaskStatus.PENDING), run);
			parentRecord = NCTaskQueueTable.getInstance().find(parents[count].taskID, true);
			parentRecord.setStatus(run?TaskQueueStatus.READY:TaskQueueStatus.QUEUED);
			parentRecord.setRestartId(run?newEventId:TaskID.create());
			parentRecord.setHistoryStoreId(null);
			if (run)
			{
				// The top record's update writes all seven columns, including the status, restart
				// id and history store id set just above; the child update lists only the task and
				// timing columns.
				authenticateTopRecord(parentRecord, true);
			}
			else
			{
				authenticateChildRecord(parentRecord, true);
			}
		}
	}

	/**
	 * Gives a child task the header of topRunSpec, which authenticateTopRecord must already have
	 * set, stamps the entry time with now and zeroes both actual times. With updateRecord false
	 * the caller writes the record later.
	 */
	private void authenticateChildRecord(TaskRecord taskRecord, boolean updateRecord) throws LocalizableException, EMFSecurityException, RemoteException
	{
	        BiBusRunSpec rs = (BiBusRunSpec)taskRecord.getRunSpec();
	        rs.header = topRunSpec.header;
	        rs.authenticated = true;
                taskRecord.setTimeStamp(new Date().getTime());
                taskRecord.setActualCompletionTime(0);
                taskRecord.setActualExecutionTime(0);
                if (updateRecord)
                {
				taskRecord.update(new String[] {"TASK", "DATE_ENTERED", "ACTUAL_COMPLETION_TIME", "ACTUAL_EXECUTION_TIME"});        	
                }
	}

	/**
	 * Prepares the run spec of the task that will run and keeps it in topRunSpec for the children
	 * reset after it. Without a caller header, the stored header gets a new CAM with the run
	 * spec's credential path and the logonAs action and is authenticated through TSE; a failure
	 * there is only logged as a warning, authenticated is not set, and the restart goes on.
	 */
	private BiBusRunSpec authenticateTopRecord(TaskRecord taskRecord, boolean updateRecord) throws LocalizableException, EMFSecurityException, RemoteException
	{
                BiBusRunSpec rs = (BiBusRunSpec)taskRecord.getRunSpec();
                if (userHeader != null)
                {
                    JobBiBusHeaders jobHdr = new JobBiBusHeaders(userHeader);
                    AuthenticatorFactory.getInstance().clonePassport(jobHdr);
                    // Keeping the cloned header in the field means a later top-level call reuses
                    // it.
                    userHeader = jobHdr.getBiBusHeader();
                    rs.header = userHeader;
                    rs.authenticated = true;
                }
                else
                {
    			    try
    			    {
    				rs.header.setCAM(new CAM());
    				String userCAPIdentity = rs.getCredentialPath();
    				
    				rs.header.getCAM().setCAMCredentialPath(userCAPIdentity);
    				rs.header.getCAM().setAction(LOGONAS);

    				TSE.getInstance().authenticateHeader(rs, true);
    				rs.authenticated = true;
    			    }
    			    catch (Exception e)
    			    {
    				TSE.logException(e);

    				SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN,
    					I18NCode.MSG_USER_AUTHENTICATION_FAILED_DURING_TASK_EXECUTION);
    			    }
                }
                taskRecord.setTimeStamp(new Date().getTime());
                taskRecord.setActualCompletionTime(0);
                taskRecord.setActualExecutionTime(0);
                // Set even when authentication failed, so children still copy this header.
                topRunSpec = rs;
                if (updateRecord)
                {
		    		taskRecord.update(new String[] { "TASK", "DATE_ENTERED", "ACTUAL_COMPLETION_TIME", "ACTUAL_EXECUTION_TIME", "RESTART_ID", "STATUS", "HISTORY_STORE_ID" });
                }
                return rs;
	}

	/**
	 * Run spec of the last task authenticated as top; null until authenticateTopRecord runs, read
	 * by authenticateChildRecord.
	 */
	private BiBusRunSpec topRunSpec = null;
	/**
	 * Resets one task, then its children depth first. A task is reset when the filter accepts it
	 * and either canRestart allows it at this level or it is a dependency of a restartable
	 * sibling; run is true only for the task that will start, and every recursive call passes
	 * false. Returns the reset source or null; the callers here ignore it.
	 */
	private TaskStateRecord resetTaskStateRecursively(TaskStateRecord source, Filter skippies, boolean isDependentTask, boolean run) throws Exception
	{
		if (skippies.accept(source.taskID) && (canRestart(source, run) || isDependentTask))
		{
			TaskStateTable.StepInfo[] children = TaskStateTable.getChildren(source.taskID, null);
			TaskRecord taskRecord = NCTaskQueueTable.getInstance().find(source.taskID, true);
                        // Authenticated without writing; the single update further down writes
                        // these changes together with the status columns.
                        if (run)
                        {
    				authenticateTopRecord(taskRecord, false);
                        }
                        else
                        {
    				authenticateChildRecord(taskRecord, false);
                        }

			// A run spec that failed to load is still reset; the warning text is localized in the
			// default locale and stored as the fault's parameters.
			if (taskRecord.getRunSpec().loadFailed())
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RERUN_NOT_POSSIBLE);
				SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, taskRecord.getRunSpec().loadFault.getFaultyLoadErrorCode());
				I18NMessage ie = new I18NMessage(MonitorI18NCode.MSG_MS_RERUN_NOT_POSSIBLE, null, SeverityEnum.warn);
				String infoMSG = ie.getMessage(Locale.getDefault());
				taskRecord.getRunSpec().loadFault.setFaultyLoadErrorParams(new Object[] {infoMSG});
			}

	                if ((children.length == 1) && (TaskStatus.FAILED.equals(source.status) && 
	                	(taskRecord.getServiceName() != null) && (taskRecord.getServiceName().indexOf("agent") != -1)))
			{
	                	//set children to blank so this entry can be deleted and a new agent condition record can be written in its place
				TSE.trace(this, "restart cmd removing failed agent condition record" + children[0].taskId.toString());
	                    	TaskPersistLayer.getInstance().deleteRecords(children[0].taskId);
	                    	// With the child array emptied, no child is recursed into and
	                    	// getRestartSequenceData sees an empty list, giving a restart sequence
	                    	// of 0 and a count of 0.
	                    	children = new TaskStateTable.StepInfo[0];
			}

			RestartSequenceData rsd = getRestartSequenceData(run, children, skippies);

			TaskID restartHistoryId = null;
			// A restart id is set only when the old status has written history: newEventId for the
			// task that runs, a fresh id otherwise; null when none was written.
			if (source.status.hasWrittenHistory())
			{
				restartHistoryId = (run ? newEventId : TaskID.create());
			}
			TaskStatus restartStatus = (run ? TaskStatus.READY : TaskStatus.PENDING);
			source.resetForRestart(rsd.restartSequence, rsd.countSeq, (short)0, restartStatus, run);

			taskRecord.setStatus(restartStatus == TaskStatus.READY ? TaskQueueStatus.READY : TaskQueueStatus.QUEUED);
			taskRecord.setRestartId(restartHistoryId);
			taskRecord.setHistoryStoreId(null);
			final String[] args = {"TASK", "DATE_ENTERED", "ACTUAL_COMPLETION_TIME", "ACTUAL_EXECUTION_TIME", "RESTART_ID", "STATUS", "HISTORY_STORE_ID"};
			taskRecord.update(args);

			// Children returned as dependencies of a restartable child are reset even when their
			// own status would not allow a restart.
			Set dependencySet = getDependencySet(children);
			for (int count = 0; count < children.length; count++)
			{
				// Children always recurse with run false, so they become PENDING and QUEUED and
				// take the top header.
				resetTaskStateRecursively(TaskStateRecord.findRecord(children[count].taskId), skippies,
											dependencySet.contains(children[count].taskId), false);
			}
			return(source);
		}
		else
		{
			// The task meant to run must be restartable; this exception leaves the transaction
			// body wrapped once more and is reported by doAction.
			if (run)
			{
				throw new TaskPersistLayerException(
				    MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED,
				    new Object[] { source.taskID.getID() });
			}
			// A child that is not reset but is COMPLETED or rejected by the filter only has its
			// RESTART_ID set to RESTART_IGNORE_HISTORY_WRITE; other statuses are left untouched.
			if ((source.status == TaskStatus.COMPLETED) || (!skippies.accept(source.taskID)))
			{
			    TaskRecord taskRecord = NCTaskQueueTable.getInstance().find(source.taskID, false);
			    taskRecord.setRestartId(TaskRecord.RESTART_IGNORE_HISTORY_WRITE);
			    taskRecord.update(new String[] {"RESTART_ID"});
			}
			return(null);
		}
	}

	/**
	 * A task can restart when its status allows it at this level, or when its sequence number is
	 * at least 30100, whatever its status.
	 */
	private boolean canRestart(TaskStateRecord source, boolean topLevel)
	{
		return(source.status.canRestart(topLevel) || source.seq >= 30100);
	}

	/**
	 * Same rule as above, for a child step read from the state table.
	 */
	private boolean canRestart(TaskStateTable.StepInfo source, boolean topLevel)
	{
		return(source.getStatus().canRestart(topLevel) || source.seq >= 30100);
	}

	/**
	 * Unions the ids TaskDependencies returns for each child that can restart as a non-top task;
	 * duplicates merge, and children that cannot restart add nothing.
	 */
	private Set getDependencySet(TaskStateTable.StepInfo[] children) throws TaskPersistLayerException
	{
		Set dependencySet = new HashSet();
		for (int count = 0; count < children.length; count++)
		{
			if (canRestart(children[count], false))
			{
				TaskID[] dependents = TaskDependencies.retrieveDependencies(children[count].taskId);
				dependencySet.addAll(Arrays.asList(dependents));
			}
		}
		return(dependencySet);
	}

	/**
	 * Finds the step a parent restarts from and its number of distinct steps. The lowest seq child
	 * that canRestart at this level and passes the filter wins, ties going to the later child.
	 * Example: children with seq 1, 1, 2, 3, all eligible: child 0 is taken, child 1 (1 <= 1)
	 * replaces it, seq 2 and 3 are not <= 1; countSeq = 3 and restartSequence = 1 - 1 = 0.
	 */
	private RestartSequenceData getRestartSequenceData(boolean run, TaskStateTable.StepInfo[] children, Filter skippies)
	{
		RestartSequenceData rsd = new RestartSequenceData();
		Set countSeq = new HashSet();
		TaskStateTable.StepInfo lowestRestartable = null;
		for (int count = 0; count < children.length; count++)
		{
			// Before any candidate is found, the threshold is children.length + 1, so the first
			// pick needs a seq no higher than that.
			int lowest = (lowestRestartable == null) ? children.length + 1 : (int)lowestRestartable.seq;
			if (children[count].seq <= lowest && canRestart(children[count], run) && skippies.accept(children[count].taskId))
			{
				lowestRestartable = children[count];
			}
			countSeq.add(new Short(children[count].seq));
		}
		rsd.countSeq = (short)countSeq.size();
		rsd.restartSequence = (lowestRestartable == null) ? (short)0 : lowestRestartable.seq;
		// The restart sequence sits one below the chosen child's seq.
		if (lowestRestartable != null && skippies.accept(lowestRestartable.taskId))
		{
			rsd.restartSequence--;
		}
		if (rsd.restartSequence == Short.MAX_VALUE)
		{
			rsd.restartSequence = 0;
		}
		return rsd;
	}

	/**
	 * Result holder; getRestartSequenceData overwrites both defaults.
	 */
	private class RestartSequenceData
	{
		short restartSequence = Short.MAX_VALUE;
		short countSeq = 1;
	}
}

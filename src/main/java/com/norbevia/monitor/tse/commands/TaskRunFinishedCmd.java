package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.sql.util.ISQLExecuteHandler;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLExecuteHandlerFactory;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TSEObjectFactory;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.HistoryWriter;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.Date;

/**
 * Handles the end of a task run: corrects the end status, queues the next step or on-end sequence,
 * writes history, then queues RunCompleteCmd for a root task or advances the parent.
 */
public class TaskRunFinishedCmd extends Cmd {
	/**
	 * Value of stepFailed meaning no step failed. Any other value turns a COMPLETED end into
	 * FAILED.
	 */
	private static final byte	STEP_FAILED_NOT_SET		= 0;

	private final TaskRunContext task;                  ///< current task for operating context...
	private TaskStatus						status;					///< end status 
	/**
	 * Set inside the step-finished transaction and read after it commits.
	 */
	private boolean						updateParent;		///< parent will be updated	

	/**
	 * Starts as a one-element array holding the constructor message. addMessage grows it by one
	 * entry per call.
	 */
	private I18NMessage[]					overrideHistoryDetail;
	/**
	 * Non-null only for the three failure codes in the constructor. It is passed to every
	 * RunNextStepCmd and to the parent's status update.
	 */
	private I18NMessage						overrideHistoryMessage;
	private boolean							doPostProcessing;


	public TaskRunFinishedCmd(TaskRunContext task, I18NMessage msg) {
		this(task, msg, true);
	}

	/**
	 * The end status is taken from the context here; taskFinished may later change it to FAILED.
	 */
	public TaskRunFinishedCmd(TaskRunContext task, I18NMessage msg, boolean doPostProcessing) {
		this.task = task;
		this.status = task.getStatus();
		overrideHistoryDetail = new I18NMessage[] { msg };

		setCleanup(true);

		this.doPostProcessing = doPostProcessing;
		// the message overrides the history message only for these failure codes
		if (msg != null &&
						(msg.getCode() == MonitorI18NCode.MSG_MS_FAIL_RECOVERED ||
						 msg.getCode() == I18NCode.MSG_TASK_EXECUTION_FAILED ||
							msg.getCode() == I18NCode.MSG_USER_AUTHENTICATION_FAILED_DURING_TASK_EXECUTION)) {
			overrideHistoryMessage = msg;
		} else {
			overrideHistoryMessage = null;
		}
	}

	/**
	 * The state row must exist, or the command fails before any change. The timer stops even when
	 * taskFinished throws.
	 */
	@Override
	public void doAction() throws TaskPersistLayerException, TSEException {
		ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunFinishedCmd.doAction"); // Instrumented 
		try {
			debug(this, "doAction", task.getTaskId().getID(), "start executing RunFinishedCmd [status is "
							+ status.toString());
			TaskStateRecord state = TSEObjectFactory.getInstance()
							.createTaskStateRecord();
			boolean found = state.find(task.getTaskId());
			Validate.stateIsTrue(found);

			taskFinished(state);
		} finally {
			zipiTimer.stop();
		}
	} // doAction

	void taskFinished(TaskStateRecord state) throws TaskPersistLayerException, TSEException {
		// Correct the status. If the task is completed BUT a failed step has occured then 
		// mark the task failed. 
		if (status == TaskStatus.COMPLETED && state.stepFailed != STEP_FAILED_NOT_SET) {
			debug(this, "taskFinished", task.getTaskId().getID(), "Mapping COMPLETED -> FAILED");
			// The local copy and the context are changed together so later reads agree.
			status = TaskStatus.FAILED;
			task.setStatus(status);
		}

		// count the inactive subtasks
		TaskHistoryDetailRecord historyDetails = TSEObjectFactory.getInstance().createTaskRunHistoryDetail(task.getTaskId());
		// Counted once here; recounted only inside the inactive loop below.
		int inactiveChildren = historyDetails.countByStatus(TaskStatus.INACTIVE.getId());

		// A run with seqOnEnd that ends COMPLETED or FAILED first runs its on-end sequence. The
		// early return defers history, completion time and parent updates to a later finish.
		if ((status == TaskStatus.COMPLETED || status == TaskStatus.FAILED) && state.seqOnEnd) {
			debug(this, "taskFinished", task.getTaskId().getID(), "Task status: " + status + " , and 'sequence on end'");
			if (state.curSeq != 30300) {
				// not yet running the sequence on the end, so start it.
				debug(this, "taskFinished", task.getTaskId().getID(), "Task status: " + status
								+ " , and run on sequence end step");

				if (status == TaskStatus.FAILED) {
					// A failure marker is written only if none is recorded, so an existing value
					// is kept. The field and the stored row are both set so they agree.
					if (state.stepFailed == 0) {
						state.stepFailed = 2;
						TaskStateRecord.updateStepFailed(state.taskID, (byte) 2);
					}
					// make sure that the run history detail will be updated.
					if (overrideHistoryDetail != null) {
						addHistoryDetail(task, overrideHistoryDetail);
					}
				}

				debug(this, "taskFinished", task.getTaskId().getID(), 
				"Task status: " + status + ", Queing RunNextStepCmd [the current sequence is not the 'on finished' sequence]");
				TSEStateMapProcessor.getInstance().processCmd(
								new RunNextStepCmd(task, state, overrideHistoryMessage));
				return;
			}
		}

		// Restarted task: a completed task with failed children becomes failed, and the
		// restart outcome is added to the history details.
		boolean update_to_pending = false; 
		if (task.getTaskRecord().getRestartId() != null) {
			try {
				if (status == TaskStatus.COMPLETED) {
					int failed_child_count = 
							TaskPersistLayer.getInstance().getCountFailedTasks(
											task.getTaskId());
					// Any failed child turns a COMPLETED restart into FAILED. If pending children
					// remain too, update_to_pending still lets the next step be queued below.
					if (failed_child_count > 0) {
						int pending_child_count = 
								TaskPersistLayer.getInstance().getCountPendingTasks(
											task.getTaskId());
						if (pending_child_count > 0) {
							update_to_pending = true; 
						}
						status = TaskStatus.FAILED;
						task.setStatus(status);
						addMessage(new I18NMessage(MonitorI18NCode.MSG_MS_SKIPPED_HISTORY, null, SeverityEnum.error));
					} else {
						addMessage(new I18NMessage(MonitorI18NCode.MSG_MS_SKIPPED_HISTORY_SUCCESS, null, SeverityEnum.error));
					}
				} else if (status == TaskStatus.FAILED) {
					addMessage(new I18NMessage(MonitorI18NCode.MSG_MS_SKIPPED_HISTORY_FAIL, null, SeverityEnum.error));
				}

				// Counted for every restart, whatever the end status.
				int completed_child_count = 
							TaskPersistLayer.getInstance().getCountCompletedTasks(
											task.getTaskId());
				if ( completed_child_count > 0 ) {
					addMessage(new I18NMessage(MonitorI18NCode.MSG_MS_COMPLETED_RESTART_HISTORY, null, SeverityEnum.info));
				}
			} catch (TaskPersistLayerException e) {
				TSE.throwException(e);
			}
		}

		if (doPostProcessing) {
			if (state.curSeq == state.countSeq) {
				// all sequences are done, let the task context do its post-processing
				task.onTaskRunFinishedCmd();
			}
		}

		// Retries until this state is marked INACTIVE or no inactive subtasks remain. A failed
		// update (stale status or modCount) reloads the state. A vanished row or a terminating
		// status abandons the finish.
		while (inactiveChildren != 0) {
			// There are inactive subtasks; try to mark this task state inactive.

			if (state.updateStatus(TaskStatus.INACTIVE, state.status, state.modCount) > 0) {
				debug(this, "taskFinished", task.getTaskId().getID(), "Task state status updated to inactive");				
				TaskStateRecord[] ancestors = state.findAncestors(task.getParentTaskId());
				for (int i = 0; i < ancestors.length; ++i) {
					if (ancestors[i].status.equals(TaskStatus.COMPLETED)) {
						// don't update completed ancestors, just set to inactive.
						ancestors[i].updateStatus(TaskStatus.INACTIVE, TaskStatus.COMPLETED);
					} else {
						// continue in running state.
						ancestors[i].updateStatus(TaskStatus.INACTIVE, TaskStatus.RUNNING);
					}
				}
										
				// successfully updated the task state to inactive. Return without
				// clearing the task context.
				debug(this, "taskFinished", task.getTaskId().getID(), 
								"Task state status updated to inactive - returning");
				return;
			} else {
				if (!state.find(task.getTaskId())) {
					// we lost our task state!
					debug(this, "taskFinished", task.getTaskId().getID(),
									"Lost the task state [not found in the db]!");
					return; // abandoned
				}
				if (state.status.isTerminatingStatus()) {
					// we must be cancelled! give up
					debug(this, "taskFinished", task.getTaskId().getID(), 
									"The task state status is terminating status - return");
					return;
				}
			}
			// the update failed, check the table again for inactive subtasks
			inactiveChildren = historyDetails.countByStatus(TaskStatus.INACTIVE.getId());
		} // while 

		// if COMPLETED, and there are more steps to execute, queue the next step
		if (status == TaskStatus.COMPLETED || update_to_pending) {
			// update_to_pending lets a restart just mapped to FAILED still queue its next step.
			if (state.curSeq < state.countSeq) {
				// now also make sure there's no inactive steps
				// still represented as a child of this context.
				if (inactiveChildren == 0) {						
					debug(this, "taskFinished", task.getTaskId().getID(), 
									"Task status: " + status + ", Queing RunNextStepCmd");
					TSEStateMapProcessor.getInstance().processCmd(
									new RunNextStepCmd(task, state, overrideHistoryMessage));
					return;
				}
			}
		}

		// Reached only when no further step, on-end sequence or inactive state is pending. Only
		// these two columns are written.
		task.getTaskRecord().setActualCompletionTime((new Date()).getTime());
		task.getTaskRecord().setSdsInstanceId(TaskPersistLayer.getSdsInstance());
		task.getTaskRecord().update(new String[] {"ACTUAL_COMPLETION_TIME", "SDS_INSTANCE_ID"});

		// perform the step finished updates. 		
		stepFinished(state);

		// a root task gets a RunCompleteCmd, otherwise the parent moves on
		// when this was its last step
		if (state.parentID == null) {
			if (isLoggingAt(SDSLevel.DEBUG)) {
				debug(this, "taskFinished", task.getTaskId().getID(),
								"Queue RunCompleteCmd - parent id is null. Task id: "
												+ task.getTaskId() + " , name: "
												+ task.getFullName());
			}
			TSEStateMapProcessor.getInstance().processCmd(new RunCompleteCmd(task));
		} else if (updateParent) {
			debug(this, "taskFinished", task.getTaskId().getID(), 
				"calling nextParentStep() - parent id: " + state.parentID);
			// updateParent is true only for the child that finished the parent's last step, so the
			// parent is advanced once.
			nextParentStep(state.parentID);
		}
	} // taskFinished

	/**
	 * Requires a terminating end status and a zero count. The status change and parent bookkeeping
	 * commit in one transaction. History and the parent abort run afterwards, driven by the flags
	 * it left.
	 */
	void stepFinished(TaskStateRecord state) throws
					TaskPersistLayerException, TSEException {
		debug(this, "stepFinished", task.getTaskId().getID(), "entered stepFinished");

		boolean updateHistory;
		boolean abortParentSteps;
		Validate.stateIsTrue(status.isTerminatingStatus() && state.count == 0);
		StepFinishedSQLExecute stepFinishedSqlExec = new StepFinishedSQLExecute(state);
		ISQLExecuteHandler handler = SQLExecuteHandlerFactory.getFactory().
				getTransactionExecuteHandler(MonitorCategory.RUNTIME);		
		handler.execute(stepFinishedSqlExec);
		updateHistory = stepFinishedSqlExec.getUpdateHistory();
		abortParentSteps = stepFinishedSqlExec.getAbortParentSteps();

		// we must first write the history for this step
		if (updateHistory) {
			if (state.stepFailed != STEP_FAILED_NOT_SET) {
				// override details with a generic error
				if (overrideHistoryDetail == null) {
					overrideHistoryDetail = new I18NMessage[] {
						new I18NMessage(I18NCode.JS_EXECUTE_ERROR, null, SeverityEnum.error)
					};
				}
			}
			// History errors are logged, not thrown, so the parent abort below still runs.
			try {
				debug(this, "stepFinished", task.getTaskId().getID(), 
					"Writting History status : " + status + " , for task id : " + 
					task.getTaskId().getID());
				HistoryWriter writer = task.getHistoryWriter();
				if (writer != null) {
					writer.createHistory(status);
				}
				addPriorityHistoryMsgIfRequired(task);
				updateHistory(task, overrideHistoryDetail, state.parentID);
			} catch (Exception e) {	
				debug(this, "stepFinished", task.getTaskId().getID(), 
					"Exception updating history: " + e.getLocalizedMessage());				
				TSE.logException(e);
			}
		}
		if (abortParentSteps) {
			debug(this, "stepFinished", task.getTaskId().getID(), 
				"aborting parent steps");
			abortParentSteps(state.parentID);
		}
	} // stepFinished

	/**
	 * This method adds a message to the run history when the default schedule
	 * priority was enforced for the run.
	 * 
	 * We must add it here before the history record is updated. 
	 */
	private void addPriorityHistoryMsgIfRequired(
					TaskRunContext taskRunContext) {
		TaskRecord taskRecord = taskRunContext.getTaskRecord();
		// A run spec of any other type throws ClassCastException.
		BiBusRunSpec runSpec = (BiBusRunSpec)taskRecord.getRunSpec();
		if (runSpec.isDefaultSchedulePriorityEnforced()) {
			addMessage(new I18NMessage(MonitorI18NCode.MSG_MS_SCHEDULE_PRIORITY_CAPABILITY_MISSING, new Object[] {""+runSpec.priority}, SeverityEnum.info));
		}
	}

	/**
	 * The parent's count must already be zero. Remaining sequences get a RunNextStepCmd for the
	 * parent; otherwise the parent is completed.
	 */
	void nextParentStep(TaskID parentID) throws
					TaskPersistLayerException, TSEException {
		TaskStateRecord parent = new TaskStateRecord();
		Validate.stateIsTrue(parent.find(parentID));
		Validate.stateIsTrue(parent.count == 0);

		debug(this, "stepFinished", task.getTaskId().getID(), 
						"nextParentStep sf=" + parent.stepFailed + " seqs="
										+ (parent.countSeq - parent.curSeq));
		if (parent.curSeq < parent.countSeq) {
			debug(this, "nextParentStep", task.getTaskId().getID(), "Queuing RunNextStepCmd");
			TSEStateMapProcessor.getInstance().queueCmd(
							new RunNextStepCmd(task, parent, overrideHistoryMessage));
		} else {
			completeParent(parent);
		}
	} // nextParentStep

	/**
	 * <code>completeParent</code> marks the parent task as completed
	 *
	 * @param parentState a <code>TaskStateRecord</code> value
	 * @exception TaskPersistLayerException if an error occurs
	 * @exception TSEException if an error occurs
	 */
	void completeParent(TaskStateRecord parentState) throws
					TaskPersistLayerException, TSEException {
		debug(this, "completeParent", task.getTaskId().getID(), 
			"completeParent() called. Parent Id: " + parentState.taskID.getID());
		// keep on going assuming succesful execution
		TaskRecord parentTask = NCTaskQueueTable.getInstance().find(parentState.taskID, true);
		TaskRunContext parentContext = TaskRunContextFactory.createTaskRunContext(parentTask, parentState);
		// The parent context applies the mapped COMPLETED status with this command's override
		// message.
		parentContext.updateTaskStatus(TaskStatus.mapStatus(TaskStatus.COMPLETED), overrideHistoryMessage);

	} // completeParent

	void abortParentSteps(TaskID parentID) throws TaskPersistLayerException {
		debug(this, "abortParentSteps", task.getTaskId().getID(), 
			"abortParentSteps() called. Parent Id: " + parentID.getID());
		TaskStateRecord parent = new TaskStateRecord();
		Validate.stateIsTrue(parent.find(parentID));
		TSEStateMapProcessor.getInstance().processCmd(new AbortStepsCmd(parent, TaskStatus.PURGED));
	} // abortParentSteps

	/**
	 * Appends by copying into a new array one element longer; existing entries keep their order.
	 */
	private void addMessage(I18NMessage msg) {
		I18NMessage[] newDetail = new I18NMessage[overrideHistoryDetail.length + 1];
		System.arraycopy(overrideHistoryDetail, 0, newDetail, 0, overrideHistoryDetail.length);
		newDetail[overrideHistoryDetail.length] = msg;
		overrideHistoryDetail = newDetail;
	} // addMessage

	/**
	 * Transactional part of stepFinished. Its flags are read only after the handler returns.
	 */
	private class StepFinishedSQLExecute implements SQLExecute {
		private TaskStateRecord state;
		
		/**
		 * <code>updateHistory</code> is determined in execute and used after
		 * the close of the transaction for post-commit tasks.
		 */		
		boolean updateHistory = false; 
		
		/**
		 * <code>abortParentSteps</code> is determined in execute and used after
		 * the close of the transaction for post-commit tasks.
		 */				
		boolean abortParentSteps = false;
		
    /**
     * Constructor for class StepFinishedSQLExecute
     */
    public StepFinishedSQLExecute(TaskStateRecord state){
      this.state = state;
    }
    
    /**
     * {@inheritDoc}
     */
    public Object execute() throws TaskPersistLayerException 
    {
  		// note: status starts independently of state.status, but may match if
  		// there is only one subtask in a sequence

  	TaskStatus locallyCachedStatus = state.status;
      		
  	// The loop changes state.status in memory before the transaction commits, so on any exception
  	// it is put back to its value at entry.
  	try{
    		// loop to eliminate update race conditions sub tasks can encounter		
      	boolean statusUpdated = false;
    		while (true) {
    			// Compare-and-set loop: try RUNNING to the end status, then INACTIVE to it. A
    			// success re-checks the now-changed status and leaves the loop. If both fail,
    			// another writer changed the row, so it is reloaded and tried again.
    			if (state.status == TaskStatus.RUNNING || state.status == TaskStatus.INACTIVE) {
    				// loop until our status change has actually happened.
    				
    				if (state.updateStatus(status, TaskStatus.RUNNING) == 1) {
    					statusUpdated = true;
    					debug(this, "execute()", task.getTaskId().getID(), 
    					"updating status from running to " + state.status);
    					continue; // make sure we were the ones that updated the status
    				}
            if (state.updateStatus(status, TaskStatus.INACTIVE) == 1) {
            	statusUpdated = true;
              debug(this, "execute()", task.getTaskId().getID(), 
              "updating status from inactive to " + state.status);
                continue;
    				}

    				// we failed to effect our update, get the latest status from the DB
    				debug(this, "execute()", task.getTaskId().getID(),
    				"unable to update status, checking state in db");
    				state.find(state.taskID);
    				continue;
    			}
    
    			// the status is no longer running or inactive
    			if (statusUpdated) {
            updateHistory = true;
    		    debug(this, "execute()", task.getTaskId().getID(), "running || inactive: updateHistory = true");
    			} else {
	        // if our status update failed, then did they update to cancelling?
    	        state.find(state.taskID);
	        	// None of our updates took effect and the row is now CANCELLED, so the state
	        	// becomes TERMINATED and no history is written. Any other status still gets
	        	// history.
	        	if (state.status == TaskStatus.CANCELLED) {
	      	    debug(this, "execute()", task.getTaskId().getID(), "Resetting status => TERMINATED");
				    	state.setStatus(TaskStatus.TERMINATED);
			    } else {
            updateHistory = true;
            debug(this, "execute()", task.getTaskId().getID(), "!cancelled: updateHistory = true");
          }
			    
       }
			
      if (state.parentID != null) {
        TaskStateRecord parentState = new TaskStateRecord();
        parentState.taskID = state.parentID;
  			// Steps run via MS only decrement the parent count. They never mark a parent failure
  			// and never set updateParent.
  			if (!state.runViaMS) {
      		// record a failed step on the parent and decrement the parent step count
          if ((status == TaskStatus.TERMINATED || status == TaskStatus.PURGED || status == TaskStatus.FAILED)) {
            // A FAILED step without stopOnError marks the parent with the value the debug output
            // calls STEP_FAILED_CONTINUE. TERMINATED, PURGED, or FAILED with stopOnError tries
            // STEP_FAILED_ABORT. abortParentSteps is set only when that update changes exactly one
            // row.
            if (status == TaskStatus.FAILED && !state.stopOnError) {
              if (parentState.updateStepFailed((byte) 2) == 1) {
                debug(this, "execute()", task.getTaskId().getID(), 
                "updated stepFailed STEP_FAILED_CONTINUE");
              }
            } else {
             	// if this is the first failed step, then just abort the others in the 
              // background
              if (parentState.updateStepFailed((byte) 1) == 1) {
                debug(this, "execute()", task.getTaskId().getID(), 
                "updated stepFailed STEP_FAILED_ABORT");
                abortParentSteps = true;
              } else {
                debug(this, "execute()", task.getTaskId().getID(), 
                "updateStepFailed - failed to update");
              }
            }  
         	} 

          // True means this was the parent's last step. The parent is then claimed for this SDS
          // instance, and nextParentStep runs after commit.
          updateParent = parentState.decStepCount();
          debug(this, "execute()", task.getTaskId().getID(), 
          (updateParent ? " LAST " : "") + " step finished ");
          if (updateParent) {
          	// we are the last step of the parent, set the parent to this sds
            NCTaskQueueTable.getInstance().setSdsInstance(state.parentID);
          }
  			} else {
  				debug(this, "execute()", task.getTaskId().getID(), "finished runvia MS child step, update parent is " + updateParent);
  				parentState.decStepCount();
      	}
      }
      break;
    }//while
  	}catch(TaskPersistLayerException ex){
  		// restore the original status so the next pass sees it
  		state.status = locallyCachedStatus;
      throw ex;
  	}catch (RuntimeException rtex){
  	  state.status = locallyCachedStatus;
  	  throw rtex;   	  
  	}
    return null;
  }
  
    public boolean getUpdateHistory()
    {
      return updateHistory;
    }
    
    public boolean getAbortParentSteps()    
    {
      return abortParentSteps;
    }
  }
} // class

/*
 * Marks a task and the ancestors that findAncestors returns as inactive in the task state store.
 * doAction loads the task's state record and runs the updates inside one database transaction only
 * when that record is found with status RUNNING; otherwise it logs what it found and changes
 * nothing.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public class TaskRunInactiveCmd extends Cmd {
	final TaskRunContext task; ///< current task for operating context...
	boolean updateParent;	///< parent will be updated	

	public TaskRunInactiveCmd(TaskRunContext task) {
		this.task = task;
	}

	@Override
	public void doAction() throws TaskPersistLayerException {
		
		ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunInactiveCmd.doAction"); // Instrumented 
		try {

			TSE.trace(this, "doAction " + task.getTaskId().getID());
			
			debug(this, "doAction", task.getTaskId().getID(), "TaskRunInactiveCmd doAction");
			TaskStateRecord state = new TaskStateRecord();
			boolean found = state.find(task.getTaskId());
			// A task that is missing or in any other status is left untouched, so only a running
			// task moves to INACTIVE here.
			if (found && state.status.equals(TaskStatus.RUNNING)) {				
				SQLExecute sqlExecute = new SQLExecute() {
					public Object execute() throws TaskPersistLayerException {

						// set this task inactive
						TaskStateRecord.updateStatus(task.getTaskId(), TaskStatus.INACTIVE, task.getStatus());
						
						// we need to set parent records to inactive.
						TaskStateRecord[] parents = state.findAncestors();
						// A null or empty ancestor list skips the loop, leaving only this task
						// updated.
						if (parents != null && parents.length > 0) {
							for (int i = 0; i < parents.length; ++i) {
								TaskStateRecord.updateStatus(parents[i].taskID, TaskStatus.INACTIVE, parents[i].status);
							}
						}
						
						return null;
					}
				};
				// One transaction ties the task and ancestor updates together, so they commit or
				// fail as a unit.
				SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
				transHandler.execute(sqlExecute);				
			} else {
				debug(this, "doAction", task.getTaskId().getID(), "TaskRunInactiveCmd no update: found=" + found + " status=" + state.status.toString());
			}
		} finally {
			// Stopped in finally so the timing is recorded even when the lookup or update throws.
			zipiTimer.stop();
		}
	}
}

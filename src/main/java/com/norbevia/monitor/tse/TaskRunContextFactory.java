package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLExecuteHandler;
import com.norbevia.jsmcommon.tse.BiBusRequestSpec;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.Validate;

/** Creates the TaskRunContext matching the run spec of a task.
 */
public class TaskRunContextFactory 
{
  /**
   * Get a task run context for an existing task where the task is
   * identified by its unique id.
   * 
   * @param taskID a TaskID object
   * @return the task run context, or null if the task or its state is not found
   * @throws TSEException 
   */
  static public TaskRunContext createTaskRunContext(TaskID taskID) 
    throws TSEException
  {
    TaskRecord task = null;
    TaskStateRecord state = new TaskStateRecord();
    boolean found = false;
    // Check the task queue for the task
    try{
      // locate the task in the task queue
      task = NCTaskQueueTable.getInstance().find(taskID, true);
      // The state record is looked up only when the queue has the task. Without both records, the
      // method returns null.
      if (null != task){
        // locate the matching record in the current task status
        found = state.find(taskID);
      }
    }
    catch (TaskPersistLayerException e) {    
      // report and exit
      TSE.throwException(e);
    }

    if (null == task){
      // task does not exist in the queue so insuffient information to complete
      task = new TaskRecord();
    }

    return found ? createTaskRunContext(task, state) : null;
  }

    /**
   * Get a task run context for an existing task from its task record
   * and its state record.
   * 
   * @param task the task record
   * @param state the state record of the task
   * @return the task run context
   * @throws TSEException 
   */
  static public TaskRunContext createTaskRunContext(TaskRecord task, TaskStateRecord state) 
    throws TSEException
  {
   
    TaskRunContext context = null;
		try {
			// The run spec type picks the context class. A task without a restart id gets a plain
			// context, and one with a restart id gets a restart context.
			if (task.getRunSpec() instanceof BiBusRunSpec){
        if (task.getRestartId() == null){
					// resolve the parent id to the fully qualified id
	        TaskID parentID = null;
					// Without a parent in the state record, the context gets a null parent id.
					if( state.parentID != null ){
						parentID = TaskPersistLayer.getInstance().resolveTaskId(state.parentID);
					}
          context = new BiBusRunContext(task, parentID, state);
        }else{
			    TaskRecord restartParent = null;
          if(state.parentID != null){
            restartParent = NCTaskQueueTable.getInstance().find(state.parentID, false);
          }
          // If the parent is not in the queue, an empty record stands in for it, and its restart
          // id is passed on.
          if( null == restartParent ){
            // fill in the restart parent with dummy if it is not found
            restartParent = new TaskRecord();
          }
          // A count sequence of zero marks the first run of the family as the restart parent.
          boolean isRestartParent = (state.countSeq == 0);
          context = new BiBusRestartContext(task, restartParent.getRestartId(), state, isRestartParent);
        }
      }
      else if (task.getRunSpec() instanceof BiBusRequestSpec){
	      if (task.getRestartId() == null){
		        TaskID parentID = null;
						if( state.parentID != null ){ 
							parentID = TaskPersistLayer.getInstance().resolveTaskId(state.parentID);
						}
	          context = new BiBusRequestContext(task, parentID, state);
	      }else{
	        TaskRecord restartParent = null;
	        if(state.parentID != null){
	          restartParent = NCTaskQueueTable.getInstance().find(state.parentID, false);
	        }
	        if( null == restartParent ){
	          // fill in the restart parent with dummy if it is not found
	          restartParent = new TaskRecord();
	        }
	        boolean isRestartParent = (state.countSeq == 0);
            context = new BiBusRequestRestartContext(task, restartParent.getRestartId(), state, isRestartParent);
	      }
      }
	    else {
		    // Any other run spec type fails this check.
		    Validate.isTrue(false);
      }
    }
    catch( TaskPersistLayerException e ){
      TSE.throwException(e);
    }

    return context;
  }

	
/**
 * Get a task run context for the root parent task of a family of tasks where the task and all 
 * restarts belong to the same event.
 * @param task the task record of a member of the family
 * @return the task run context of the root parent, or null if it is not found
 * @throws TSEException if the context cannot be created
 */
  static public TaskRunContext getRootParentTaskRunContext(TaskRecord task) throws TSEException
  {
  	SQLExecute execute = new SQLExecute(){
		// SQLExecute.execute may throw only TaskPersistLayerException, so a TSEException is
		// wrapped here and unwrapped again below.
		public Object execute() throws TaskPersistLayerException{
			TaskRunContext trc = null;
			try{
				// locate the object in the state and possibly get parent
				TaskStateRecord state = new TaskStateRecord();
				boolean found = state.find(task.getTaskId());
				
				  TaskStateRecord root = null;
                  if (found) {
                      // the last ancestor is the root
                      TaskStateRecord[] array = state.findAncestors();
                      if (array != null && array.length > 0) {
                          root = array[array.length-1];
                      }
                  }
				// If the task has no state record or no ancestors, its own id stands in for the
				// root.
				if ( root != null ){
					// This can still return null when the root task is no longer in the queue.
					trc = createTaskRunContext(root.taskID);
				} else {
					// use the start taskID as root;
					trc = createTaskRunContext(task.getTaskId());
				}
				
			}catch(TSEException e){
				throw new TaskPersistLayerException(e);
			}
			return trc;
		}
	};
	
	TaskRunContext trc = null;
	SQLExecuteHandler handler = 
		new SQLExecuteHandler(JSMCommonCategory.RUNTIME, true);
	try {
		trc = (TaskRunContext)handler.execute(execute);
	} catch (TaskPersistLayerException e) {
		// Only a wrapped TSEException is rethrown as it is; every other failure goes through
		// TSE.throwException.
		if (e.getNested() != null && e.getNested() instanceof TSEException ){
			throw (TSEException)e.getNested(); 
		}
		// else the underlying exception was not a TSEException
		TSE.throwException(e);
	}

	return trc;
  }
  
}

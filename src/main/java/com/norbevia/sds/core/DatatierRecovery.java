package com.norbevia.sds.core;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.core.persist.PublishedGuidPersist;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import jaltevio.datatier.scheduling.JDBCDhTaskScheduleImpl;
import jaltevio.datatier.task.JDBCDhJDBCTask;
import jaltevio.logictier.NCObjectType;
import jaltevio.persist.IPersistManager;
import jaltevio.services.RepositoryServicesImpl;

/**
 * This class can be used by external entities to clean in the datatier the
 * task and task schedule tables of dangling reference.
 */
public class DatatierRecovery {
	
	 /**
	  * Created eagerly when the class loads; the private constructor keeps this the only instance.
	  */
	 private static DatatierRecovery m_datatier_cleaner = new DatatierRecovery();

	/**
	 * Get the singleton
	 * @return this classes singleton
	 */
	public static DatatierRecovery instance() {
		return m_datatier_cleaner;
	}
	
	/**
	 * Remove any data in the datatier published guid table that contains a 
	 * reference to the given guid
	 * @param guid not null
	 */
	public void cleanGuid(String guid) {
		// Starts true and is cleared by any failure, so releaseConnection commits only when the
		// delete ran without error.
		boolean success = true;
		JDBCConnection con = null;
		try {
			con = NCConnection.instance().getConnectionFactory().createConnection();
			// Manual commit makes every delete in this call commit or roll back together in
			// releaseConnection.
			con.setAutoCommit(false);
			PublishedGuidPersist.getInstance().deleteGuid(con, guid);
		} catch (Throwable e) {
			success = false;
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).
			  	log(SDSLevel.INFO, e);
		} finally {
			releaseConnection(con, success);
		}
	}

	/**
	 * Removes the corresponding task schedule object for the given task and also
	 * any reference to the task.  If a complete set of object task and task schedule 
	 * objects existed prior to this call they will all be cleaned.
	 * @param task_id not null
	 * @return the guid of the task being removed
	 */
	public String cleanTaskAndTaskSchedule(NCObjectId task_id) {
		boolean success = true;
		JDBCConnection con = null;
    String guid = null;
		try {
			con = NCConnection.instance().getConnectionFactory().createConnection();
			con.setAutoCommit(false);
			
			// The schedule id is looked up while the task still exists, before cleanTask deletes
			// it. It may be null, which cleanTaskSchedule tolerates.
			NCObjectId task_sched_id = findTaskSheduleId(con, task_id);
			
			guid = cleanTask(con, task_id);	
			
			cleanTaskSchedule(con, task_sched_id);

		} catch (Throwable e) {
			success = false;
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).
			  log(SDSLevel.INFO, e);
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).
			  log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION_ERROR, 
          new Object[]{guid != null ? guid : "?"});
		} finally {
			releaseConnection(con, success);
		}
    // guid is set before cleanTaskSchedule runs, so a later failure would still leave it set.
    // Returning null on failure keeps a rolled-back guid from reaching callers.
    return success ? guid : null;
	}
	
  /**
   * Removes the task and the corresponding task schedule and tries to mend 
   * the content manager schedule object.
   * @param task_id upon which to operate.  not null
   */
  public void repairTaskAndTaskSchedule(NCObjectId task_id) {
    // guid is null when cleaning failed or no task was found. mendSchedule then only logs an
    // error.
    String guid = cleanTaskAndTaskSchedule(task_id);
	  ScheduleMender.instance().mendSchedule(guid);
  }

	/**
	 * Deletes the specified task schedule object and all tasks, schedules
	 * that are associated to it.
	 * TODO review if it should also delete the other tasks that are associated.
	 * @param task_sched_id not null
	 * @return the guid of the task schedule that is removed or <code>null</code> if 
	 * none is found or to tolerate a missing schedule object
	 */
	public String cleanTaskScheduleAndTask(NCObjectId task_sched_id) {
		boolean success = true;
    String guid = null;
		JDBCConnection con = null;
		try {
			con = NCConnection.instance().getConnectionFactory().createConnection();
			con.setAutoCommit(false);
			
			// The task id is read before the schedule rows that lead to it are deleted.
			NCObjectId task_id = findTaskId(con, task_sched_id);
			
			cleanTaskSchedule(con, task_sched_id);

			// guid is assigned only after the last step succeeds, so a non-null return means every
			// delete ran.
			guid = cleanTask(con, task_id);	
		} catch (Throwable e) {
			success = false;
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).
			  	log(SDSLevel.INFO, e);
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).
			  log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION_ERROR, 
          new Object[]{guid != null ? guid : "?"});
		} finally {
			  releaseConnection(con, success);
		}
    return guid;
	}

  /**
   * Fixes the datatier and reapairs the schedule.
   */
  public void repairTaskScheduleAndTask(NCObjectId task_sched_id) {
    final String guid = cleanTaskScheduleAndTask(task_sched_id);
	  ScheduleMender.instance().mendSchedule(guid);
  }
  
	private NCObjectId findTaskSheduleId(Connection con, NCObjectId task_id) 
	  	throws Exception {
		NCObjectId task_sched_id = null;
		final IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
		JDBCDhJDBCTask tdh = (JDBCDhJDBCTask)pm.getDataHelper(NCObjectType.TASK); 
		task_sched_id = tdh.findTaskScheduleId(con, task_id);
		return task_sched_id;
	}

	private NCObjectId findTaskId(Connection con, NCObjectId task_sched_id) 
	  	throws Exception {
		NCObjectId task_id = null;
		final IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
		JDBCDhTaskScheduleImpl tdh = (JDBCDhTaskScheduleImpl)pm.getDataHelper(NCObjectType.TASK_SCHEDULE);
 		task_id = tdh.findTaskId(con, task_sched_id);
		return task_id;
	}

	/**
	 * A null id deletes nothing and yields a null guid. Otherwise the order is the task with its
	 * recipients, then its object catalog entry, then its published guid.
	 */
	private String cleanTask(Connection con, NCObjectId task_id) throws Exception {
		if (task_id == null)
			return null;
		final IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
    String guid = null;
		JDBCDhJDBCTask tdh = (JDBCDhJDBCTask)pm.getDataHelper(NCObjectType.TASK); 
		tdh.deleteTaskAndRecipients(con, task_id);
		deleteObCatEntries(con, pm, new NCObjectId[]{task_id});
    guid = deleteGuid(con, task_id);
    return guid;
	}

	private void cleanTaskSchedule(Connection con, NCObjectId task_sched_id) throws Exception {
		if (task_sched_id == null)
			return;
		final IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
		JDBCDhTaskScheduleImpl dh = (JDBCDhTaskScheduleImpl)pm.getDataHelper(NCObjectType.TASK_SCHEDULE);
		// remove the object catalog entries of the deleted schedules and of the task schedule itself
		NCObjectId[] sched_ids = dh.deleteTaskScheduleAndSchedules(con, task_sched_id);
		// The task schedule id is added to the returned schedule ids. For example, two deleted
		// schedules give three catalog deletions.
		ArrayList delete_ids = new ArrayList(Arrays.asList(sched_ids));
		delete_ids.add(task_sched_id);		
		deleteObCatEntries(con, pm, (NCObjectId[])delete_ids.toArray(new NCObjectId[0]));
	}
	
	private void deleteObCatEntries(Connection con, IPersistManager pm, NCObjectId[] ids) throws Exception {
		for (int i = 0; i < ids.length; i++)
			pm.getObjectCatHelper().delete(con, ids[i], null);		
	}
  
  private String deleteGuid(Connection con, NCObjectId ncid) throws Exception {
    String guid = null;
    // The guid is read before it is deleted so it can be returned.
    guid = PublishedGuidPersist.getInstance().getGuid(con, ncid);
    PublishedGuidPersist.getInstance().deleteGuid(con, guid);
    return guid;
  }

	private void releaseConnection(JDBCConnection con, boolean ok) {
		// no connection could be created, nothing to release
		if (con == null)
			return;
		// A commit failure is logged as a warning and not rethrown, so a caller that saw success
		// may still have lost the changes.
		try {
			if (ok)
				con.commit();
			else
				con.rollback();
		} catch (SQLException ex) {
			AuditProperties ap = 
			  AuditPropUtil.doProps(getClass(), "Failure"); //$NON-NLS-1$
			SDSLogger.getLogger(EventManagementCategory.TRACE)
		  		.log(SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap);
		} finally {
			// Auto-commit is restored before the connection goes back to the factory, so the next
			// user does not inherit manual commit mode.
			try {
            	con.setAutoCommit(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			} finally	{
				// Release is attempted even if restoring auto-commit failed.
				try {
				NCConnection.instance().getConnectionFactory().
					releaseConnection(con);
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}		
	}

	private DatatierRecovery() { }
}

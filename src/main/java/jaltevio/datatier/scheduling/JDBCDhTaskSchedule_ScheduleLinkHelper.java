/*
 * Maintains the link table that joins task schedules to schedules, one row per pair of ids. It can
 * insert one pair, list the schedule ids linked to a task schedule, or delete every row for a task
 * schedule. Each method works on the caller's connection and neither closes nor commits it. It
 * closes only the statement and result set it opened, through closeResources in finally. SQL
 * failures are logged with audit properties and rethrown as DTException carrying an I18N code.
 */
package jaltevio.datatier.scheduling;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCLinkHelper;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObject;

public class JDBCDhTaskSchedule_ScheduleLinkHelper implements IJDBCLinkHelper {
	// Table
	private final String JDBC_TASKSCHEDULE_SCHEDULE_TABLE = "R_TASKSCHEDULE_SCHEDULE";
	
	// Fields
	protected final String F_TASKSCHEDULE_ID = "FK_TASKSCHEDULE_ID";
	protected final String F_SCHEDULE_ID = "FK_SCHEDULE_ID";
	
	// SELECT Clauses
	protected final String SELECT_CLAUSE = "SELECT "
			 + F_TASKSCHEDULE_ID
			 + ", " + F_SCHEDULE_ID;
	
	/**
	 * Inserts one link row, binding the task schedule id as parameter 1 and the schedule id as
	 * parameter 2 to match the column order. Exactly one affected row counts as success. Zero
	 * rows, or more than one, is logged as a warning and thrown as DTException naming the schedule
	 * type and the table.
	 */
	@Override
	public void storeLink(Connection conn, INCBaseObject taskSchedule,
			INCBaseObject schedule, Principal user) throws DTException {
		
		String sqlStmt = "INSERT INTO " + JDBC_TASKSCHEDULE_SCHEDULE_TABLE +
		    	" ( " + F_TASKSCHEDULE_ID +
		        ", " + F_SCHEDULE_ID + ")" +
		        " VALUES (?, ?)";
		         
		
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sqlStmt);
			
			NCObjectId taskScheduleId = taskSchedule.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);
			
			NCObjectId scheduleId = schedule.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(scheduleId, 2, ps);
					
			int nUpdated = ps.executeUpdate();
			
			if (nUpdated < 1) {
				AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
				SDSLogger.getLogger(JSMCommonCategory.TRACE)
						.log(SDSLevel.WARN,
								I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
								new String[] { NCObjectType.SCHEDULE.toString(),
										JDBC_TASKSCHEDULE_SCHEDULE_TABLE }, ap);
				throw new DTException(
						I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
						new Object[] { NCObjectType.SCHEDULE,
								JDBC_TASKSCHEDULE_SCHEDULE_TABLE });
			}
			else if(nUpdated > 1) {
				AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
				SDSLogger.getLogger(JSMCommonCategory.TRACE)
						.log(SDSLevel.WARN,
								I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
								new String[] { NCObjectType.SCHEDULE.toString(),
										JDBC_TASKSCHEDULE_SCHEDULE_TABLE }, ap);
				throw new DTException(
						I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
						new Object[] { NCObjectType.SCHEDULE,
								JDBC_TASKSCHEDULE_SCHEDULE_TABLE });
			}
		} catch (SQLException ex) {
			// A driver error is reported under a different I18N code from a wrong row count. The
			// SQLException itself is neither logged nor attached to the DTException.
			AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.ERROR,
					I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT,
					ap);
			throw new DTException(
					I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT);
		} finally {
			closeResources(null, ps);
		}
	}

	/**
	 * Returns the ids of all schedules linked to the given task schedule, in result-set order.
	 * Returns an empty array, not null, when no rows match.
	 */
	@Override
	public NCObjectId[] getLinks(Connection conn, INCBaseObject taskSchedule)
			throws DTException {
		String selectStmt = SELECT_CLAUSE + " FROM "
				+ JDBC_TASKSCHEDULE_SCHEDULE_TABLE + "  WHERE "
				+ F_TASKSCHEDULE_ID + " = ?";

		int nObjectFound = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			Vector scheduleIds = new Vector();

			ps = conn.prepareStatement(selectStmt);

			// set NCObject Id
			NCObjectId taskScheduleId = taskSchedule.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);
			rs = ps.executeQuery();

			while (rs.next()) {
				NCObjectId scheduleId = NCObjectIdUtil.instance()
					.createObjectId(rs, F_SCHEDULE_ID);

				scheduleIds.addElement(scheduleId);

			}
			// nObjectFound stays 0, so this is a zero-length array. Vector.toArray then allocates
			// a new NCObjectId array of the vector's size, which is why the result is reassigned.
			// For example, three matching rows give a length-3 array.
			NCObjectId[] scheduleIdArray = new NCObjectId[nObjectFound];
			scheduleIdArray = (NCObjectId[]) scheduleIds
					.toArray(scheduleIdArray);
			return scheduleIdArray;
		} catch (SQLException ex) {
			AuditProperties ap = AuditPropUtil.doProps(getClass(),
					"Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.ERROR,
					I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_NEW_LINK,
					ap);
			throw new DTException(
					I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_NEW_LINK);
		}
		finally {
			// Runs on both the normal return and the exception path, closing the result set before
			// its statement.
			closeResources(rs,ps);
		}

	}

	/**
	 * Deletes every link row of the given task schedule in one statement. The affected row count
	 * is not checked, so an object with no links succeeds without any message.
	 */
	@Override
	public void removeLinks(Connection conn, INCBaseObject object, Principal user)
			throws DTException {
		String sqlStmt = "DELETE FROM " + JDBC_TASKSCHEDULE_SCHEDULE_TABLE
			+ " WHERE " + F_TASKSCHEDULE_ID + " = ?";

		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sqlStmt);							
			NCObjectId taskScheduleId = object.getNCObjectId();
			NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

			ps.executeUpdate();
		} catch (SQLException ex) {
			String errMsg = "failed to remove links from task schedule link table";
			AuditProperties ap = AuditPropUtil.doProps(getClass(),
					"Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.WARN,
					I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
					new String[] { object.getNCObjectId().toString(),
							JDBC_TASKSCHEDULE_SCHEDULE_TABLE }, ap);
			throw new DTException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
					new Object[] { object.getNCObjectId(),
							JDBC_TASKSCHEDULE_SCHEDULE_TABLE });
		}
		finally {
			closeResources(null, ps);
		}

	}
	
	/**
	 * Either argument may be null. If closing the result set throws, the statement is not closed
	 * by this call, and the failure is only logged as a warning.
	 */
	private void closeResources(ResultSet rs,  Statement statement) {
		try {
			if (null != rs) {
				rs.close();
			}
			if (null != statement) {
				statement.close();
			}
		}
		catch (SQLException ex) {
			AuditProperties ap = AuditPropUtil.doProps(getClass(),
					"Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
					SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap);
		}
	}
}

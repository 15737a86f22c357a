/*
 * Reads suspended-event and override data for task schedules. Each public method borrows a
 * read-only connection from the shared factory, passes the query to a new
 * JDBCDhTaskScheduleEventOverrideDetails, and releases the connection in finally. A SQLException
 * from the query is logged at debug level only, so the caller gets the starting default (0 or
 * null) instead of an exception. Callers therefore cannot tell a failure from an empty result. A
 * failure to release the connection is logged as an error with audit properties, and it is not
 * rethrown either.
 */
package jaltevio.datatier.scheduling;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;

import java.sql.SQLException;

public class JDBCDhTaskScheduleUtil {

	private JDBCDhTaskScheduleUtil() { // hidden constructor
	}

	/**
	 * Counts override records whose status is SUSPENDED. Returns 0 both when there are none and
	 * when the query throws SQLException.
	 */
	public static int getSuspendedCount() {
		int count = 0;
		AbstractFactory cf = null;
		JDBCConnection conn = null;
		try {
		    cf = NCConnection.instance().getConnectionFactory();
			conn = cf.createReadOnlyConnection();

			JDBCDhTaskScheduleEventOverrideDetails overridesDh = new JDBCDhTaskScheduleEventOverrideDetails();
			count = overridesDh.getCountByStatus(conn,EventStatus.SUSPENDED);

		} catch (SQLException ex) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
		} finally {
			// Both must be non-null: if getting the factory or opening the connection failed,
			// there is no connection to hand back.
			if ((conn != null) && (cf != null)) {
				try {
				    cf.releaseConnection(conn);
				} catch (SQLException e) {
					AuditProperties ap = AuditPropUtil.doProps(
							JDBCDhTaskScheduleUtil.class, "Failure");
					SDSLogger.getLogger(EventManagementCategory.RUNTIME)
							.debug(e.getMessage());
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
							SDSLevel.ERROR, I18NCode.SQL_RELEASE_ERROR, ap);
				}	
			}
		}
		return count;
	}
	
	public static NCObjectId[] getTaskScheduleIdsForSuspendedEvents() {
		// Stays null if the query throws SQLException, so callers must handle null as well as
		// whatever the delegate returns for no matches.
		NCObjectId[] taskScheduleIds = null;
		AbstractFactory cf = null;
		JDBCConnection conn = null;
		try {
		    cf = NCConnection.instance().getConnectionFactory();
			conn = cf.createReadOnlyConnection();

			JDBCDhTaskScheduleEventOverrideDetails overridesDh = new JDBCDhTaskScheduleEventOverrideDetails();
			taskScheduleIds = overridesDh.getTaskScheduleIdsByStatus(conn, EventStatus.SUSPENDED);

		} catch (SQLException ex) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
		} finally {
			if ((conn != null) && (cf != null)) {
				try {
				    cf.releaseConnection(conn);
				} catch (SQLException e) {
					AuditProperties ap = AuditPropUtil.doProps(
							JDBCDhTaskScheduleUtil.class, "Failure");
					SDSLogger.getLogger(EventManagementCategory.RUNTIME)
							.debug(e.getMessage());
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
							SDSLevel.ERROR, I18NCode.SQL_RELEASE_ERROR, ap);
				}	
			}
		}
		return taskScheduleIds;
	}

	/**
	 * Looks up the override event stored for eventId. Returns null when the delegate returns null
	 * or when the query throws SQLException.
	 */
	public static Event getOverrideEvent(IEventId eventId) {
	    Event event = null;
		AbstractFactory cf = null;
		JDBCConnection conn = null;
		try {
		    cf = NCConnection.instance().getConnectionFactory();
			conn = cf.createReadOnlyConnection();

			JDBCDhTaskScheduleEventOverrideDetails overridesDh = new JDBCDhTaskScheduleEventOverrideDetails();
			event = overridesDh.getOverrideEvent(conn, eventId);

		} catch (SQLException ex) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
		} finally {
			if ((conn != null) && (cf != null)) {
				try {
				    cf.releaseConnection(conn);
				} catch (SQLException e) {
					AuditProperties ap = AuditPropUtil.doProps(
							JDBCDhTaskScheduleUtil.class, "Failure");
					SDSLogger.getLogger(EventManagementCategory.RUNTIME)
							.debug(e.getMessage());
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
							SDSLevel.ERROR, I18NCode.SQL_RELEASE_ERROR, ap);
				}	
			}
		}
		return event;
	}
	
	/**
	 * True only when getOverrideEvent returns non-null, so a database failure reads as false, the
	 * same as an event with no override.
	 */
	public static boolean isOverrideEvent(IEventId eventId) {
	    Event event = getOverrideEvent(eventId);
	    
	    return (event != null);
	}
}

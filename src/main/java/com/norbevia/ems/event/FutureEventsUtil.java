package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.PagingOptionEnum;
import com.norbevia.developer.schemas.bibus._3.PagingOptionInt;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.event.persist.EventStatusPersister;
import com.norbevia.spec.eventRecordState.EventRecordStateUtil;
import com.norbevia.spec.eventRecordState.castor.EventRecordState;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Helpers of the future events query: paging options and state, the status
 * filter, the suspended count and the properties read for the runnables.
 */
public class FutureEventsUtil
{
	private static final String COUNT_SUSPENDED_SQL =
		"SELECT COUNT(*) FROM NC_SCHEDULED_EVENT_OVERRIDE WHERE EVENT_STATUS = ?";

	private FutureEventsUtil()
	{
	}

	/**
	 * @return the maximumObjects paging option; without it (or if it is not
	 *         positive) every event is returned
	 */
	public static int getPagingOptionMaxObjects(Option[] options)
	{
		if (options != null)
		{
			// The first maximumObjects option with a positive value wins; non-positive ones are
			// passed over.
			for (int i = 0; i < options.length; i++)
			{
				if (options[i] instanceof PagingOptionInt
						&& PagingOptionEnum.maximumObjects.equals(((PagingOptionInt) options[i]).getName()))
				{
					int max = ((PagingOptionInt) options[i]).getValue();
					if (max > 0)
					{
						return max;
					}
				}
			}
		}
		// No limit. doQuery adds this value to skip in long arithmetic, so the sum cannot
		// overflow.
		return Integer.MAX_VALUE;
	}

	/**
	 * @return the paging state data for a page of rows start to end
	 */
	public static String getEventRecordStateAsXML(int start, int end) throws MarshalException, ValidationException
	{
		EventRecordState state = new EventRecordState();
		state.setStart(start);
		state.setEnd(end);
		return EventRecordStateUtil.getEventRecordStateAsXML(state);
	}

	/**
	 * @return the names of the statuses the events must have, null for all
	 */
	public static String[] getStatuses(QueryEventSpecification spec)
	{
		Filters filters = spec.getFilters();
		// A missing filter and ALL both mean every status, matching the null convention of
		// checkStatusInList.
		if (filters == null || filters.getStatus() == null || filters.getStatus().equals(StatusEnum.ALL))
		{
			return null;
		}
		// checkStatusInList compares this string form with the status names, ignoring case.
		return new String[] { filters.getStatus().toString() };
	}

	/**
	 * @return the number of suspended events, 0 if they cannot be counted
	 */
	public static int getSuspendedCount()
	{
		int count = 0;
		JDBCConnection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try
		{
			// A read-only connection is enough, since the count only reads the override table.
			connection = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			statement = connection.prepareStatement(COUNT_SUSPENDED_SQL);
			// The column holds statuses as integers, so SUSPENDED is converted through its
			// persister.
			statement.setInt(1, new EventStatusPersister(EventStatus.SUSPENDED).getInteger());
			rs = statement.executeQuery();
			// COUNT(*) always yields one row; this check only guards against an empty result set.
			if (rs.next())
			{
				count = rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			// A database failure is only logged at debug level and the count stays 0, so the
			// summary can still be built.
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
		}
		finally
		{
			// Runs on success and on failure. The connection is released only if it was obtained.
			SqlResourceCloser.closeResources(rs, statement);
			if (connection != null)
			{
				SqlResourceCloser.releaseConnection(connection);
			}
		}
		return count;
	}

	/**
	 * @return the properties read for the runnable of each event; the owner
	 *         only when the specification filters on it
	 */
	public static PropEnum[] getRunnableRefProps(QueryEventSpecification spec)
	{
		Filters filters = spec.getFilters();
		// "any user" (case ignored) means no owner filter, so the owner property is not read.
		if (filters != null && filters.getOwner() != null && !filters.getOwner().equalsIgnoreCase("any user"))
		{
			return new PropEnum[] { PropEnum.defaultName, PropEnum.searchPath, PropEnum.storeID, PropEnum.objectClass,
					PropEnum.owner };
		}
		return new PropEnum[] { PropEnum.defaultName, PropEnum.searchPath, PropEnum.storeID, PropEnum.objectClass };
	}
}

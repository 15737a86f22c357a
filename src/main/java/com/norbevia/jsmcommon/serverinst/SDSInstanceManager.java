/*
 * One manager per process keeps this server's row in NC_SDS_INSTANCE current and watches the other
 * rows. getInstance builds the manager, registers it and schedules a heartbeat that reschedules
 * itself after each run. Each run stamps this row and sorts the other rows into live and stale. It
 * deletes a stale row only if its heartbeat is unchanged, and starts a failure thread for each row
 * it removed. The class lock guards s_instance and the instance lock guards m_stopped and
 * m_heartbeat; testStop takes them in that order.
 */
package com.norbevia.jsmcommon.serverinst;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server instances sharing the content store. Each instance registers itself in NC_SDS_INSTANCE
 * (id, URL of its dispatcher from the setting <code>internalDispatcher</code>, dispatcher id) and stamps
 * a heartbeat every <code>sds.instance.heartbeat.interval</code> seconds (default 30). An instance whose
 * heartbeat is older than <code>sds.instance.failure.timeout</code> seconds (default 120) has failed: the
 * instance that notices it first removes it and tells its listeners. A registration left behind by an
 * earlier run of this server (same URL) is the crash this instance recovers from.
 */
public class SDSInstanceManager
{
	/**
	 * Both settings are in seconds and are read again on each use, so a changed value applies from
	 * the next run.
	 */
	private static final String HEARTBEAT_INTERVAL = "sds.instance.heartbeat.interval";
	private static final String FAILURE_TIMEOUT = "sds.instance.failure.timeout";

	private static final String INSERT = "INSERT INTO NC_SDS_INSTANCE (INSTANCE_ID, URL, DISPATCHER_ID, HEARTBEAT) VALUES (?, ?, ?, ?)";
	private static final String SELECT_BY_URL = "SELECT INSTANCE_ID FROM NC_SDS_INSTANCE WHERE URL = ?";
	private static final String SELECT_ALL = "SELECT INSTANCE_ID, URL, DISPATCHER_ID, HEARTBEAT FROM NC_SDS_INSTANCE";
	private static final String SELECT_BY_ID = SELECT_ALL + " WHERE INSTANCE_ID = ?";
	private static final String UPDATE_HEARTBEAT = "UPDATE NC_SDS_INSTANCE SET HEARTBEAT = ? WHERE INSTANCE_ID = ?";
	private static final String DELETE = "DELETE FROM NC_SDS_INSTANCE WHERE INSTANCE_ID = ?";
	/**
	 * Deletes the row only while its heartbeat is still the value read in the scan, so a row
	 * stamped meanwhile stays, and of two instances racing for one row only one removes it.
	 */
	private static final String DELETE_FAILED = DELETE + " AND HEARTBEAT = ?";

	private static SDSInstanceManager s_instance;

	private final SDSInstance m_thisInstance;
	/**
	 * Id of the last row register deleted for this URL; null when there was none or the URL is
	 * unknown.
	 */
	private String m_recoveredFromCrash;
	/**
	 * Copy-on-write lets the heartbeat and failure threads walk the listeners while others are
	 * added or removed.
	 */
	private final List<SDSInstanceListener> m_listeners = new CopyOnWriteArrayList<SDSInstanceListener>();
	/**
	 * Ids of the other live instances seen at the last heartbeat; listeners hear only when this
	 * set changes.
	 */
	private Set<String> m_otherIds = new HashSet<String>();
	private TimerTask m_heartbeat;
	private boolean m_stopped;

	private SDSInstanceManager()
	{
		// Stays null when the setting cannot be read, and register then skips the lookup of
		// earlier runs; each new manager also gets a new random id.
		String url = null;
		try
		{
			url = CRNProperties.getInstance().getProperty("internalDispatcher");
		}
		catch (PropertiesException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
		}
		m_thisInstance = new SDSInstance(UUID.randomUUID().toString(), url, InstanceUtil.getLocalDispatcherNodeIDGuid());
	}

	/**
	 * @return the manager; the first call registers this instance
	 */
	public static synchronized SDSInstanceManager getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new SDSInstanceManager();
			// The first heartbeat runs one interval after registering, not at once.
			s_instance.register();
			s_instance.scheduleHeartbeat();
		}
		return s_instance;
	}

	public SDSInstance getThisInstance()
	{
		return m_thisInstance;
	}

	/**
	 * @return the id this server had in its earlier run if that run ended without unregistering, else null
	 */
	public String getRecoveredFromCrash()
	{
		return m_recoveredFromCrash;
	}

	/**
	 * @param guid an instance id
	 * @return the instance if it is this one or another live one, else null
	 */
	public SDSInstance getSDSInstance(String guid)
	{
		if (m_thisInstance.getGuid().equals(guid))
		{
			return m_thisInstance;
		}
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			ps = conn.prepareStatement(SELECT_BY_ID);
			ps.setString(1, guid);
			rs = ps.executeQuery();
			// A row counts only if stamped within the failure timeout: with 120 seconds, one
			// stamped 90 seconds ago is returned, one stamped 150 seconds ago gives null, as does
			// an SQL error.
			if (rs.next() && rs.getLong(4) >= System.currentTimeMillis() - getFailureTimeout())
			{
				return new SDSInstance(rs.getString(1), rs.getString(2), rs.getString(3));
			}
		}
		catch (SQLException ex)
		{
			logError(ex);
		}
		finally
		{
			SqlResourceCloser.closeResources(rs, ps);
			SqlResourceCloser.releaseConnection(conn);
		}
		return null;
	}

	public void addInstanceListener(SDSInstanceListener listener)
	{
		m_listeners.add(listener);
	}

	public void removeInstanceListener(SDSInstanceListener listener)
	{
		m_listeners.remove(listener);
	}

	/**
	 * Stops the heartbeat and unregisters this instance; the next {@link #getInstance()} registers
	 * the server again as a new instance.
	 */
	public void testStop()
	{
		// The class lock keeps getInstance from handing out this manager mid-teardown; the
		// instance lock keeps a heartbeat from running on or rescheduling.
		synchronized (SDSInstanceManager.class)
		{
			synchronized (this)
			{
				m_stopped = true;
				if (m_heartbeat != null)
				{
					m_heartbeat.cancel();
					m_heartbeat = null;
				}
			}
			execute(DELETE, new Object[] { m_thisInstance.getGuid() });
			// Cleared only if it still points to this manager, so the next getInstance registers
			// the server under a fresh id.
			if (s_instance == this)
			{
				s_instance = null;
			}
		}
	}

	private void register()
	{
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			// Rows with this URL are from earlier runs of this server that ended without removing
			// them.
			if (m_thisInstance.getUrl() != null)
			{
				ps = conn.prepareStatement(SELECT_BY_URL);
				ps.setString(1, m_thisInstance.getUrl());
				rs = ps.executeQuery();
				List<String> earlier = new ArrayList<String>();
				while (rs.next())
				{
					earlier.add(rs.getString(1));
				}
				// All ids are read and the query closed before any delete runs on the same
				// connection.
				SqlResourceCloser.closeResources(rs, ps);
				rs = null;
				ps = null;
				for (String id : earlier)
				{
					// With several earlier rows, the id kept is the last one deleted.
					m_recoveredFromCrash = id;
					ps = conn.prepareStatement(DELETE);
					ps.setString(1, id);
					ps.executeUpdate();
					SqlResourceCloser.closeResources(null, ps);
					ps = null;
				}
			}
			ps = conn.prepareStatement(INSERT);
			ps.setString(1, m_thisInstance.getGuid());
			ps.setString(2, m_thisInstance.getUrl());
			ps.setString(3, m_thisInstance.getDispatcherId());
			ps.setLong(4, System.currentTimeMillis());
			ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			logError(ex);
		}
		finally
		{
			SqlResourceCloser.closeResources(rs, ps);
			SqlResourceCloser.releaseConnection(conn);
		}
	}

	/**
	 * The task is one-shot and reschedules itself, so the gap counts from the end of the last run;
	 * the default 30 gives 30,000 ms.
	 */
	private synchronized void scheduleHeartbeat()
	{
		// After testStop no new task is scheduled, even by a run already in progress.
		if (m_stopped)
		{
			return;
		}
		m_heartbeat = new TimerTask()
		{
			public void run()
			{
				heartbeat();
				scheduleHeartbeat();
			}
		};
		CommonTimerTasks.getInstance().schedule(m_heartbeat, CRNProperties.getProperty(HEARTBEAT_INTERVAL, 30) * 1000L);
	}

	/**
	 * Stamps this instance's heartbeat, removes the instances that failed and tells the listeners.
	 */
	private void heartbeat()
	{
		synchronized (this)
		{
			if (m_stopped)
			{
				return;
			}
		}
		long now = System.currentTimeMillis();
		// Zero rows updated means another instance deleted this row as failed, so it is inserted
		// again with the same id; -1 from an SQL error does not re-insert.
		if (execute(UPDATE_HEARTBEAT, new Object[] { Long.valueOf(now), m_thisInstance.getGuid() }) == 0)
		{
			// taken for failed by another instance: register again
			execute(INSERT, new Object[] { m_thisInstance.getGuid(), m_thisInstance.getUrl(), m_thisInstance.getDispatcherId(), Long.valueOf(now) });
		}

		List<SDSInstance> live = new ArrayList<SDSInstance>();
		Set<String> liveIds = new HashSet<String>();
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement(SELECT_ALL);
			rs = ps.executeQuery();
			List<SDSInstance> failed = new ArrayList<SDSInstance>();
			List<Long> failedHeartbeats = new ArrayList<Long>();
			while (rs.next())
			{
				SDSInstance instance = new SDSInstance(rs.getString(1), rs.getString(2), rs.getString(3));
				if (instance.getGuid().equals(m_thisInstance.getGuid()))
				{
					continue;
				}
				long heartbeat = rs.getLong(4);
				// With the default 120 seconds and now = 1,000,000 ms, a heartbeat of 870,000 is
				// below 880,000 and fails, while 880,000 stays live.
				if (heartbeat < now - getFailureTimeout())
				{
					failed.add(instance);
					// The two lists stay index-aligned so each delete uses the heartbeat read for
					// that row.
					failedHeartbeats.add(Long.valueOf(heartbeat));
				}
				else
				{
					live.add(instance);
					liveIds.add(instance.getGuid());
				}
			}
			SqlResourceCloser.closeResources(rs, ps);
			rs = null;
			ps = null;
			for (int i = 0; i < failed.size(); i++)
			{
				ps = conn.prepareStatement(DELETE_FAILED);
				ps.setString(1, failed.get(i).getGuid());
				ps.setLong(2, failedHeartbeats.get(i).longValue());
				int removed = ps.executeUpdate();
				SqlResourceCloser.closeResources(null, ps);
				ps = null;
				// Only the instance whose delete removed the row reports the failure, so it is
				// reported once across the servers.
				if (removed == 1)
				{
					fireInstanceFailed(failed.get(i));
				}
			}
		}
		catch (SQLException ex)
		{
			// On an SQL error the listeners are not told and m_otherIds is kept for the next
			// comparison.
			logError(ex);
			return;
		}
		finally
		{
			SqlResourceCloser.closeResources(rs, ps);
			SqlResourceCloser.releaseConnection(conn);
		}

		// On the first run m_otherIds is empty, so listeners are called only if some other
		// instance is live.
		if (!liveIds.equals(m_otherIds))
		{
			m_otherIds = liveIds;
			for (SDSInstanceListener listener : m_listeners)
			{
				listener.otherInstanceCountChanged(live);
			}
		}
	}

	/**
	 * Tells the listeners in a thread of its own: recovering the work of an instance takes time.
	 */
	private void fireInstanceFailed(SDSInstance failed)
	{
		final InstanceFailedEvent event = new InstanceFailedEvent(failed);
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				for (SDSInstanceListener listener : m_listeners)
				{
					listener.instanceFailed(event);
				}
			}
		}, "SDSInstanceFailed-" + failed.getGuid());
		// A daemon thread does not keep the JVM alive while a listener is still recovering at
		// shutdown.
		thread.setDaemon(true);
		thread.start();
	}

	private int execute(String sql, Object[] params)
	{
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement(sql);
			// Parameters bind by position from 1 through setObject, so each value must map to a
			// JDBC type, as the Longs and Strings here do.
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			logError(ex);
			return -1;
		}
		finally
		{
			SqlResourceCloser.closeResources(null, ps);
			SqlResourceCloser.releaseConnection(conn);
		}
	}

	private static long getFailureTimeout()
	{
		// Seconds to milliseconds: the default 120 gives 120,000 ms.
		return CRNProperties.getProperty(FAILURE_TIMEOUT, 120) * 1000L;
	}

	private static void logError(SQLException ex)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { "Server instance registry: " + ex.getMessage() });
	}
}

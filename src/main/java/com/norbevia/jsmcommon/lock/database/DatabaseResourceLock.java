/*
 * Takes a lock by inserting a row keyed by the resource name and carrying this instance's id; an
 * integrity violation means someone already holds it. lock then reads the owner. If that owner no
 * longer resolves to a known instance, it deletes the row and retries at once; otherwise it waits
 * RETRY_MILLIS and tries again. unlock deletes only a row owned by this instance, and m_locked
 * records whether this object's insert succeeded.
 */
package com.norbevia.jsmcommon.lock.database;

import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A resource lock held as a row of NC_RESOURCE_LOCK (the resource name is the key), owned by a
 * server instance.
 */
class DatabaseResourceLock implements ResourceLock
{
	/** Wait between two tries to take a lock held by someone else. */
	private static final long RETRY_MILLIS = 200;

	/**
	 * The code treats a failure of this insert with SQLSTATE class 23 as the resource being locked
	 * already, so exclusivity rests on RESOURCE_KEY admitting one row.
	 */
	private static final String INSERT = "INSERT INTO NC_RESOURCE_LOCK (RESOURCE_KEY, SDS_INSTANCE_ID, LOCK_TIME) VALUES (?, ?, ?)";
	private static final String SELECT_OWNER = "SELECT SDS_INSTANCE_ID FROM NC_RESOURCE_LOCK WHERE RESOURCE_KEY = ?";
	/**
	 * The owner condition keeps a delete from removing a row that another instance holds.
	 */
	private static final String DELETE = "DELETE FROM NC_RESOURCE_LOCK WHERE RESOURCE_KEY = ? AND SDS_INSTANCE_ID = ?";

	private final String m_resource;
	private boolean m_locked;

	DatabaseResourceLock(String resource)
	{
		m_resource = resource;
	}

	public void lock() throws ResourceLockException
	{
		String instanceId = SDSInstanceManager.getInstance().getThisInstance().getGuid();
		// Each pass uses a fresh pooled connection, which the finally releases before any wait.
		while (!m_locked)
		{
			JDBCConnection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				conn = NCConnection.instance().getConnectionFactory().createConnection();
				try
				{
					ps = conn.prepareStatement(INSERT);
					ps.setString(1, m_resource);
					ps.setString(2, instanceId);
					ps.setLong(3, System.currentTimeMillis());
					ps.executeUpdate();
					m_locked = true;
					return;
				}
				catch (SQLException ex)
				{
					// class 23: integrity constraint violation, the resource is locked already
					if (ex.getSQLState() == null || !ex.getSQLState().startsWith("23"))
					{
						throw ex;
					}
				}
				SqlResourceCloser.closeResources(null, ps);
				ps = conn.prepareStatement(SELECT_OWNER);
				ps.setString(1, m_resource);
				rs = ps.executeQuery();
				// Null when the row vanished between the insert and this query; the loop then
				// sleeps and retries the insert.
				String owner = rs.next() ? rs.getString(1) : null;
				SqlResourceCloser.closeResources(rs, ps);
				rs = null;
				ps = null;
				// A row whose owner id no longer resolves to an instance is taken to be stale.
				if (owner != null && SDSInstanceManager.getInstance().getSDSInstance(owner) == null)
				{
					// the owner is gone: free its lock and try again at once
					ps = conn.prepareStatement(DELETE);
					ps.setString(1, m_resource);
					ps.setString(2, owner);
					ps.executeUpdate();
					// The finally still closes ps and releases conn before the next pass, which
					// skips the sleep.
					continue;
				}
			}
			catch (SQLException ex)
			{
				throw new ResourceLockException("Unable to lock " + m_resource + ": " + ex.getMessage(), ex);
			}
			finally
			{
				SqlResourceCloser.closeResources(rs, ps);
				SqlResourceCloser.releaseConnection(conn);
			}
			try
			{
				Thread.sleep(RETRY_MILLIS);
			}
			catch (InterruptedException ex)
			{
				// Restores the interrupt flag so callers further up can still see it.
				Thread.currentThread().interrupt();
				throw new ResourceLockException("Interrupted while waiting to lock " + m_resource, ex);
			}
		}
	}

	public void unlock() throws ResourceLockException
	{
		if (!m_locked)
		{
			return;
		}
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement(DELETE);
			ps.setString(1, m_resource);
			// Deleting by this instance's id means a row another instance took over is left in
			// place.
			ps.setString(2, SDSInstanceManager.getInstance().getThisInstance().getGuid());
			ps.executeUpdate();
			m_locked = false;
		}
		catch (SQLException ex)
		{
			throw new ResourceLockException("Unable to unlock " + m_resource + ": " + ex.getMessage(), ex);
		}
		finally
		{
			SqlResourceCloser.closeResources(null, ps);
			SqlResourceCloser.releaseConnection(conn);
		}
	}

	public boolean isLocked()
	{
		return m_locked;
	}
}

package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the task queue (NC_TASK_QUEUE): a task, what it runs (its run spec, stored in
 * the TASK column with Java serialization), the service that runs it and how far it got.
 * Columns that describe the runnable object (class, store id, owner, account, tenant,
 * schedule) are taken from the run spec whenever the spec is written.
 */
public class TaskRecord
{
	/** restart id of a task whose history is not written again when its parent is restarted (an id of the form of an event id) */
	public static final TaskID RESTART_IGNORE_HISTORY_WRITE = new TaskID("RESTARTIGNOREHISTORYWRITE00000000000000000000"); //$NON-NLS-1$

	static final String TABLE = "NC_TASK_QUEUE"; //$NON-NLS-1$

	/** the columns read into a record, without TASK */
	static final String COLUMNS = "TASK_ID, SERVICE_NAME, SERVER_GROUP, DATE_ENTERED, STATUS, PRIORITY, RESTART_ID, " //$NON-NLS-1$
		+ "SDS_INSTANCE_ID, HISTORY_STORE_ID, ACTUAL_EXECUTION_TIME, ACTUAL_COMPLETION_TIME, DISPATCHER_ID, PROCESS_ID, " //$NON-NLS-1$
		+ "SCHEDULE_TRIGGER_NAME, SCHEDULE_TYPE, ACCOUNT_PATH, STOREID, OBJECT_CLASS, OWNER_STOREID, TENANT_ID"; //$NON-NLS-1$

	/** the columns taken from the run spec */
	private static final String[] SPEC_COLUMNS = { "OBJECT_CLASS", "STOREID", "OWNER_STOREID", "ACCOUNT_PATH", "TENANT_ID", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		"SCHEDULE_TYPE", "SCHEDULE_TRIGGER_NAME" }; //$NON-NLS-1$ //$NON-NLS-2$

	private TaskID m_taskId;
	private TaskRunSpec m_runSpec;
	private boolean m_runSpecLoaded;
	private String m_serviceName;
	private String m_serverGroup;
	private long m_timeStamp;
	private TaskQueueStatus m_status = TaskQueueStatus.QUEUED;
	private int m_priority;
	private TaskID m_restartId;
	private String m_sdsInstanceId;
	private String m_historyStoreId;
	private long m_actualExecutionTime;
	private long m_actualCompletionTime;
	private String m_dispatcherId;
	private int m_processId;
	private String m_scheduleTriggerName;
	private String m_scheduleType;
	private String m_accountPath;
	private String m_taskStoreId;
	private String m_objectClass;
	private String m_ownerStoreId;
	private String m_tenantId;

	/**
	 * An empty record (of no task).
	 */
	public TaskRecord()
	{
		m_runSpecLoaded = true;
	}

	/**
	 * A new record of a task, entered now.
	 *
	 * @param spec what the task runs
	 * @param taskID the id of the task
	 * @param restartID the id the task is restarted under, or null
	 * @param ready true if the task is ready to run at once, false for the queue status of the spec
	 */
	public TaskRecord(SequenceSpec spec, TaskID taskID, TaskID restartID, boolean ready)
	{
		m_taskId = taskID;
		m_restartId = restartID;
		m_runSpec = spec.getTask();
		m_runSpecLoaded = true;
		m_serviceName = m_runSpec.serviceName;
		if (m_runSpec instanceof BiBusSpec)
		{
			m_serverGroup = ((BiBusSpec) m_runSpec).serverGroup;
		}
		if (m_runSpec instanceof BiBusRunSpec)
		{
			m_priority = ((BiBusRunSpec) m_runSpec).priority;
		}
		m_timeStamp = new Date().getTime();
		m_status = ready ? TaskQueueStatus.READY : spec.getStatus();
		takeSpecColumns();
	}

	/**
	 * Reads a record from a row of {@link #COLUMNS}, with the TASK column when withSpec is set.
	 */
	TaskRecord(ResultSet rs, boolean withSpec) throws SQLException
	{
		m_taskId = toTaskID(rs.getString("TASK_ID")); //$NON-NLS-1$
		m_serviceName = rs.getString("SERVICE_NAME"); //$NON-NLS-1$
		m_serverGroup = rs.getString("SERVER_GROUP"); //$NON-NLS-1$
		m_timeStamp = rs.getLong("DATE_ENTERED"); //$NON-NLS-1$
		m_status = TaskQueueStatus.fromId(rs.getInt("STATUS")); //$NON-NLS-1$
		m_priority = rs.getInt("PRIORITY"); //$NON-NLS-1$
		m_restartId = toTaskID(rs.getString("RESTART_ID")); //$NON-NLS-1$
		m_sdsInstanceId = trim(rs.getString("SDS_INSTANCE_ID")); //$NON-NLS-1$
		m_historyStoreId = trim(rs.getString("HISTORY_STORE_ID")); //$NON-NLS-1$
		m_actualExecutionTime = rs.getLong("ACTUAL_EXECUTION_TIME"); //$NON-NLS-1$
		m_actualCompletionTime = rs.getLong("ACTUAL_COMPLETION_TIME"); //$NON-NLS-1$
		m_dispatcherId = rs.getString("DISPATCHER_ID"); //$NON-NLS-1$
		m_processId = rs.getInt("PROCESS_ID"); //$NON-NLS-1$
		m_scheduleTriggerName = rs.getString("SCHEDULE_TRIGGER_NAME"); //$NON-NLS-1$
		m_scheduleType = rs.getString("SCHEDULE_TYPE"); //$NON-NLS-1$
		m_accountPath = rs.getString("ACCOUNT_PATH"); //$NON-NLS-1$
		m_taskStoreId = trim(rs.getString("STOREID")); //$NON-NLS-1$
		m_objectClass = rs.getString("OBJECT_CLASS"); //$NON-NLS-1$
		m_ownerStoreId = trim(rs.getString("OWNER_STOREID")); //$NON-NLS-1$
		m_tenantId = rs.getString("TENANT_ID"); //$NON-NLS-1$
		if (withSpec)
		{
			m_runSpec = readSpec(m_taskId, rs.getBytes("TASK")); //$NON-NLS-1$
			m_runSpecLoaded = true;
		}
	}

	// ------------------------------------------------------------------ database

	/**
	 * Inserts the record, with the store ids of its runnable object and its containers.
	 */
	public void create() throws TaskPersistLayerException
	{
		final byte[] spec = writeSpec(m_runSpec);
		TaskPersistLayer.update("INSERT INTO " + TABLE + " (" + COLUMNS + ", TASK) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { TaskPersistLayer.id(m_taskId), m_serviceName, m_serverGroup, Long.valueOf(m_timeStamp),
				Integer.valueOf(m_status.getId()), Integer.valueOf(m_priority), TaskPersistLayer.id(m_restartId),
				m_sdsInstanceId, m_historyStoreId, Long.valueOf(m_actualExecutionTime), Long.valueOf(m_actualCompletionTime),
				m_dispatcherId, Integer.valueOf(m_processId), m_scheduleTriggerName, m_scheduleType, m_accountPath,
				m_taskStoreId, m_objectClass, m_ownerStoreId, m_tenantId, spec });
		writeAncestors();
	}

	/**
	 * Writes the named columns of the record. Writing TASK also writes the columns taken
	 * from the run spec; TASK is left out when the database could not give the spec.
	 *
	 * @return the number of rows updated
	 */
	public int update(String[] columns) throws TaskPersistLayerException
	{
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		boolean withSpec = false;
		for (int i = 0; columns != null && i < columns.length; i++)
		{
			if (!names.contains(columns[i]))
			{
				names.add(columns[i]);
				withSpec |= "TASK".equals(columns[i]); //$NON-NLS-1$
			}
		}
		if (withSpec && getRunSpec() != null && !m_runSpecLoaded)
		{
			// the stored spec could not be read: its placeholder is not written over it
			names.remove("TASK"); //$NON-NLS-1$
			withSpec = false;
		}
		if (withSpec)
		{
			getRunSpec();
			takeSpecColumns();
			for (int i = 0; i < SPEC_COLUMNS.length; i++)
			{
				if (!names.contains(SPEC_COLUMNS[i]))
				{
					names.add(SPEC_COLUMNS[i]);
				}
			}
		}
		if (names.isEmpty())
		{
			return 0;
		}

		StringBuffer sql = new StringBuffer("UPDATE " + TABLE + " SET "); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < names.size(); i++)
		{
			sql.append(i == 0 ? "" : ", ").append(names.get(i)).append(" = ?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			values.add(getColumn(names.get(i)));
		}
		sql.append(" WHERE TASK_ID = ?"); //$NON-NLS-1$
		values.add(TaskPersistLayer.id(m_taskId));
		int rows = TaskPersistLayer.update(sql.toString(), values.toArray());
		if (withSpec)
		{
			writeAncestors();
		}
		return rows;
	}

	private Object getColumn(String name) throws TaskPersistLayerException
	{
		if ("TASK".equals(name)) return writeSpec(getRunSpec()); //$NON-NLS-1$
		if ("SERVICE_NAME".equals(name)) return m_serviceName; //$NON-NLS-1$
		if ("SERVER_GROUP".equals(name)) return m_serverGroup; //$NON-NLS-1$
		if ("DATE_ENTERED".equals(name)) return Long.valueOf(m_timeStamp); //$NON-NLS-1$
		if ("STATUS".equals(name)) return Integer.valueOf(m_status.getId()); //$NON-NLS-1$
		if ("PRIORITY".equals(name)) return Integer.valueOf(m_priority); //$NON-NLS-1$
		if ("RESTART_ID".equals(name)) return TaskPersistLayer.id(m_restartId); //$NON-NLS-1$
		if ("SDS_INSTANCE_ID".equals(name)) return m_sdsInstanceId; //$NON-NLS-1$
		if ("HISTORY_STORE_ID".equals(name)) return m_historyStoreId; //$NON-NLS-1$
		if ("ACTUAL_EXECUTION_TIME".equals(name)) return Long.valueOf(m_actualExecutionTime); //$NON-NLS-1$
		if ("ACTUAL_COMPLETION_TIME".equals(name)) return Long.valueOf(m_actualCompletionTime); //$NON-NLS-1$
		if ("DISPATCHER_ID".equals(name)) return m_dispatcherId; //$NON-NLS-1$
		if ("PROCESS_ID".equals(name)) return Integer.valueOf(m_processId); //$NON-NLS-1$
		if ("SCHEDULE_TRIGGER_NAME".equals(name)) return m_scheduleTriggerName; //$NON-NLS-1$
		if ("SCHEDULE_TYPE".equals(name)) return m_scheduleType; //$NON-NLS-1$
		if ("ACCOUNT_PATH".equals(name)) return m_accountPath; //$NON-NLS-1$
		if ("STOREID".equals(name)) return m_taskStoreId; //$NON-NLS-1$
		if ("OBJECT_CLASS".equals(name)) return m_objectClass; //$NON-NLS-1$
		if ("OWNER_STOREID".equals(name)) return m_ownerStoreId; //$NON-NLS-1$
		if ("TENANT_ID".equals(name)) return m_tenantId; //$NON-NLS-1$
		throw new IllegalArgumentException(name);
	}

	/**
	 * Takes the columns that describe the runnable object from the run spec. A task without a
	 * runnable object (e.g. a request over the bus) gets an empty store id: the monitor service's
	 * event lists look the runnable of every task up by its store id.
	 */
	private void takeSpecColumns()
	{
		if (m_runSpec instanceof BiBusRunSpec)
		{
			BiBusRunSpec spec = (BiBusRunSpec) m_runSpec;
			m_objectClass = spec.objectClass;
			m_taskStoreId = spec.taskStoreID;
			m_ownerStoreId = spec.ownerStoreID;
			m_accountPath = spec.getAccountPath();
			m_tenantId = spec.tenantID;
			m_scheduleType = spec.scheduleType;
			m_scheduleTriggerName = spec.scheduleTrigger;
		}
		else if (m_runSpec instanceof BiBusSpec)
		{
			BiBusSpec spec = (BiBusSpec) m_runSpec;
			m_objectClass = BiBusSpec.getClassForService(spec.serviceName);
			String credential = spec.getCredentialPath();
			int end = (credential == null) ? -1 : credential.lastIndexOf("/credential"); //$NON-NLS-1$
			m_accountPath = (end > 0) ? credential.substring(0, end) : credential;
		}
		if (m_taskStoreId == null)
		{
			m_taskStoreId = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Writes the store ids of the runnable object and its containers, when the run spec has
	 * just looked them up.
	 */
	private void writeAncestors() throws TaskPersistLayerException
	{
		if (!(m_runSpec instanceof BiBusRunSpec) || ((BiBusRunSpec) m_runSpec).ancestorStoreIDs == null)
		{
			return;
		}
		final String[] ancestors = ((BiBusRunSpec) m_runSpec).ancestorStoreIDs;
		TaskPersistLayer.update("DELETE FROM NC_TASK_ANCESTOR_STOREIDS WHERE TASK_ID = ?", //$NON-NLS-1$
			new Object[] { TaskPersistLayer.id(m_taskId) });
		for (int i = 0; i < ancestors.length; i++)
		{
			TaskPersistLayer.update("INSERT INTO NC_TASK_ANCESTOR_STOREIDS (TASK_ID, ANCESTOR_STORE_ID) VALUES (?, ?)", //$NON-NLS-1$
				new Object[] { TaskPersistLayer.id(m_taskId), ancestors[i] });
		}
	}

	/**
	 * @return the serialized run spec
	 */
	static byte[] writeSpec(TaskRunSpec spec) throws TaskPersistLayerException
	{
		if (spec == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(spec);
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new TaskPersistLayerException(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { e.toString() });
		}
	}

	/**
	 * @return the run spec read back, or a spec that carries why it could not be read
	 */
	static TaskRunSpec readSpec(TaskID taskID, byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try
			{
				return (TaskRunSpec) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return faultySpec(taskID, e);
		}
	}

	/**
	 * @return a run spec that only carries why the stored spec of a task could not be read
	 */
	private static TaskRunSpec faultySpec(TaskID taskID, Exception e)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("TaskRecord: the run spec of task " + taskID + " cannot be read: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		BiBusRunSpec faulty = new BiBusRunSpec(new BiBusHeader());
		faulty.loadFault = new TaskRunSpec.LoadFault(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { e.toString() });
		return faulty;
	}

	private static TaskID toTaskID(String id)
	{
		return (id == null || id.trim().length() == 0) ? null : new TaskID(id);
	}

	private static String trim(String value)
	{
		return (value == null) ? null : value.trim();
	}

	// ------------------------------------------------------------------ properties

	public TaskID getTaskId()
	{
		return m_taskId;
	}

	/**
	 * @return the run spec; read from the database if the record was found without it
	 * (a spec that cannot be read carries the load fault)
	 */
	public TaskRunSpec getRunSpec()
	{
		if (!m_runSpecLoaded && m_runSpec == null && m_taskId != null)
		{
			try
			{
				List<byte[]> specs = TaskPersistLayer.query("SELECT TASK FROM " + TABLE + " WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
					new TaskPersistLayer.RowReader<byte[]>()
					{
						public byte[] read(ResultSet rs) throws SQLException
						{
							return rs.getBytes(1);
						}
					}, new Object[] { m_taskId.getID() });
				m_runSpec = specs.isEmpty() ? null : readSpec(m_taskId, specs.get(0));
				m_runSpecLoaded = true;
			}
			catch (TaskPersistLayerException e)
			{
				m_runSpec = faultySpec(m_taskId, e);
			}
		}
		return m_runSpec;
	}

	public String getServiceName()
	{
		return m_serviceName;
	}

	public void setServiceName(String serviceName)
	{
		m_serviceName = serviceName;
	}

	public void setServerGroup(String serverGroup)
	{
		m_serverGroup = serverGroup;
	}

	/**
	 * @return when the task was entered (ms)
	 */
	public long getTimeStamp()
	{
		return m_timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		m_timeStamp = timeStamp;
	}

	public TaskQueueStatus getStatus()
	{
		return m_status;
	}

	public void setStatus(TaskQueueStatus status)
	{
		m_status = status;
	}

	public int getPriority()
	{
		return m_priority;
	}

	public TaskID getRestartId()
	{
		return m_restartId;
	}

	public void setRestartId(TaskID restartId)
	{
		m_restartId = restartId;
	}

	public String getSdsInstanceId()
	{
		return m_sdsInstanceId;
	}

	public void setSdsInstanceId(String sdsInstanceId)
	{
		m_sdsInstanceId = sdsInstanceId;
	}

	public String getHistoryStoreId()
	{
		return m_historyStoreId;
	}

	public void setHistoryStoreId(String historyStoreId)
	{
		m_historyStoreId = historyStoreId;
	}

	public long getActualExecutionTime()
	{
		return m_actualExecutionTime;
	}

	public void setActualExecutionTime(long time)
	{
		m_actualExecutionTime = time;
	}

	public long getActualCompletionTime()
	{
		return m_actualCompletionTime;
	}

	public void setActualCompletionTime(long time)
	{
		m_actualCompletionTime = time;
	}

	public String getDispatcherId()
	{
		return m_dispatcherId;
	}

	public void setDispatcherId(String dispatcherId)
	{
		m_dispatcherId = dispatcherId;
	}

	public int getProcessId()
	{
		return m_processId;
	}

	public void setProcessId(int processId)
	{
		m_processId = processId;
	}

	public String getScheduleTriggerName()
	{
		return m_scheduleTriggerName;
	}

	public String getScheduleType()
	{
		return m_scheduleType;
	}

	public String getAccountPath()
	{
		return m_accountPath;
	}

	/**
	 * @return the store id of the object the task runs
	 */
	public String getTaskStoreId()
	{
		return m_taskStoreId;
	}

	/**
	 * @return the class of the object the task runs; empty if it is not known
	 */
	public String getObjectClass()
	{
		return (m_objectClass == null) ? "" : m_objectClass; //$NON-NLS-1$
	}

	public String getTenantId()
	{
		return m_tenantId;
	}

	public String toString()
	{
		return "TaskRecord[" + m_taskId + ", service=" + m_serviceName + ", status=" + m_status //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ ", restartId=" + m_restartId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

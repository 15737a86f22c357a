package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;

import java.io.Serializable;

/**
 * What a task runs. The run spec is stored with the task in the task queue (NC_TASK_QUEUE.TASK,
 * Java serialization); a spec that can no longer be read back is replaced by one that only
 * carries the load fault.
 */
public abstract class TaskRunSpec implements Serializable
{
	/**
	 * Specs are stored with Java serialization, so changing this value makes stored specs
	 * unreadable. They then come back as specs that carry only a load fault.
	 */
	static final long serialVersionUID = 70011003L;

	/** the service that runs the task */
	public String serviceName;

	/** commands run before and after the task runs */
	public CmdSpec[] runCommands;

	/** the user who cancelled the task */
	public String cancelledBy;

	/** true when the run only records a cancelled event */
	public boolean isCancelledRun;

	/** set when the stored spec could not be read back */
	public LoadFault loadFault;

	/**
	 * @return true if the stored spec could not be read back
	 */
	public boolean loadFailed()
	{
		return loadFault != null;
	}

	/**
	 * Why a stored run spec could not be read back.
	 */
	public static class LoadFault implements Serializable
	{
		static final long serialVersionUID = 70011004L;

		private final I18NCode m_code;
		/**
		 * Not final, because the setter may replace the parameters after the fault is created.
		 */
		private Object[] m_params;

		public LoadFault(I18NCode code, Object[] params)
		{
			m_code = code;
			m_params = params;
		}

		public I18NCode getFaultyLoadErrorCode()
		{
			return m_code;
		}

		public Object[] getFaultyLoadErrorParams()
		{
			return m_params;
		}

		public void setFaultyLoadErrorParams(Object[] params)
		{
			m_params = params;
		}
	}
}

package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.soap.client.Attachment;

/**
 * Run spec of a task that runs an object of the content store (a report, a job ...) on the
 * service of its class.
 */
public class BiBusRunSpec extends BiBusSpec
{
	static final long serialVersionUID = 70011006L;

	private static final String CREDENTIAL = "/credential"; //$NON-NLS-1$

	/** search path of the object to run */
	public String searchPath;

	public Option[] options;

	public ParameterValue[] parameters;

	public Attachment[] attachments;

	/** run priority, 1 (highest) to 5 */
	public byte priority;

	public String tenantID;

	/** event id of the schedule event that started the run */
	public String eventID;

	/** class of the object to run */
	public String objectClass;

	public String scheduleType;

	public String scheduleTrigger;

	/** store id of the object to run */
	public String taskStoreID;

	/** store id of the owner of the object to run */
	String ownerStoreID;

	/** store ids of the object to run and of its containers; not kept with the task */
	transient String[] ancestorStoreIDs;

	/**
	 * False unless set through the setter.
	 */
	private boolean m_defaultSchedulePriorityEnforced;

	public BiBusRunSpec(BiBusHeader header)
	{
		super(header);
	}

	/**
	 * @return the search path of the account the task runs for: the one of its credential
	 */
	public String getAccountPath()
	{
		String credential = getCredentialPath();
		if (credential == null)
		{
			return null;
		}
		// Takes the last "/credential": "/a/b/credential" gives "/a/b". A path without it, or one
		// starting with it, is returned whole.
		int end = credential.lastIndexOf(CREDENTIAL);
		return (end > 0) ? credential.substring(0, end) : credential;
	}

	/**
	 * @return true if the default schedule priority replaced the requested one, the requester
	 * not being allowed to choose the priority
	 */
	public boolean isDefaultSchedulePriorityEnforced()
	{
		return m_defaultSchedulePriorityEnforced;
	}

	public void setDefaultSchedulePriorityEnforced(boolean enforced)
	{
		m_defaultSchedulePriorityEnforced = enforced;
	}
}

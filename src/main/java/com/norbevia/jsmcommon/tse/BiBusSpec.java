package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Run spec of a task that is run over the bus: the bus header of the requester, the
 * credential the task runs with and the service (and server group) that runs it.
 */
public abstract class BiBusSpec extends TaskRunSpec
{
	static final long serialVersionUID = 70011005L;

	/** the service that runs each class of runnable object */
	private static final Map<String, String> s_services = new HashMap<String, String>();
	/**
	 * Several classes share a service, so getClassForService gives null for batchReportService and
	 * contentManagerService.
	 */
	static
	{
		s_services.put("report", "batchReportService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("query", "batchReportService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("analysis", "batchReportService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("reportView", "batchReportService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("interactiveReport", "batchReportService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("jobDefinition", "jobService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("agentDefinition", "agentService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("humanTask", "HumanTaskService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("powerPlay8Report", "powerPlayService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("exportDeployment", "contentManagerService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_services.put("importDeployment", "contentManagerService"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Added to the account path to form the credential path; BiBusRunSpec.getAccountPath removes
	 * it again.
	 */
	private static final String CREDENTIAL = "/credential"; //$NON-NLS-1$
	/**
	 * Counts the object itself, so at most 63 containers are read, one query each.
	 */
	private static final int MAX_ANCESTORS = 64;

	/** the bus header of the requester */
	public BiBusHeader header;

	/** true once the header is authenticated */
	public boolean authenticated;

	/** true if the session of the header must be logged off when the task is done */
	public boolean logOff;

	/** the server group of the service that runs the task */
	public String serverGroup;

	/** search path of the credential the task runs with */
	protected String m_credentialPath;

	protected BiBusSpec(BiBusHeader header)
	{
		this.header = header;
	}

	/**
	 * @return the credential the task runs with: the one set, or else the one of the header
	 */
	public String getCredentialPath()
	{
		// A credential set on the spec wins; the header's is used only while none is set.
		if (m_credentialPath == null && header != null && header.getCAM() != null)
		{
			return header.getCAM().getCAMCredentialPath();
		}
		return m_credentialPath;
	}

	public void setCredentialPath(String credentialPath)
	{
		m_credentialPath = credentialPath;
	}

	/**
	 * Prepares the bus specs of the tasks (and their child tasks) for a run: looks up the runnable
	 * object of each spec that has no service yet to find its class, store id, owner and ancestors,
	 * and from its class the service that runs it, and sets the credential of the requester where
	 * a spec has none. While its header is not authenticated, a spec whose object cannot be read
	 * keeps no service; it is looked up again when the task is made ready (after the header is
	 * authenticated).
	 */
	public static void initialiseHeaders(SequenceSpec[] specs)
	{
		// A null array or null entries are skipped; the children are handled depth first after
		// their parent.
		for (int i = 0; specs != null && i < specs.length; i++)
		{
			if (specs[i] == null)
			{
				continue;
			}
			if (specs[i].getTask() instanceof BiBusSpec)
			{
				((BiBusSpec) specs[i].getTask()).initialise();
			}
			List<SequenceSpec> children = specs[i].getChildren();
			if (children != null)
			{
				initialiseHeaders(children.toArray(new SequenceSpec[children.size()]));
			}
		}
	}

	private void initialise()
	{
		// Specs that already have a service are not looked up again.
		if (serviceName == null && this instanceof BiBusRunSpec)
		{
			BiBusRunSpec runSpec = (BiBusRunSpec) this;
			boolean found = true;
			// A lookup is made only when the class or store id is missing; without a search path
			// nothing is read.
			if (runSpec.searchPath != null && (runSpec.objectClass == null || runSpec.taskStoreID == null))
			{
				found = lookupRunnable(runSpec);
			}
			// before its header is authenticated the object may not be readable yet: look again later
			if (found || authenticated)
			{
				// The service stays null if the class is unknown or has no entry in s_services.
				serviceName = getServiceForClass(runSpec.objectClass);
			}
		}
		if (getCredentialPath() == null)
		{
			// "~" is read with this spec's header, so the credential is the requester's.
			BaseClass account = queryOne("~", new PropEnum[] { PropEnum.searchPath }); //$NON-NLS-1$
			if (account != null && account.getSearchPath() != null && account.getSearchPath().getValue() != null)
			{
				m_credentialPath = account.getSearchPath().getValue() + CREDENTIAL;
			}
		}
	}

	/**
	 * Reads the class, store id, owner and containers of the object a spec runs.
	 *
	 * @return false if the object cannot be read
	 */
	private boolean lookupRunnable(BiBusRunSpec runSpec)
	{
		BaseClass runnable = queryOne(runSpec.searchPath,
			new PropEnum[] { PropEnum.objectClass, PropEnum.storeID, PropEnum.owner, PropEnum.parent });
		if (runnable == null)
		{
			return false;
		}
		if (runSpec.objectClass == null)
		{
			runSpec.objectClass = getObjectClass(runnable);
		}
		// The store id is always replaced by the one read, while a class already set is kept.
		runSpec.taskStoreID = getStoreID(runnable);
		if (runnable.getOwner() != null && runnable.getOwner().getValue() != null
			&& runnable.getOwner().getValue().length > 0)
		{
			// Only the first owner is used.
			runSpec.ownerStoreID = getStoreID(runnable.getOwner().getValue()[0]);
		}

		// the object itself and its containers, for the search path scope of the monitor queries
		List<String> ancestors = new ArrayList<String>();
		if (runSpec.taskStoreID != null)
		{
			ancestors.add(runSpec.taskStoreID);
		}
		BaseClass current = runnable;
		// Stops at the cap, at an object without a parent, at a repeated store id (a cycle) or at
		// an unreadable parent.
		while (ancestors.size() < MAX_ANCESTORS && current.getParent() != null
			&& current.getParent().getValue() != null && current.getParent().getValue().length > 0)
		{
			String parentID = getStoreID(current.getParent().getValue()[0]);
			if (parentID == null || ancestors.contains(parentID))
			{
				break;
			}
			ancestors.add(parentID);
			current = queryOne("storeID(\"" + parentID + "\")", new PropEnum[] { PropEnum.storeID, PropEnum.parent }); //$NON-NLS-1$ //$NON-NLS-2$
			if (current == null)
			{
				break;
			}
		}
		runSpec.ancestorStoreIDs = ancestors.toArray(new String[ancestors.size()]);
		return true;
	}

	/**
	 * Reads one object from the content store with the header (and credential) of this spec.
	 *
	 * @return the object, or null if it cannot be read
	 */
	private BaseClass queryOne(String path, PropEnum[] properties)
	{
		ContentManagerServiceClientPort cmPort = null;
		try
		{
			JobBiBusHeaders headers = new JobBiBusHeaders(header);
			// JobBiBusHeaders keeps this header itself, so setting the credential here changes
			// this spec's header as well.
			if (!BiBusUtilities.hasCredentialPath(header) && m_credentialPath != null)
			{
				headers.setCamCredential(m_credentialPath);
			}
			cmPort = Client.instance().getContentManagerServiceClient(headers);
			BaseClass[] objects = cmPort.query(new SearchPathMultipleObject(path), properties, new Sort[] {}, new QueryOptions());
			// Only the first object is used; an empty result reads as not found.
			return (objects != null && objects.length > 0) ? objects[0] : null;
		}
		catch (Exception e)
		{
			// Every failure, including security ones, counts as unreadable; the spec is looked up
			// again later.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("BiBusSpec: unable to read " + path + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		finally
		{
			if (cmPort != null)
			{
				cmPort.close();
			}
		}
	}

	private static String getStoreID(BaseClass object)
	{
		if (object == null || object.getStoreID() == null || object.getStoreID().getValue() == null)
		{
			return null;
		}
		// Null for a missing object or store id.
		return object.getStoreID().getValue().get_value();
	}

	private static String getObjectClass(BaseClass object)
	{
		if (object.getObjectClass() != null && object.getObjectClass().getValue() != null)
		{
			return object.getObjectClass().getValue().getValue();
		}
		// the bean class tells the object class too
		String name = object.getClass().getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * @return the service that runs objects of a class, or null if no service is known for it
	 */
	static String getServiceForClass(String objectClass)
	{
		// A null class gives null, as does a class without an entry.
		return (objectClass == null) ? null : s_services.get(objectClass);
	}

	/**
	 * @return the class of the objects a service runs, or null unless the service runs one class only
	 */
	static String getClassForService(String service)
	{
		String objectClass = null;
		// For example, "jobService" gives "jobDefinition", while "batchReportService" gives null
		// because several classes use it.
		for (Iterator<Map.Entry<String, String>> it = s_services.entrySet().iterator(); service != null && it.hasNext();)
		{
			Map.Entry<String, String> entry = it.next();
			if (entry.getValue().equals(service))
			{
				if (objectClass != null)
				{
					return null;
				}
				objectClass = entry.getKey();
			}
		}
		return objectClass;
	}
}

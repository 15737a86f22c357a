package com.norbevia.jsmcommon.soap.client;

import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.EventManagementServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.beans.Introspector;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;

/**
 * The client side of the bus: ports to the services, all reached through the dispatcher (its URL is
 * the setting "internalDispatcher"), with the Axis client engine configured by the client WSDD.
 */
public final class Client
{
	/**
	 * Read from the classpath once, when the singleton is created. Without it no client can be
	 * made.
	 */
	private static final String CLIENT_WSDD = "/com/norbevia/jsmcommon/soap/sdsClientDeploy.wsdd"; //$NON-NLS-1$
	private static final String DISPATCHER_URL = "internalDispatcher"; //$NON-NLS-1$

	private static final String CONTENT_MANAGER_SERVICE = "contentManagerService"; //$NON-NLS-1$
	private static final String EVENT_MANAGEMENT_SERVICE = "eventManagementService"; //$NON-NLS-1$
	private static final String MONITOR_SERVICE = "monitorService"; //$NON-NLS-1$
	private static final String REPORT_SERVICE = "reportService"; //$NON-NLS-1$
	private static final String SERVICE = "Service"; //$NON-NLS-1$
	private static final String SPECIFICATION = "Specification"; //$NON-NLS-1$

	/** the services whose conversations stay with the process that started them */
	private static final String[] SESSION_AFFINITY_SERVICES = { "powerPlayService", "dataIntegrationService" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** the services that run the objects of a class */
	private static final Map<String, String> s_servicesByClass = new HashMap<String, String>();

	static
	{
		// Each of these classes is run by the report service. A class not in this map cannot be
		// run through getServiceAPI(headers, object).
		String[] reports = { "report", "query", "analysis", "reportView", "interactiveReport", "authoredReport" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int i = 0; i < reports.length; i++)
		{
			s_servicesByClass.put(reports[i], REPORT_SERVICE);
		}
		s_servicesByClass.put("jobDefinition", "jobService"); //$NON-NLS-1$ //$NON-NLS-2$
		s_servicesByClass.put("agentDefinition", "agentService"); //$NON-NLS-1$ //$NON-NLS-2$
		// Keys and service names are matched exactly as written, capital H included.
		s_servicesByClass.put("humanTask", "HumanTaskService"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Client s_instance;

	private final Service m_service;

	private Client()
	{
		// getResourceAsStream gives null when the resource is not on the classpath. Failing here
		// keeps instance() from handing out a client without the bus's type mappings.
		InputStream wsdd = Client.class.getResourceAsStream(CLIENT_WSDD);
		if (wsdd == null)
		{
			throw new IllegalStateException("The client deployment " + CLIENT_WSDD + " is missing."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		m_service = new Service(new FileProvider(wsdd));
	}

	/**
	 * Synchronized, so concurrent first calls build a single Axis service.
	 */
	public static synchronized Client instance()
	{
		if (s_instance == null)
		{
			// If the constructor throws, s_instance stays null and the next call tries again.
			s_instance = new Client();
		}
		return s_instance;
	}

	/**
	 * @return the Axis service of the client engine (its type mappings are those of the bus)
	 */
	public Service getService()
	{
		return m_service;
	}

	/**
	 * @return the URL of the dispatcher the requests go to
	 */
	public URL getDispatcherURL() throws SDKClientException
	{
		String url;
		try
		{
			// Read on every call, so a changed setting applies to the next request.
			url = CRNProperties.getInstance().getProperty(DISPATCHER_URL);
		}
		catch (PropertiesException e)
		{
			throw new SDKClientException("The dispatcher URL (" + DISPATCHER_URL + ") cannot be read.", null, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Blank counts as unset. The value is trimmed before parsing, so surrounding spaces are
		// allowed.
		if (url == null || url.trim().length() == 0)
		{
			throw new SDKClientException("No dispatcher URL (" + DISPATCHER_URL + ") is set.", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try
		{
			return new URL(url.trim());
		}
		catch (MalformedURLException e)
		{
			throw new SDKClientException("The dispatcher URL " + url + " is not valid.", null, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ContentManagerServiceClientPort getContentManagerServiceClient(JobBiBusHeaders headers)
	{
		return new ContentManagerServiceClientPort(m_service, CONTENT_MANAGER_SERVICE, headers);
	}

	public EventManagementServiceClientPort getEventmanagementServiceClient(JobBiBusHeaders headers)
	{
		return new EventManagementServiceClientPort(m_service, EVENT_MANAGEMENT_SERVICE, headers);
	}

	public MonitorServiceClientPort getMonitorServiceClient(JobBiBusHeaders headers)
	{
		return new MonitorServiceClientPort(m_service, MONITOR_SERVICE, headers);
	}

	/**
	 * @return a port to the named service (e.g. "reportService")
	 */
	public ServiceAPI getServiceAPI(JobBiBusHeaders headers, String serviceName)
	{
		return new ServiceAPI(m_service, serviceName, headers);
	}

	/**
	 * @return a port to the service that runs the object (by its object class)
	 */
	public ServiceAPI getServiceAPI(JobBiBusHeaders headers, BaseClass object) throws SDKClientException
	{
		// A null object, or any missing part of its class, gives a null class. No key maps it, so
		// the exception below names class null.
		String objectClass = object == null || object.getObjectClass() == null || object.getObjectClass().getValue() == null ? null
			: object.getObjectClass().getValue().getValue();
		String serviceName = s_servicesByClass.get(objectClass);
		if (serviceName == null)
		{
			throw new SDKClientException("No service runs objects of class " + objectClass + ".", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return getServiceAPI(headers, serviceName);
	}

	/**
	 * @return a port to the service that runs the specification: the service a specification of a
	 *         service names ("xyzServiceSpecification" is run by "xyzService"), the report service for the others
	 */
	public ServiceAPI getServiceAPI(JobBiBusHeaders headers, AsynchSpecification specification) throws SDKClientException
	{
		if (specification == null)
		{
			throw new SDKClientException("No specification to run.", null, null); //$NON-NLS-1$
		}
		// The service comes from the Java class name. For example, AgentServiceSpecification
		// becomes AgentService, then agentService. A name that does not then end in Service goes
		// to the report service.
		String name = specification.getClass().getSimpleName();
		if (name.endsWith(SPECIFICATION))
		{
			name = name.substring(0, name.length() - SPECIFICATION.length());
		}
		// decapitalize leaves names starting with two capitals unchanged; for example, XYService
		// stays XYService.
		return getServiceAPI(headers, name.endsWith(SERVICE) ? Introspector.decapitalize(name) : REPORT_SERVICE);
	}

	/**
	 * @return the services whose conversations stay with the process that started them (a new list)
	 */
	public List<String> getSessionAffinityServices()
	{
		// A new modifiable list on every call, so callers cannot change the constant array.
		return new ArrayList<String>(Arrays.asList(SESSION_AFFINITY_SERVICES));
	}
}

/*
 * Holds the service settings as a shared map seeded with the server and client deployment
 * descriptor paths and the service name. The handler passes the singleton to
 * AxisServiceHandler.getHandler on each request.
 */
package com.norbevia.ems;

import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;

import java.util.HashMap;
import java.util.Map;

public class EventManagementConfiguration implements IServiceConfiguration {

	private static final String wsddfile = "/com/norbevia/ems/service/emsdeploy.wsdd";
	private static final String wsddClientFile = "/com/norbevia/jsmcommon/soap/sdsClientDeploy.wsdd";
	private static final String serviceName = "eventManagementService";
	/**
	 * The map is static but is filled by the constructor, so it holds entries once m_instance has
	 * been created.
	 */
	private static Map properties;
	private static final EventManagementConfiguration m_instance = new EventManagementConfiguration();

	private EventManagementConfiguration() {
		properties = new HashMap();
		properties.put("wsdd.file", wsddfile);
		properties.put("wsdd.client.file", wsddClientFile);
		properties.put("service.name", serviceName);
	}

	public static EventManagementConfiguration getInstance() {
		return m_instance;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	/**
	 * Writes go into the shared map, so every caller of getInstance sees them, and they can
	 * replace the seeded entries.
	 */
	public void setProperty(Object key, Object value) {
		properties.put(key, value);
	}

}

/*
 * Supplies the monitor service configuration as a key-value map holding the server deployment
 * descriptor path, the client descriptor path and the service name.
 */
package com.norbevia.monitor;

import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;

import java.util.HashMap;
import java.util.Map;

public class MonitorConfiguration implements IServiceConfiguration
{
    private static final String wsddfile = "/com/norbevia/monitor/service/monitordeploy.wsdd";  //$NON-NLS-1$
    private static final String wsddClientFile = "/com/norbevia/jsmcommon/soap/sdsClientDeploy.wsdd"; //$NON-NLS-1$
    private static final String serviceName= "monitorService"; //$NON-NLS-1$
    /**
     * Static but filled by the instance constructor; since only m_instance is ever created, the
     * map is built once at class load.
     */
    private static Map properties;
    
    private static final MonitorConfiguration m_instance = new MonitorConfiguration();
    
    private MonitorConfiguration()
    {
        properties = new HashMap();
        properties.put("wsdd.file", wsddfile); //$NON-NLS-1$
        properties.put("wsdd.client.file", wsddClientFile); //$NON-NLS-1$
        properties.put("service.name", serviceName); //$NON-NLS-1$
    }
    
    public static MonitorConfiguration getInstance()
    {
        return m_instance;    
    }
    
    public Object getProperty(Object key)
    {
       // Returns null for any key that was never put.
       return properties.get(key);
    }

    /**
     * Sets a property.
     * 
     * @param key
     * @param value
     */
    public void setProperty(Object key, Object value)
    {
       // Writes into the shared static map, so the new value is seen by every later getProperty
       // call.
       properties.put(key, value);    
    }
}

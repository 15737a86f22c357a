/*
 * Wraps two monitor service operations in the inherited invoke. background forwards a prepared
 * AsynchRequest, and run starts an object by its search path. Both read the answer as an
 * AsynchReply, which is null when the answer carries no value, and both raise faults as
 * EMFSecurityException or SDKClientException.
 */
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import org.apache.axis.client.Service;

/**
 * Port to the monitor service (monitorService).
 */
public class MonitorServiceClientPort extends ServicePort
{
	public MonitorServiceClientPort(Service service, String serviceName, JobBiBusHeaders headers)
	{
		super(service, serviceName, headers);
	}

	public AsynchReply background(AsynchRequest request) throws SDKClientException, EMFSecurityException
	{
		return (AsynchReply) invoke("background", //$NON-NLS-1$
			new String[] { "request" }, //$NON-NLS-1$
			new Object[] { request }, AsynchReply.class);
	}

	public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
		throws SDKClientException, EMFSecurityException
	{
		// The Java parameter is called parameters, but it goes on the wire as parameterValues; the
		// names and values arrays must stay in the same order.
		return (AsynchReply) invoke("run", //$NON-NLS-1$
			new String[] { "objectPath", "parameterValues", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { objectPath, parameters, options }, AsynchReply.class);
	}
}

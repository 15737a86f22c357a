package com.norbevia.jsmcommon.soap.service;

/**
 * The configuration of a service hosted with the Axis engine. AxisServiceHandler reads:
 * "wsdd.file" (classpath resource of the service's WSDD) and "service.name" (the Axis service
 * requests go to unless the WSDD maps the namespace of their operation to another).
 */
public interface IServiceConfiguration
{
	/**
	 * Keys as above; a missing "wsdd.file" fails every request in prepare.
	 */
	Object getProperty(Object key);

	void setProperty(Object key, Object value);
}

package com.norbevia.jsmcommon.serverinst;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Dispatcher_Type;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;

/**
 * A server instance running the services on the shared content store: its id, the URL its
 * services are reached at and the id of its dispatcher.
 */
public class SDSInstance
{
	private final String m_guid;
	private final String m_url;
	private final String m_dispatcherId;

	/**
	 * Package-private: instances come from the manager, either this server's own or rows read from
	 * NC_SDS_INSTANCE.
	 */
	SDSInstance(String guid, String url, String dispatcherId)
	{
		m_guid = guid;
		m_url = url;
		m_dispatcherId = dispatcherId;
	}

	public String getGuid()
	{
		return m_guid;
	}

	/**
	 * @return the URL of the dispatcher hosting the instance's services
	 */
	public String getUrl()
	{
		return m_url;
	}

	/**
	 * Package-private; the manager uses it when it writes the registration row.
	 */
	String getDispatcherId()
	{
		return m_dispatcherId;
	}

	/**
	 * Describes the dispatcher of the instance, as registered by the instance, for routing a request
	 * to it (its dispatcher id is the node id of a conversation).
	 *
	 * @param header the bus header of the request to route
	 */
	public Dispatcher_Type getDispatcherType(BiBusHeader header) throws SDKClientException, EMFSecurityException
	{
		// Only the dispatcher id is set, wrapped as a Guid, so the routing names that dispatcher
		// and nothing else.
		GuidProp id = new GuidProp();
		id.setValue(new Guid(m_dispatcherId));
		Dispatcher_Type dispatcher = new Dispatcher_Type();
		dispatcher.setDispatcherID(id);
		return dispatcher;
	}
}

/*
 * Cancels an event either in this process or on another SDS instance. cancel compares the given
 * instance ID with the local one from TaskPersistLayer. Locally, it either asks MonitorService to
 * cancel the event or cancels the held TaskRunContext directly, recording the outcome in the
 * returned EventsResult. For any other instance, it sends a SOAP cancelEvent call to that
 * instance's URL, using the constructor's BiBusHeader or one fetched on first use and kept. It
 * also swaps the header's tracking for the call and restores it afterwards.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.ConversationContext;
import com.norbevia.developer.schemas.bibus._3.Dispatcher_Type;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.serverinst.SDSInstance;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.monitor.impl.EventResultType;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.soap.SOAPConstants;

public class StandardEventCanceler implements EventCanceler
{
	private TaskRunContext m_taskRunContext = null;
	/**
	 * With the one-argument constructor this stays null until the first remote cancel fills it
	 * from BiBusUtilities.extractBiBusHeader().
	 */
	private BiBusHeader m_biBusHeader = null;

	public StandardEventCanceler(TaskRunContext taskRunContext )
	{
		m_taskRunContext = taskRunContext;
	}

	public StandardEventCanceler(TaskRunContext taskRunContext, BiBusHeader biBusHeader)
	{
		m_biBusHeader = biBusHeader;
		m_taskRunContext = taskRunContext;
	}


	public EventsResult cancel(String sdsInstanceId, String eventId, String username, boolean runningInSameTaskService) throws TSEException
	{
		EventsResult eventsResult = new EventsResult();
		try
		{
			if (sdsInstanceId != null)
			{
				// IDs are compared ignoring case, so "abc" and "ABC" both count as the local
				// instance.
				if (sdsInstanceId.compareToIgnoreCase(TaskPersistLayer.getSdsInstance()) == 0)
				{
					
					if (runningInSameTaskService)
	    	        {
						MonitorService.instance().cancelLocalEvent(eventId, username, eventsResult);
	    	        }
					else
					{
						// The event is recorded with status CANCELLED whichever branch follows;
						// only the result type tells success from failure.
						Event event = new Event(EventStatus.CANCELLED, EventId.valueOf(eventId));
						if (m_taskRunContext.cancel())
						{
							eventsResult.addResult(EventResultType.CANCEL_SUCCEEDED, event);
						}
						else
						{
							eventsResult.addResult(EventResultType.CANCEL_FAILED, event);
						}
					}
				}
				else
				{
					// This path adds nothing to eventsResult, and the remote reply is not used, so
					// the caller gets an empty result.
					callRemoteCancelEvent(sdsInstanceId, eventId, username);
				}
			}
			else
			{
				// With no instance ID nothing is cancelled and the empty result is returned.
				TSE.trace("Task running has no sdsInstanceID");
			}
		}
		catch (Exception ex)
		{
			// Any failure, local or remote, is passed to TSE.throwException instead of returning a
			// result.
			TSE.throwException(ex);
		}

		return eventsResult;
	}

	private void callRemoteCancelEvent(String sdsInstanceId, String eventId, String username) throws RemoteException, MalformedURLException, ServiceException
	{
		// Get the sds
		SDSInstance inst = SDSInstanceManager.getInstance().getSDSInstance(sdsInstanceId);

    	// Make sure we have a biBusHeader.
		if (m_biBusHeader == null)
		{
			m_biBusHeader = BiBusUtilities.extractBiBusHeader();
		}

		// We're going to reset the node to ensure we are dispatching to the correct Task Service
		Dispatcher_Type dispatcher = null;
		try
		{
			// Only these two exception types are caught here, and each is just traced.
			dispatcher = inst.getDispatcherType(m_biBusHeader);
		}
		catch (SDKClientException e)
		{
			TSE.trace("StandardEventCanceler::callRemoteCancelEvent SDKClientException " + e.getLocalizedMessage());
		}
		catch (EMFSecurityException e)
		{
			TSE.trace("StandardEventCanceler::callRemoteCancelEvent EMFSecurityException " + e.getLocalizedMessage());
		}

		// The saved tracking is put back in the finally block, because this same header object is
		// kept and reused for later calls.
		Tracking prevTracking = m_biBusHeader.getTracking();
		try
		{
			ConversationContext context = new ConversationContext();
			// The node ID in the conversation context points the call at the target instance's
			// dispatcher.
			context.setNodeID(dispatcher.getDispatcherID().getValue().get_value());

			m_biBusHeader.setTracking(new Tracking());
			m_biBusHeader.getTracking().setConversationContext(context);

			// The event ID gets a LOCAL: prefix, so event 42 is sent as "LOCAL:42".
			Object[] srvArgs = new Object[]{ "LOCAL:"+eventId };
			callMonitorService(m_biBusHeader, "cancelEvent", srvArgs, inst.getUrl());
		}
		finally
		{
			// restore the previous tracking
			m_biBusHeader.setTracking(prevTracking);
		}
	}

    private Object callMonitorService(BiBusHeader biBusHeader, String methodName, Object[] methodArgs, String endPointUrl) throws javax.xml.rpc.ServiceException, java.rmi.RemoteException, MalformedURLException
    {
        Object result = null;
        Service service = new Service();

        // A new Axis Service and Call are built on every invocation; nothing is cached between
        // calls.
        Call call  = (Call) service.createCall();
        call.setTargetEndpointAddress( new java.net.URL(endPointUrl) );
        call.setUseSOAPAction(true);

        String ns = "http://developer.norbevia.com/schemas/monitorService/1.server";
        call.setSOAPActionURI(ns);
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);

        call.setOperationName(new QName(ns, methodName));
        // The whole BiBusHeader object travels as a SOAP header element named biBusHeader in the
        // bibus namespace.
        SOAPHeaderElement hdr = new SOAPHeaderElement("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", biBusHeader);
        call.addHeader(hdr);

        try
        {
        	result = call.invoke(methodArgs);
        }
        // failures of the remote call are only traced
        catch (Exception e)
        {
        	TSE.trace("StandardEventCanceler::callMonitorService Exception " + e.getLocalizedMessage());
        }

        // This is null whenever invoke threw, so callers cannot tell a failed call from a call
        // that returned nothing.
        return result;
    }
}

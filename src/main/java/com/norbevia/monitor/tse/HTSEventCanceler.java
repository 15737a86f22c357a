/*
 * Cancels an event by sending a SOAP 1.1 "exit" request for its id to the HTS service at the
 * internal dispatcher address, with the context's biBusHeader attached. If the call succeeds, the
 * task status is set to CANCELLED both in the stored record and in the in-memory state, and a
 * CANCEL_SUCCEEDED result is returned. Failures in building the request, calling the service or
 * saving the status are logged and recorded as CANCEL_FAILED with an INACTIVE event.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.impl.EventResultType;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPElement;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.soap.SOAPConstants;

public class HTSEventCanceler implements EventCanceler
{
	private static final String HTS_PROTOCOL_NS="http://www.example.org/WS-HT/protocol";
	private static final String HTS_NS="http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";
	/**
	 * callHTS casts this context to BiBusContext; any other type fails that cast and ends as a
	 * CANCEL_FAILED result.
	 */
	private TaskRunContext m_taskRunContext = null;
	private TaskStateRecord m_state = null;
		
	public HTSEventCanceler(TaskRunContext taskRunContext, TaskStateRecord taskState){
		m_taskRunContext = taskRunContext;
		m_state = taskState;
	}
	
	public EventsResult cancel(String tsSDSInstanceId, String eventId, String sessionKey, boolean runBG) throws TSEException
	{	
		EventsResult eventsResult = new EventsResult();

		try
		{
			// The request body is an "exit" element in the protocol namespace, with one
			// hts:eventID child that holds the event id as text.
			SOAPBodyElement body = new SOAPBodyElement(HTSEventCanceler.HTS_PROTOCOL_NS, "exit");
			SOAPElement requestIdElement = body.addChildElement("eventID", "hts", HTSEventCanceler.HTS_NS);
			requestIdElement.addTextNode(eventId);
			callHTS(new Object[] {body});
			// The persisted status is written first and the in-memory state second, and only after
			// the service call returns without error.
			TaskStateRecord.setStatus(m_state.taskID, TaskStatus.CANCELLED);
			m_state.status = TaskStatus.CANCELLED;
			eventsResult.addResult(EventResultType.CANCEL_SUCCEEDED, new Event(EventStatus.CANCELLED,EventId.valueOf(eventId)));
		}
		catch (Exception e)
		{
			TSE.logException(e);
			eventsResult.addResult(EventResultType.CANCEL_FAILED, new Event(EventStatus.INACTIVE,EventId.valueOf(eventId)));
		}				 

		return eventsResult;
	}
	private Object callHTS(Object[] args) throws ServiceException, RemoteException, MalformedURLException {
		  Call call = null;

		  try {
			  	 // call the HTS service
				 BiBusHeader h = ((BiBusContext)m_taskRunContext).getHeader().getBiBusHeader();
				 Service service = new Service();
				 call = (Call) service.createCall();
				 // The endpoint comes from the "internalDispatcher" property; a missing property
				 // or a malformed URL is turned into a RemoteException below.
				 call.setTargetEndpointAddress(new URL(CRNProperties.getInstance().getProperty("internalDispatcher")));
				 call.setUseSOAPAction(true);
				 call.setSOAPActionURI(HTS_NS);
				 call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
				 call.setOperationName(new QName(HTS_NS,"exit"));
				 // The header object is sent as a biBusHeader element in the bibus version 3
				 // namespace.
				 SOAPHeaderElement hdr = new SOAPHeaderElement("http://developer.norbevia.com/schemas/bibus/3/", "biBusHeader", h);
				 call.addHeader(hdr);
				 return call.invoke(args);

		  } catch (PropertiesException e) {
			  TSE.trace("Error retrieved dispatcher url: " + e.getLocalizedMessage());
			  throw new RemoteException("Error retrieved dispatcher url", e);
		  } catch (Exception e) {
			  TSE.trace("call Exception " + e.getLocalizedMessage());
			  throw new RemoteException("call Exception", e);
		  }
	}
}

package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.SetSoapActionHandler;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.SOAPException;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A port to a service of the bus. Each operation is a SOAP-encoded RPC request (in the bus namespace)
 * to the dispatcher, sent with the Axis client engine; the bus header of the port's headers goes with it
 * as the SOAP header bus:biBusHeader, and the headers take over the passport and the conversation context
 * of the answer's bus header. A fault of the security (fault code EMFSecurityException.FAULT_CODE) is
 * thrown as an EMFSecurityException, any other failure as an SDKClientException.
 */
public abstract class ServicePort
{
	/**
	 * The namespace of both the operation element and the bus header element.
	 */
	private static final String BUS_NAMESPACE = BIBusEnvelope.NS_BUS.getURI();
	private static final String BIBUS_HEADER = "biBusHeader"; //$NON-NLS-1$

	private final Service m_service;
	private final String m_serviceName;
	private final JobBiBusHeaders m_headers;

	/**
	 * The default category; it can be changed with setLogCategory.
	 */
	private SDSCategory m_category = JSMCommonCategory.TRACE;
	private URL m_endpoint;
	private String m_nextSoapAction;
	private String m_nextAffinity;
	/**
	 * The signer and SOAP action settings hold for one request only. m_signedWithPassport is not
	 * reset, but it is read only while a signer is set.
	 */
	private String m_signer;
	private boolean m_signedWithPassport;

	/**
	 * @param headers the headers the requests are made with
	 */
	protected ServicePort(Service service, String serviceName, JobBiBusHeaders headers)
	{
		m_service = service;
		m_serviceName = serviceName;
		// A missing headers object or bus header is created here, so getBiBusHeader does not
		// return null after construction.
		m_headers = headers == null ? new JobBiBusHeaders() : headers;
		if (m_headers.getBiBusHeader() == null)
		{
			m_headers.setBiBusHeader(new BiBusHeader());
		}
	}

	/**
	 * @return the bus header the next request is made with (that of the port's headers)
	 */
	public BiBusHeader getBiBusHeader()
	{
		return m_headers.getBiBusHeader();
	}

	/**
	 * @return the name of the service of the port
	 */
	public String getPortName()
	{
		return m_serviceName;
	}

	/**
	 * Sets the category the port logs its requests in.
	 */
	public void setLogCategory(SDSCategory category)
	{
		m_category = category;
	}

	/**
	 * Signs the next request as the trusted component, sent with the header's passport.
	 */
	public void signNextRequest(String signer)
	{
		signNextRequest(signer, true);
	}

	/**
	 * Signs the next request as the trusted component (bus header CAMProtect).
	 *
	 * @param withPassport false to send the signed request without the header's CAM (passport), so
	 *                     that it runs as the trusted component only
	 */
	public void signNextRequest(String signer, boolean withPassport)
	{
		m_signer = signer;
		m_signedWithPassport = withPassport;
	}

	/**
	 * Sends the requests to the given dispatcher instead of the one of the setting.
	 */
	public void setEndpoint(URL endpoint)
	{
		m_endpoint = endpoint;
	}

	/**
	 * Sets the SOAP action of the next request.
	 */
	public void setNextSoapAction(String soapAction)
	{
		m_nextSoapAction = soapAction;
	}

	/**
	 * Sets the affinity (SetSoapActionHandler.SERVER_AFFINITY, SESSION_AFFINITY) of the next request's SOAP action.
	 */
	public void setNextSoapActionAffinity(String affinity)
	{
		m_nextAffinity = affinity;
	}

	/**
	 * Releases the port: what was set for the next request is dropped.
	 */
	public void close()
	{
		resetNextRequest();
	}

	/**
	 * Adds what goes with the next request to the call (for ports that send more than the body and the header).
	 */
	protected void prepareCall(Call call)
	{
	}

	/**
	 * Sends a request and returns the value of its answer.
	 *
	 * @param operation  the operation (the element of the body, in the bus namespace)
	 * @param names      the names of the parameters
	 * @param values     the parameters
	 * @param returnType the class of the value of the answer; null for none
	 */
	protected Object invoke(String operation, String[] names, Object[] values, Class<?> returnType)
		throws SDKClientException, EMFSecurityException
	{
		// The endpoint stays for all later requests. The dispatcher of the setting is read on each
		// request.
		URL endpoint = m_endpoint != null ? m_endpoint : Client.instance().getDispatcherURL();
		Call call;
		try
		{
			call = (Call) m_service.createCall();
		}
		catch (ServiceException e)
		{
			throw new SDKClientException(e.getMessage(), null, e);
		}
		call.setTargetEndpointAddress(endpoint);
		call.setOperationName(new QName(BUS_NAMESPACE, operation));
		call.setOperationStyle(Style.RPC);
		call.setOperationUse(Use.ENCODED);
		call.setEncodingStyle(Constants.URI_SOAP11_ENC);
		// Without multi-refs every value is written inline rather than as href references.
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setUseSOAPAction(true);
		// An explicit action wins over the affinity.
		call.setSOAPActionURI(m_nextSoapAction != null ? m_nextSoapAction : SetSoapActionHandler.getSoapAction(m_serviceName, m_nextAffinity));

		BiBusHeader header = getBiBusHeader();
		// The CAM is left out only when a signer is set and withPassport is false.
		boolean withCAM = m_signer == null || m_signedWithPassport;
		Object result;
		try
		{
			// The header goes first. For ServiceAPI, prepareCall attaches the pending attachments
			// and empties the list.
			call.addHeader(toSOAPHeader(header, m_signer, withCAM));
			prepareCall(call);

			// Names and values are paired by index. Fewer names than values throws
			// ArrayIndexOutOfBoundsException; extra names are ignored.
			RPCParam[] params = new RPCParam[values.length];
			for (int i = 0; i < values.length; i++)
			{
				params[i] = new RPCParam(names[i], values[i]);
			}
			log(endpoint, operation);
			result = call.invoke(params);
		}
		catch (AxisFault fault)
		{
			// AxisFault is a RemoteException, so it must be caught before the general case.
			SDSLogger.getLogger(m_category).debug(m_serviceName + "." + operation + " failed: " + fault.getFaultString()); //$NON-NLS-1$ //$NON-NLS-2$
			if (isSecurityFault(fault))
			{
				throw new EMFSecurityException(fault.getFaultString(), fault);
			}
			throw toClientException(fault);
		}
		catch (RemoteException e)
		{
			throw new SDKClientException(e.getMessage(), null, e);
		}
		finally
		{
			// The next-request settings are dropped on success and on failure alike. A failed
			// signed request must be signed again before it is resent.
			resetNextRequest();
		}
		// Runs only after a successful call, so a failure leaves the header's passport and
		// conversation context unchanged.
		takeOverHeader(call.getResponseMessage(), withCAM);
		return convert(result, returnType);
	}

	private void resetNextRequest()
	{
		m_signer = null;
		m_nextSoapAction = null;
		m_nextAffinity = null;
	}

	private void log(URL endpoint, String operation)
	{
		SDSLogger logger = SDSLogger.getLogger(m_category);
		if (logger.isLoggingAt(SDSLevel.DEBUG))
		{
			logger.debug("Sending " + m_serviceName + "." + operation + " to " + endpoint //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (m_signer != null ? " signed by " + m_signer : "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param signer  who signs the request (CAMProtect), null for nobody: a CAMProtect of the header is not sent on
	 * @param withCAM false to leave out the header's CAM
	 * @return the bus header as a SOAP header element, written as the bus writes its beans
	 */
	private static SOAPHeaderElement toSOAPHeader(BiBusHeader header, String signer, boolean withCAM) throws SDKClientException
	{
		CAM cam = header.getCAM();
		Object protect = header.getCAMProtect();
		org.dom4j.Element element;
		try
		{
			// The header is changed in place only to be written, then restored in finally. The
			// caller's CAM and CAMProtect survive even if writing fails. A null signer clears
			// CAMProtect for this request.
			header.setCAMProtect(signer);
			if (!withCAM)
			{
				header.setCAM(null);
			}
			element = BiBusUtilities.getHeadedEnvelope(header).getHeader().element(BIBUS_HEADER);
		}
		finally
		{
			header.setCAM(cam);
			header.setCAMProtect(protect);
		}
		try
		{
			// The dom4j element is written out and parsed again because the Axis header element is
			// built from a DOM element.
			Element dom = XMLUtils.newDocument(new InputSource(new StringReader(element.asXML()))).getDocumentElement();
			SOAPHeaderElement soapHeader = new SOAPHeaderElement(dom);
			// meant for the next node, as a header without actor (the DOM gives an empty actor)
			soapHeader.setActor(null);
			return soapHeader;
		}
		catch (Exception e)
		{
			throw new SDKClientException("The bus header cannot be written: " + e.getMessage(), null, e); //$NON-NLS-1$
		}
	}

	/**
	 * Takes over the passport and the conversation context of the answer's bus header.
	 *
	 * @param withCAM false if the request was sent without the header's CAM: the answer's passport is not the header's
	 */
	private void takeOverHeader(Message response, boolean withCAM) throws SDKClientException
	{
		// Without a response message there is nothing to take over.
		if (response == null)
		{
			return;
		}
		BiBusHeader answer;
		try
		{
			answer = BiBusUtilities.retrieveHeader(new BIBusEnvelope(new StringReader(response.getSOAPPartAsString())));
		}
		catch (AxisFault e)
		{
			throw new SDKClientException(e.getFaultString(), null, e);
		}
		catch (SOAPException e)
		{
			throw new SDKClientException(e.getMessage(), null, e);
		}
		if (answer == null)
		{
			return;
		}
		BiBusHeader header = getBiBusHeader();
		// Without the CAM, the answer's passport belongs to the signer, not the header, so it is
		// not taken over.
		if (withCAM && answer.getCAM() != null && answer.getCAM().getCAMPassport() != null)
		{
			if (header.getCAM() == null)
			{
				header.setCAM(new CAM());
			}
			header.getCAM().setCAMPassport(answer.getCAM().getCAMPassport());
		}
		// The conversation context is taken over whether or not the CAM was sent.
		if (answer.getTracking() != null && answer.getTracking().getConversationContext() != null)
		{
			if (header.getTracking() == null)
			{
				header.setTracking(new Tracking());
			}
			header.getTracking().setConversationContext(answer.getTracking().getConversationContext());
		}
	}

	private static Object convert(Object value, Class<?> type) throws SDKClientException
	{
		if (type == null)
		{
			return null;
		}
		if (value == null)
		{
			// Array types give an empty array, e.g. String[].class gives a String[0]. Other types
			// give null.
			return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
		}
		Object converted = JavaUtils.convert(value, type);
		// Checked on the converted value: an answer that cannot become the type fails here instead
		// of with a ClassCastException in the caller.
		if (!JavaUtils.isConvertable(converted, type))
		{
			throw new SDKClientException("The answer " + value.getClass().getName() + " is not a " + type.getName() + ".", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return converted;
	}

	private static boolean isSecurityFault(AxisFault fault)
	{
		QName code = fault.getFaultCode();
		String faultString = fault.getFaultString();
		// Either test is enough. The code is compared by local part only, so its namespace does
		// not matter.
		return (code != null && EMFSecurityException.FAULT_CODE.equals(code.getLocalPart()))
			|| (faultString != null && faultString.startsWith(EMFSecurityException.class.getName()));
	}

	/**
	 * @return the failure of the fault, with the texts of the fault and of its details
	 */
	private static SDKClientException toClientException(AxisFault fault)
	{
		String faultString = fault.getFaultString();
		List<String> messages = new ArrayList<String>();
		// The first message is always the fault string, or "" when there is none; the detail texts
		// follow.
		messages.add(faultString == null ? "" : faultString); //$NON-NLS-1$
		Element[] details = fault.getFaultDetails();
		for (int i = 0; details != null && i < details.length; i++)
		{
			collectTexts(details[i], messages);
		}
		return new SDKClientException(faultString, messages.toArray(new String[messages.size()]), fault);
	}

	private static void collectTexts(Node node, List<String> texts)
	{
		// Depth-first in document order. Text at any depth is collected, but attributes are not.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Whitespace between elements trims to nothing and is skipped.
				String text = child.getNodeValue().trim();
				if (text.length() > 0)
				{
					texts.add(text);
				}
			}
			else
			{
				collectTexts(child, texts);
			}
		}
	}
}

package com.norbevia.jsmcommon.soap.service;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.security.IAuthenticator;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.AttachmentException;
import com.norbevia.jsmcommon.soap.client.AttachmentFactory;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;

/**
 * Base of the service implementations the Axis engine calls (AxisServiceHandler): the request's bus
 * header, its authentication and trust, its attachments, the conversation it belongs to, and faults.
 * <p>
 * A request is trusted when it is signed (bus header CAMProtect: the name of the trusted component,
 * "CM" for the content manager, "JSM" for these services).
 */
public abstract class ServiceImplBase
{
	private static final String CONTENT_MANAGER_SIGNER = "CM"; //$NON-NLS-1$
	/**
	 * Fault code in the SOAP 1.1 envelope namespace with the local name of EMFSecurityException's
	 * code.
	 */
	private static final QName SECURITY_FAULT = new QName(Constants.URI_SOAP11_ENV, EMFSecurityException.FAULT_CODE);

	/**
	 * @return the bus header of the request (the same object for the whole request; an empty one if
	 *         the request has none)
	 */
	protected BiBusHeader extractBiBusHeader() throws AxisFault
	{
		ServiceContext context = getServiceContext();
		// Cached in the ServiceContext: later calls in the same request get the same object,
		// including changes made to it.
		BiBusHeader header = context.getBiBusHeader();
		if (header == null)
		{
			header = readHeader();
			context.setBiBusHeader(header);
		}
		return header;
	}

	/**
	 * @param copy true for a copy of the request's bus header, which the request's other users do not see
	 */
	protected BiBusHeader extractBiBusHeader(boolean copy) throws AxisFault
	{
		// copy uses readHeader, bypassing the cached header and not storing what it reads.
		return copy ? readHeader() : extractBiBusHeader();
	}

	private static BiBusHeader readHeader() throws AxisFault
	{
		BiBusHeader header = BiBusUtilities.extractBiBusHeader();
		// An empty header instead of null, so callers never check for null.
		return header == null ? new BiBusHeader() : header;
	}

	/**
	 * Checks that the headers are logged on.
	 *
	 * @throws AxisFault (a security fault) if they are not
	 */
	protected void authenticate(JobBiBusHeaders headers) throws AxisFault
	{
		try
		{
			getAuthenticator().authenticate(headers);
		}
		catch (EMFSecurityException e)
		{
			throw securityFault(e.getMessage());
		}
		catch (SDKClientException e)
		{
			throwAxisFault(e);
		}
	}

	protected IAuthenticator getAuthenticator()
	{
		return AuthenticatorFactory.getInstance();
	}

	/**
	 * @throws AxisFault (a security fault) if the request is not signed by a trusted component
	 */
	protected void isTrustedRequest() throws AxisFault
	{
		if (getSigner() == null)
		{
			throw securityFault("The request is not signed by a trusted component."); //$NON-NLS-1$
		}
	}

	/**
	 * @throws AxisFault (a security fault) if the request is not signed by the content manager
	 */
	protected void isCMTrustedRequest() throws AxisFault
	{
		if (!CONTENT_MANAGER_SIGNER.equals(getSigner()))
		{
			throw securityFault("The request is not signed by the content manager."); //$NON-NLS-1$
		}
	}

	/**
	 * @return who signed the request as it arrived, null if nobody
	 */
	private static String getSigner() throws AxisFault
	{
		// Reads the header with readHeader, not the cached one from extractBiBusHeader.
		Object protect = readHeader().getCAMProtect();
		String signer = protect == null ? null : protect.toString().trim();
		// A blank CAMProtect, e.g. "  ", counts as unsigned.
		return signer == null || signer.length() == 0 ? null : signer;
	}

	/**
	 * @return the credential (search path) of the user a trusted component asks to run the request as
	 *         (bus header CAM/CAMCredentialPath of a signed request), null if none
	 */
	protected String getSessionUser() throws AxisFault
	{
		// Without a signer, a CAM credential path in the header is ignored.
		if (getSigner() == null)
		{
			return null;
		}
		CAM cam = readHeader().getCAM();
		return cam == null ? null : cam.getCAMCredentialPath();
	}

	/**
	 * Fails a request for an operation this service does not offer.
	 */
	protected void throwUnsupportedOperation() throws AxisFault
	{
		// Outside an Axis call the text omits the name: "The operation is not supported."
		OperationDesc operation = MessageContext.getCurrentContext() == null ? null : MessageContext.getCurrentContext().getOperation();
		throw new AxisFault(new QName(Constants.URI_SOAP11_ENV, "Client"), //$NON-NLS-1$
			"The operation " + (operation == null ? "" : operation.getName() + " ") + "is not supported.", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static AxisFault securityFault(String message)
	{
		return new AxisFault(SECURITY_FAULT, message, null, null);
	}

	/**
	 * Fails the request with the exception the APIException carries: its text is the fault string, the
	 * fault type of its message code ("Client", "Server") the fault code.
	 */
	protected void throwAxisFault(APIException exception) throws AxisFault
	{
		Throwable cause = exception.getCause();
		String faultType = "Server"; //$NON-NLS-1$
		// "Server" unless the cause is a LocalizableException with an I18N code.
		if (cause instanceof LocalizableException && ((LocalizableException) cause).getI18NCode() != null)
		{
			faultType = ((LocalizableException) cause).getI18NCode().getFaultType();
		}
		throw new AxisFault(new QName(Constants.URI_SOAP11_ENV, faultType), exception.getMessage(), null, null);
	}

	protected void throwAxisFault(LocalizableException exception) throws AxisFault
	{
		throwAxisFault(new APIException(exception));
	}

	/**
	 * @return the attachments of the request
	 */
	protected Attachment[] getAttachments() throws AttachmentException
	{
		// Needs a current Axis MessageContext, so it works only inside an Axis call.
		return AttachmentFactory.getAttachments(MessageContext.getCurrentContext().getRequestMessage());
	}

	/**
	 * @return the dispatcher's view of the request being served
	 */
	protected ServiceContext getServiceContext()
	{
		// The property AxisServiceHandler.prepare sets for each request.
		return (ServiceContext) MessageContext.getCurrentContext().getProperty(AxisServiceHandler.SERVICE_CONTEXT);
	}

	/**
	 * @return the object the conversation of the request keeps (e.g. a pager or a running task)
	 */
	protected Object getContextObject()
	{
		// Kept in the AsyncContext, so it lasts across the requests of a conversation.
		return getServiceContext().getAsyncContext().getContextObj();
	}

	protected void setContextObject(Object object)
	{
		getServiceContext().getAsyncContext().setContextObj(object);
	}

	/**
	 * Testing aid: delays the request by the seconds of the setting "debug." + name (none by default),
	 * e.g. "debug.primary.wait.ms" to outlast the primary wait of the asynchronous conversation.
	 */
	protected void debugWait(String name)
	{
		// Taken as seconds: 5 sleeps 5 * 1000 = 5000 ms. Zero, negative or unset means no delay.
		int seconds = CRNProperties.getProperty("debug." + name, 0); //$NON-NLS-1$
		if (seconds > 0)
		{
			try
			{
				Thread.sleep(seconds * 1000L);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the delay early and keeps the flag set for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}
}

/*
 * Runs objects on a service and drives their conversations (wait, cancel, release) through the
 * inherited invoke. Form field variables are written straight into the port's shared bus header,
 * so they go with every later request on the port. Attachments are queued in a list and attached
 * by prepareCall, which invoke calls after adding the header. That hook then empties the list, so
 * each queued attachment goes with exactly one request.
 */
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.AttachmentFactory;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

/**
 * Port to a service that runs objects (report service, job service, ...): runs and their conversations
 * (wait, cancel, release). Attachments set or added go with the next request.
 */
public class ServiceAPI extends ServicePort
{
	private static final String[] RUN = { "objectPath", "parameterValues", "options" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] CONVERSATION = { "conversation", "parameterValues", "options" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Holds Object because the queue mixes Axis attachment parts with the parts built by
	 * AttachmentFactory, and Call.addAttachmentPart accepts any Object.
	 */
	private final List<Object> m_attachments = new ArrayList<Object>();

	public ServiceAPI(Service service, String serviceName, JobBiBusHeaders headers)
	{
		super(service, serviceName, headers);
	}

	public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
		throws SDKClientException, EMFSecurityException
	{
		return (AsynchReply) invoke("run", RUN, new Object[] { objectPath, parameterValues, options }, AsynchReply.class); //$NON-NLS-1$
	}

	public AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameterValues, Option[] options)
		throws SDKClientException, EMFSecurityException
	{
		return (AsynchReply) invoke("runSpecification", //$NON-NLS-1$
			new String[] { "specification", "parameterValues", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { specification, parameterValues, options }, AsynchReply.class);
	}

	/**
	 * wait, cancel and release send the conversation as the first parameter; wait reuses the
	 * CONVERSATION names so its values must keep that order.
	 */
	public AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options)
		throws SDKClientException, EMFSecurityException
	{
		return (AsynchReply) invoke("wait", CONVERSATION, new Object[] { conversation, parameterValues, options }, AsynchReply.class); //$NON-NLS-1$
	}

	public void cancel(AsynchRequest conversation) throws SDKClientException, EMFSecurityException
	{
		invoke("cancel", new String[] { "conversation" }, new Object[] { conversation }, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void release(AsynchRequest conversation) throws SDKClientException, EMFSecurityException
	{
		invoke("release", new String[] { "conversation" }, new Object[] { conversation }, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds a form field variable to the session of the bus header (hdrSession/formFieldVars).
	 */
	public void addFormFieldVar(String name, String value)
	{
		// The header is never null here because the ServicePort constructor creates one if
		// missing. A newly made session is attached back at the end.
		HdrSession hdrSession = getBiBusHeader().getHdrSession();
		if (hdrSession == null)
		{
			hdrSession = new HdrSession();
		}
		FormFieldVar[] vars = hdrSession.getFormFieldVars();
		// The array grows by one on each call. A name that is already there is appended again, not
		// replaced: with 2 vars, newVars has length 3, indexes 0 and 1 are copied, and the new one
		// goes at index 2.
		int count = vars == null ? 0 : vars.length;
		FormFieldVar[] newVars = new FormFieldVar[count + 1];
		if (count > 0)
		{
			System.arraycopy(vars, 0, newVars, 0, count);
		}
		FormFieldVar var = new FormFieldVar();
		var.setName(name);
		var.setValue(value);
		newVars[count] = var;
		hdrSession.setFormFieldVars(newVars);
		getBiBusHeader().setHdrSession(hdrSession);
	}

	/**
	 * Sends the attachments with the next request (instead of those set before).
	 */
	public void setAttachments(Attachment[] attachments)
	{
		// Cleared first so the new set replaces any queue. A null array just empties it.
		m_attachments.clear();
		for (int i = 0; attachments != null && i < attachments.length; i++)
		{
			m_attachments.add(AttachmentFactory.createAttachmentPart(attachments[i]));
		}
	}

	public void addAttachment(AttachmentPart attachment)
	{
		m_attachments.add(attachment);
	}

	public void addAttachment(DataHandler attachment)
	{
		m_attachments.add(new org.apache.axis.attachments.AttachmentPart(attachment));
	}

	public void close()
	{
		// Attachments are dropped before the base class resets the signer, SOAP action and
		// affinity, so nothing queued survives the close.
		m_attachments.clear();
		super.close();
	}

	protected void prepareCall(Call call)
	{
		for (int i = 0; i < m_attachments.size(); i++)
		{
			call.addAttachmentPart(m_attachments.get(i));
		}
		// The queue is emptied as soon as its parts are on the call, so a request that then fails
		// does not resend them on the next call.
		m_attachments.clear();
	}
}

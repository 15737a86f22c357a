// Stand-in for the SOAP operations of the servers that run tasks (run, runSpecification, wait, cancel, release).
package com.norbevia.targets;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;

/**
 * Runs what a task asks for and answers from the request alone. A run (of an object path or of a specification)
 * completes with an output built from its request: a report version named after the service, the object and the
 * parameter values, and the parameter values it was given. The conversation stays until it is released.
 * <p>
 * Two parameter values steer a run: "seconds" (a number) makes it take that long, so that it is answered "working"
 * and can be waited for or cancelled; "fail" makes it fail with a fault that names the run and the value.
 * The requests must carry a passport the content manager knows.
 */
public class TargetService extends ServiceImplBase
{
	/** parameter: how many seconds a run takes */
	public static final String SECONDS = "seconds"; //$NON-NLS-1$
	/** parameter: the run fails with this message */
	public static final String FAIL = "fail"; //$NON-NLS-1$

	private static final long STEP = 100L;

	/** the runs in progress or completed but not yet released, by conversation id */
	private static final Map<String, Run> s_runs = new HashMap<String, Run>();

	public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws AxisFault
	{
		String path = objectPath == null ? null : objectPath.get_value();
		if (path == null || path.trim().length() == 0)
		{
			throw new AxisFault(serviceName() + ": the run names no object."); //$NON-NLS-1$
		}
		return execute(path, objectPath, parameterValues);
	}

	public AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameterValues, Option[] options) throws AxisFault
	{
		if (specification == null)
		{
			throw new AxisFault(serviceName() + ": the run has no specification."); //$NON-NLS-1$
		}
		String spec = specification.getValue() == null ? "" : specification.getValue().get_value(); //$NON-NLS-1$
		return execute("the " + specification.getClass().getSimpleName() + " " + spec, null, parameterValues); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the reply of the conversation's completed run
	 */
	public AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws AxisFault
	{
		authenticate(new JobBiBusHeaders(extractBiBusHeader()));
		Run run;
		synchronized (s_runs)
		{
			run = s_runs.get(conversationID());
		}
		if (run == null || run.m_reply == null)
		{
			throw new AxisFault(serviceName() + ": the conversation " + conversationID() + " has no completed run."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return run.m_reply;
	}

	/**
	 * Cancels the conversation's run: a run in progress stops.
	 */
	public void cancel(AsynchRequest conversation) throws AxisFault
	{
		authenticate(new JobBiBusHeaders(extractBiBusHeader()));
		synchronized (s_runs)
		{
			Run run = s_runs.remove(conversationID());
			if (run != null)
			{
				run.m_cancelled = true;
			}
		}
	}

	/**
	 * Ends the conversation: its output is let go.
	 */
	public void release(AsynchRequest conversation) throws AxisFault
	{
		authenticate(new JobBiBusHeaders(extractBiBusHeader()));
		synchronized (s_runs)
		{
			s_runs.remove(conversationID());
		}
	}

	private AsynchReply execute(String what, SearchPathSingleObject objectPath, ParameterValue[] parameterValues) throws AxisFault
	{
		authenticate(new JobBiBusHeaders(extractBiBusHeader()));
		String service = serviceName();
		String failure = value(parameterValues, FAIL);
		if (failure != null)
		{
			throw new AxisFault(service + " could not run " + what + ": " + failure); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String id = conversationID();
		Run run = new Run();
		synchronized (s_runs)
		{
			s_runs.put(id, run);
		}
		long end = System.currentTimeMillis() + seconds(value(parameterValues, SECONDS)) * 1000L;
		while (!run.m_cancelled && System.currentTimeMillis() < end)
		{
			try
			{
				Thread.sleep(Math.min(STEP, Math.max(1L, end - System.currentTimeMillis())));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}

		AsynchReply reply = new AsynchReply();
		AsynchRequest primary = new AsynchRequest();
		primary.setObjectPath(objectPath);
		primary.setParameters(parameterValues);
		reply.setPrimaryRequest(primary);
		if (run.m_cancelled)
		{
			reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
			return reply;
		}

		ReportVersion output = new ReportVersion();
		output.setDefaultName(new TokenProp());
		output.getDefaultName().setValue(service + " ran " + what + " with " + describe(parameterValues)); //$NON-NLS-1$ //$NON-NLS-2$
		if (objectPath != null)
		{
			output.setSearchPath(new StringProp());
			output.getSearchPath().setValue(objectPath.get_value() + "/reportVersion[@name='" + id + "']"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		AsynchDetailReportOutput outputDetail = new AsynchDetailReportOutput();
		outputDetail.setOutputObjects(new BaseClass[] { output });
		AsynchDetailParameterValues parametersDetail = new AsynchDetailParameterValues();
		parametersDetail.setParameters(parameterValues == null ? new ParameterValue[0] : parameterValues);
		reply.setDetails(new AsynchDetail[] { outputDetail, parametersDetail });
		reply.setStatus(AsynchReplyStatusEnum.complete);
		run.m_reply = reply;
		return reply;
	}

	private String serviceName()
	{
		return (String) getServiceContext().getProperty(TargetServiceHandler.SERVICE_NAME);
	}

	private String conversationID()
	{
		return getServiceContext().getAsyncContext().getConversationID();
	}

	/**
	 * @return the first value (its use, else its display) of the named parameter, null if it has none
	 */
	private static String value(ParameterValue[] parameterValues, String name)
	{
		for (int i = 0; parameterValues != null && i < parameterValues.length; i++)
		{
			if (parameterValues[i] != null && name.equals(parameterValues[i].getName()))
			{
				ParmValueItem[] items = parameterValues[i].getValue();
				if (items != null && items.length > 0 && items[0] instanceof SimpleParmValueItem)
				{
					SimpleParmValueItem item = (SimpleParmValueItem) items[0];
					return item.getUse() != null ? item.getUse() : item.getDisplay();
				}
			}
		}
		return null;
	}

	private static long seconds(String value) throws AxisFault
	{
		if (value == null)
		{
			return 0L;
		}
		try
		{
			return Math.max(0L, Long.parseLong(value.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new AxisFault("The parameter " + SECONDS + " is no number: " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return "name=value, ..." of the parameter values, or "no parameter values"
	 */
	private static String describe(ParameterValue[] parameterValues)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; parameterValues != null && i < parameterValues.length; i++)
		{
			if (parameterValues[i] == null)
			{
				continue;
			}
			if (text.length() > 0)
			{
				text.append(", "); //$NON-NLS-1$
			}
			text.append(parameterValues[i].getName()).append('=').append(value(parameterValues, parameterValues[i].getName()));
		}
		return text.length() == 0 ? "no parameter values" : text.toString(); //$NON-NLS-1$
	}

	/** A run of a conversation. */
	private static final class Run
	{
		volatile boolean m_cancelled;
		volatile AsynchReply m_reply;
	}
}

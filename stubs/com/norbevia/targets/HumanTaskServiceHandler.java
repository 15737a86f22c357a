// Stand-in for the human task service on the bus: the task-tree requests the monitor service sends it (the body of
// an invokeBus task, SOAPAction http://www.ibm.com/xmlns/prod/norbevia/internal/hts/...) and, as the other target
// services, the runs of humanTask objects.
package com.norbevia.targets;

import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Answers a task request from the request alone: the response to an operation OP is OPResponse (same namespace)
 * holding copies of the operation's child elements. A child element "seconds" (a number) makes the request take that
 * long. Every task request is recorded (see {@link #calls()}). Requests in the bus namespace (run, wait, ...) go to
 * the target service.
 */
public class HumanTaskServiceHandler extends TargetServiceHandler
{
	private static final String SECONDS = "seconds"; //$NON-NLS-1$

	private static final List<Call> s_calls = new ArrayList<Call>();

	/**
	 * A task request the service answered: the operation element and when it came and was answered.
	 */
	public static final class Call
	{
		public final Element operation;
		public final long start;
		public final long end;

		Call(Element operation, long start, long end)
		{
			this.operation = operation;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * @return the task requests answered so far, in the order they were answered
	 */
	public static List<Call> calls()
	{
		synchronized (s_calls)
		{
			return new ArrayList<Call>(s_calls);
		}
	}

	public AsyncService getAsyncRequest(MessageContext context)
	{
		return taskOperation(context) == null ? super.getAsyncRequest(context) : null;
	}

	public void invokeImpl(MessageContext mc) throws PogoException
	{
		Element operation = taskOperation(mc);
		if (operation == null)
		{
			super.invokeImpl(mc);
			return;
		}
		long start = System.currentTimeMillis();
		hold(operation.elementTextTrim(SECONDS));

		BIBusEnvelope response = new BIBusEnvelope();
		Element answer = response.getBody().addElement(new QName(operation.getName() + "Response", operation.getNamespace())); //$NON-NLS-1$
		for (Iterator<?> it = operation.elementIterator(); it.hasNext();)
		{
			answer.add(((Element) it.next()).createCopy());
		}
		mc.setProperty("response.envelope", response); //$NON-NLS-1$
		mc.setProperty("response.status_code", "200"); //$NON-NLS-1$ //$NON-NLS-2$
		mc.setResponseName("response"); //$NON-NLS-1$
		synchronized (s_calls)
		{
			s_calls.add(new Call(operation.createCopy(), start, System.currentTimeMillis()));
		}
	}

	/**
	 * @return the operation of a task request, null if the request is one of the bus (or has no operation)
	 */
	private static Element taskOperation(MessageContext mc)
	{
		BIBusEnvelope request = (BIBusEnvelope) mc.getProperty("request.envelope"); //$NON-NLS-1$
		Iterator<?> operations = request == null ? null : request.getBody().elementIterator();
		Element operation = operations != null && operations.hasNext() ? (Element) operations.next() : null;
		return operation == null || BIBusEnvelope.NS_BUS.getURI().equals(operation.getNamespaceURI()) ? null : operation;
	}

	private static void hold(String seconds) throws PogoException
	{
		if (seconds == null || seconds.length() == 0)
		{
			return;
		}
		try
		{
			Thread.sleep((long) (Double.parseDouble(seconds) * 1000));
		}
		catch (NumberFormatException e)
		{
			throw new PogoException("The element " + SECONDS + " is no number: " + seconds); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}

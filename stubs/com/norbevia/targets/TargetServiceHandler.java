// Stand-in for the servers on the bus that run tasks (reportService, batchReportService, jobService, agentService,
// HumanTaskService): the dispatcher hands this handler the requests of the service it is named after.
package com.norbevia.targets;

import com.norbevia.jsmcommon.soap.service.AsyncServiceImpl;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts TargetService (deployed by targetdeploy.wsdd) as the service of the handler's name, in asynchronous
 * conversations like the real servers: a run that takes longer than a second is answered "working" and waited for.
 */
public class TargetServiceHandler extends BasicHandler implements Asyncable
{
	/** property of the dispatcher's MessageContext: the name of the service the request was sent to */
	static final String SERVICE_NAME = "target.serviceName"; //$NON-NLS-1$

	private static final IServiceConfiguration CONFIGURATION = new IServiceConfiguration()
	{
		private final Map<Object, Object> m_properties = new HashMap<Object, Object>();
		{
			m_properties.put("wsdd.file", "/com/norbevia/targets/targetdeploy.wsdd"); //$NON-NLS-1$ //$NON-NLS-2$
			m_properties.put("service.name", "targetService"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public Object getProperty(Object key)
		{
			return m_properties.get(key);
		}

		public void setProperty(Object key, Object value)
		{
			m_properties.put(key, value);
		}
	};

	public TargetServiceHandler()
	{
		super(null);
	}

	public AsyncService getAsyncRequest(MessageContext context)
	{
		return new TargetAsyncService(this, context);
	}

	public void invokeImpl(MessageContext mc) throws PogoException
	{
		mc.setProperty(SERVICE_NAME, getName());
		IHandler handler = AxisServiceHandler.getHandler(CONFIGURATION, mc);
		handler.prepare();
		handler.execute();
	}

	/**
	 * The conversations of a target service: a request is waited for a second, a wait a second.
	 */
	private static final class TargetAsyncService extends AsyncServiceImpl
	{
		TargetAsyncService(Handler handler, MessageContext context)
		{
			super(handler, JSMCommonCategory.TRACE, context);
		}

		protected int getDefaultPrimaryThreshold()
		{
			return 1;
		}

		protected int getDefaultSecondaryThreshold()
		{
			return 1;
		}
	}
}

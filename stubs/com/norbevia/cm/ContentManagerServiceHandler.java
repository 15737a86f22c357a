// Stand-in for the content manager server on the bus: the dispatcher hands it the requests for contentManagerService.
package com.norbevia.cm;

import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * Hosts ContentManagerService (deployed by cmdeploy.wsdd) with the Axis engine of the services. configure reads the
 * content store from the file of the setting "content.file" (an empty store without one).
 */
public class ContentManagerServiceHandler extends BasicHandler
{
	private static final String CONTENT_FILE = "content.file"; //$NON-NLS-1$

	private static final IServiceConfiguration CONFIGURATION = new IServiceConfiguration()
	{
		private final Map<Object, Object> m_properties = new HashMap<Object, Object>();
		{
			m_properties.put("wsdd.file", "/com/norbevia/cm/cmdeploy.wsdd"); //$NON-NLS-1$ //$NON-NLS-2$
			m_properties.put("service.name", "contentManagerService"); //$NON-NLS-1$ //$NON-NLS-2$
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

	public ContentManagerServiceHandler()
	{
		super(null);
	}

	public void configure(Configuration configuration)
	{
		String file = configuration.getICCLConfiguration().getProperty(CONTENT_FILE);
		try
		{
			ContentManagerService.setStore(new ContentStore(file == null || file.trim().length() == 0 ? null : new File(file.trim())));
		}
		catch (DocumentException e)
		{
			throw new IllegalArgumentException("The content file " + file + " cannot be read: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void invokeImpl(MessageContext mc) throws PogoException
	{
		IHandler handler = AxisServiceHandler.getHandler(CONFIGURATION, mc);
		handler.prepare();
		handler.execute();
	}
}

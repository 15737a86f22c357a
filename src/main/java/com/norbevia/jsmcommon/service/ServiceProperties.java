package com.norbevia.jsmcommon.service;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.util.Iterator;
import java.util.Properties;

import org.dom4j.Element;

/**
 * The parameters of a service handler, from its element of the dispatcher settings:
 * <pre>
 * &lt;handler ...&gt;
 *   &lt;parameter name="isSchedulerEnabled"&gt;true&lt;/parameter&gt;
 * &lt;/handler&gt;
 * </pre>
 */
public class ServiceProperties
{
	private static final String PARAMETER = "parameter"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	private final Properties m_properties = new Properties();

	/**
	 * @param config the handler's element, or null for a handler without parameters
	 * @throws ServicePropertiesException if a parameter has no name
	 */
	public ServiceProperties(Element config) throws ServicePropertiesException
	{
		if (config == null)
		{
			return;
		}
		// Only direct children named "parameter" are read; other elements are ignored.
		for (Iterator<?> it = config.elementIterator(PARAMETER); it.hasNext();)
		{
			Element parameter = (Element) it.next();
			String name = parameter.attributeValue(NAME);
			// A blank name counts as missing, and it fails the whole configuration, not just that
			// parameter.
			if (name == null || name.trim().length() == 0)
			{
				throw new ServicePropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] { parameter.asXML() });
			}
			// Names and values are trimmed. A repeated name keeps its last value, and an empty
			// element gives "", not null.
			m_properties.setProperty(name.trim(), parameter.getTextTrim());
		}
	}

	/**
	 * @return the value of the parameter, null if the handler has none of that name
	 */
	public String getProperty(String name)
	{
		return m_properties.getProperty(name);
	}
}

package com.norbevia.spec.queryEvent;

import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;

import java.io.IOException;
import java.io.StringReader;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;

/**
 * Reads the query event specification a client sends as the value of an
 * eventManagementService or monitorService specification (the XML shape is
 * described in mapping.xml beside this class).
 */
public class QueryEventSpecUtil
{
	private static final String MAPPING = "/com/norbevia/spec/queryEvent/mapping.xml";

	private static XMLContext s_context = null;

	private QueryEventSpecUtil()
	{
	}

	/**
	 * @param specification the specification of the request
	 * @return the query event specification its value holds
	 * @throws MarshalException if the value is not a query event specification
	 * @throws ValidationException if a required element is missing
	 */
	public static QueryEventSpecification getQueryEventSpecification(AsynchSpecification specification)
			throws MarshalException, ValidationException
	{
		// The specification and its value must not be null.
		return getQueryEventSpecification(specification.getValue().get_value());
	}

	/**
	 * Takes the XML directly. It is package-private, so only this package can skip the
	 * AsynchSpecification wrapper.
	 */
	static QueryEventSpecification getQueryEventSpecification(String xml) throws MarshalException, ValidationException
	{
		Unmarshaller unmarshaller = getContext().createUnmarshaller();
		unmarshaller.setClass(QueryEventSpecification.class);
		return (QueryEventSpecification) unmarshaller.unmarshal(new StringReader(xml));
	}

	/**
	 * Loaded once under the class lock. A failed load leaves s_context null, so later calls retry
	 * rather than see a half-built context.
	 */
	private static synchronized XMLContext getContext() throws MarshalException
	{
		if (s_context == null)
		{
			try
			{
				Mapping mapping = new Mapping(QueryEventSpecUtil.class.getClassLoader());
				mapping.loadMapping(QueryEventSpecUtil.class.getResource(MAPPING));
				XMLContext context = new XMLContext();
				context.addMapping(mapping);
				s_context = context;
			}
			catch (IOException e)
			{
				// I/O and mapping failures both surface as MarshalException naming the mapping
				// resource.
				throw new MarshalException(MAPPING, e);
			}
			catch (MappingException e)
			{
				throw new MarshalException(MAPPING, e);
			}
		}
		return s_context;
	}
}

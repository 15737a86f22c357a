package com.norbevia.spec.eventRecordState;

import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.spec.eventRecordState.castor.EventRecordState;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLContext;

/**
 * Reads and writes the paging state kept in the state data of an event query
 * conversation: &lt;eventRecordState&gt;&lt;start&gt;1&lt;/start&gt;&lt;end&gt;10&lt;/end&gt;&lt;/eventRecordState&gt;.
 */
public class EventRecordStateUtil
{
	private static final String MAPPING = "/com/norbevia/spec/eventRecordState/mapping.xml";

	private static XMLContext s_context = null;

	private EventRecordStateUtil()
	{
	}

	/**
	 * @param stateData the state data of the request
	 * @return the paging state it holds
	 * @throws MarshalException if the state data is not a paging state
	 * @throws ValidationException if the start or end is missing
	 */
	public static EventRecordState getEventRecordState(XmlEncodedXML stateData) throws MarshalException, ValidationException
	{
		// Each call builds its own unmarshaller from the shared context. stateData must not be
		// null.
		Unmarshaller unmarshaller = getContext().createUnmarshaller();
		unmarshaller.setClass(EventRecordState.class);
		return (EventRecordState) unmarshaller.unmarshal(new StringReader(stateData.get_value()));
	}

	/**
	 * @return the paging state as XML, to keep as state data
	 */
	public static String getEventRecordStateAsXML(EventRecordState state) throws MarshalException, ValidationException
	{
		StringWriter writer = new StringWriter();
		Marshaller marshaller = getContext().createMarshaller();
		try
		{
			// StAX output: the default serializer of castor is not reachable on Java 9+
			XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
			marshaller.setXmlStreamWriter(xmlWriter);
			marshaller.marshal(state);
			// Flush before reading the writer, because the stream writer may still hold buffered
			// output.
			xmlWriter.flush();
		}
		catch (XMLStreamException e)
		{
			throw new MarshalException(e);
		}
		return writer.toString();
	}

	/**
	 * Synchronized so the mapping is loaded once. The context is stored only after it has fully
	 * loaded, so a failure leaves s_context null and the next call tries again.
	 */
	private static synchronized XMLContext getContext() throws MarshalException
	{
		if (s_context == null)
		{
			try
			{
				Mapping mapping = new Mapping(EventRecordStateUtil.class.getClassLoader());
				mapping.loadMapping(EventRecordStateUtil.class.getResource(MAPPING));
				XMLContext context = new XMLContext();
				context.addMapping(mapping);
				s_context = context;
			}
			catch (IOException e)
			{
				// I/O and mapping failures both surface as MarshalException naming the mapping
				// resource, so callers handle one checked exception.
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

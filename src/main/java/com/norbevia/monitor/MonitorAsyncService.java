package com.norbevia.monitor;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.service.AsyncServiceImpl;
import com.norbevia.jsmcommon.soap.util.XMLHelper;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.paging.MonitorServicePager;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * This class is an extension of the base Async Service implementation in the platform.
 * It is here for two reasons:
 * 
 *  1. To provide the abandonImpl method to clean up a pager during asynch event pickup (Polling)
 *  where the asynch processing fails for some reason.
 *  2. to Harvest the Async Detail Event Id from any context object (e.g. Paging Context or 
 *  Runnable task Context). This is required to support the audit trace across asynch calls.
 *  
 *
 */
public class MonitorAsyncService extends AsyncServiceImpl
{

	/**
	 * Async calls for this service log under the TRACE category.
	 */
	public MonitorAsyncService(MonitorServiceHandler handler,   MessageContext context)
	{
		super(handler, MonitorCategory.TRACE, context);
	}

	protected int getDefaultPrimaryThreshold()
	{
		// 7 is the default handed over with the key "primary.wait.ms", and 120 with
		// "secondary.wait.ms".
		return calculateThreshold(7, "primary.wait.ms"); //$NON-NLS-1$
	}

	protected int getDefaultSecondaryThreshold()
	{
		return calculateThreshold(120, "secondary.wait.ms"); //$NON-NLS-1$
	}
	
	@Override
	public void stillWorkingImpl(MessageContext mc,
			AsyncContext ac)
	{
		// The base call runs first. addID then edits the response envelope taken from the message
		// context.
		super.stillWorkingImpl(mc, ac);
		
		addID(mc, ac);
	}

	@Override
	public void workingImpl(MessageContext mc, AsyncContext ac)
	{
		super.workingImpl(mc, ac);
		
		addID(mc, ac);
	}
	
	public void abandonImpl(AsyncContext ac)
	{
		// A null context and any context that is not a pager are ignored. Only a
		// MonitorServicePager is released.
		if ( ac != null )
		{
			Object context = ac.getContextObj();
			if ( context != null && (context instanceof MonitorServicePager) )
			{
				MonitorServicePager pager = (MonitorServicePager)context;
				pager.release();
			}
		}
	}

	/**
	 * 
	 * Description: 
	 * Harvest the Async Detail Event Id from the context object and 
	 * attach it to the response body in the appropriate places. This
	 * is to support the audit trace across asynch calls.
	 * 
	 * @param mc
	 * @param ac
	 */
	private void addID(MessageContext mc, AsyncContext ac)
	{
		Object obj = ac.getContextObj();
		String id = null;
		if ( obj != null )
		{
			// TaskRunContext is tested before Monitorable. An object that is both yields the task
			// run event id.
			if ( obj instanceof TaskRunContext)
			{
				id = ((TaskRunContext)obj).getEventId().toXMLString();
			}
			else if ( obj instanceof Monitorable )
			{
				id = ((Monitorable)obj).getId().toXMLString();
			}
		}
		
		// Without an id the response is left untouched.
		if ( id == null )
			return;
		
		// The envelope is read from the property named after the response name plus ".envelope".
		BIBusEnvelope response = (BIBusEnvelope)mc.getProperty(mc.getResponseName() + ".envelope");
		Element bodyElem = response.getBody();

		// "//" searches the whole document and takes the first matching result element.
		Element resultElement = (Element) bodyElem.selectSingleNode("//" + RESULT.getName());

		if (resultElement == null)
		{
			String msg = "MonitorsyncService - result element is null, cannot set response id"; //$NON-NLS-1$
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(msg);
			return;
		}
		
		addAsyncDetailsEventID(resultElement, id);
	}

	/**
	 * This will add the event id to the response envelope so that it can be added to
	 * the trace id being passed around.
	 * 
	 * @param resultElement
	 * @param id
	 */
	private void addAsyncDetailsEventID(Element resultElement, String id)
	{
		// If a details element already exists, nothing is added, so the response never carries
		// two.
		Element detailsElement = resultElement.element("//" + DETAILS); //$NON-NLS-1$
		if (detailsElement != null)
		{
			String msg = "MonitorsyncService - response details element unexpectedly set!"; //$NON-NLS-1$
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(msg);
			return;
		}
		
		detailsElement = resultElement.addElement(DETAILS.getName());
		
		detailsElement.addAttribute(XMLHelper.XSI_TYPE, BIBusEnvelope.SOAP_ENC_ARRAY);
		// The declared array length [1] matches the single item added below.
		detailsElement.addAttribute(BIBusEnvelope.SOAP_ENC_ARRAYTYPE, ASYNC_DETAIL.getQualifiedName() + "[1]");
		
		//Add the the item 
		Element idItem = detailsElement.addElement("item"); //$NON-NLS-1$
		idItem.addAttribute(XMLHelper.XSI_TYPE, ASYNC_DETAIL_EVENT_ID.getQualifiedName());
		
		Element eventIdElement = idItem.addElement("eventID");
		eventIdElement.addAttribute(XMLHelper.XSI_TYPE, BIBusEnvelope.XSD_STRING);
		// The id goes in as plain text, typed as xsd string.
		eventIdElement.setText(id);
		
	}
}

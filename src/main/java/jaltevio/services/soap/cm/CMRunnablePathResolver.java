package jaltevio.services.soap.cm;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.SOAPException;

import java.io.StringReader;
import java.util.Iterator;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageLine;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.TextMessageLine;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.services.RepositoryServicesImpl;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Utility class for resolving a path built off the taskid for a norbevia report. 
 */
public class CMRunnablePathResolver {

	private CMRunnablePathResolver() {}

	/**
	 * 
	 * @param task_id
	 *            An object id created off the JalteVio task guid. This task id should be one of a
	 *            norbevia scheduled job.
	 * 
	 * @return
	 *         The runnable path found in the text lines of the task's first message, or
	 *         <code>null</code> if it cannot be resolved.
	 */
	public static String getRunnablePath(NCObjectId task_id)
	{
		// Resolves a task id to the object path of the scheduled job. It does this by parsing the
		// text lines of the task's first message as a SOAP envelope.
		IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
		ITask task = null;
		
		try
		{
			// A lookup failure and a missing task both end with null rather than an exception.
			task = (ITask)pm.findNCObjectConsumerCopyByOid(task_id, NCObjectType.TASK);
		}
		catch(PersistManagerException ex)
		{
			return null;
		}
		
		if(task == null)
		{
			return null;
		}
		
		
		IMessageStruct ms = null;
		
		final Iterator messagesIter = task.getMessages();
		
		// Only the first message is read, and any later messages are ignored.
		if(messagesIter.hasNext())
		{
			ms = (IMessageStruct)messagesIter.next();
		}
		
		if(ms == null)
		{
			return null;
		}
		
		final Iterator linesIter = ms.getMessageLines().iterator();
		final StringBuffer buffer = new StringBuffer();
		
		// Non-text lines are dropped, and the text lines are concatenated in order into one
		// document.
		while(linesIter.hasNext())
		{
			final IMessageLine line = (IMessageLine)linesIter.next();
			if(line instanceof TextMessageLine)
			{
				buffer.append(line.toString());
			}
		}
		
		String runnablePath = extractRunnablePath(buffer.toString());
		
		return runnablePath;
	}
	
	/**
	 * Tries six locations in a fixed order, and the first match wins. The order is submit/obj
	 * under envelope then body, runAt/objectPath under body then envelope, and submitAt/obj under
	 * envelope then body. local-name() makes the match ignore namespace prefixes. A parse failure
	 * prints the stack trace and returns null.
	 */
	private static String extractRunnablePath(String jobRunInfo)
	{
		String path = null;
		
		//Examine the document and extract the task directive
		try {
			StringReader reader = new StringReader(jobRunInfo);
			BIBusEnvelope env = new BIBusEnvelope(reader);
			
			Element envelope = env.getEnvelope();
			Element body = env.getBody();
			
			Node path_node = envelope.selectSingleNode("./*[local-name()='submit']/*[local-name()='obj']");
			if(path_node == null)
			{
				path_node = body.selectSingleNode("./*[local-name()='submit']/*[local-name()='obj']");
			}
			
			if(path_node == null)
			{
				path_node = body.selectSingleNode("./*[local-name()='runAt']/*[local-name()='objectPath']");
			}
			
			if(path_node == null)
			{
				path_node = envelope.selectSingleNode("./*[local-name()='runAt']/*[local-name()='objectPath']");
			}
			
			if(path_node == null)
			{
				path_node = envelope.selectSingleNode("./*[local-name()='submitAt']/*[local-name()='obj']");
			}
			
			if(path_node == null)
			{
				path_node = body.selectSingleNode("./*[local-name()='submitAt']/*[local-name()='obj']");
			}
			
			if(path_node != null)
			{
				path = path_node.getText();
			}
		} 
		catch (SOAPException e) 
		{
			e.printStackTrace();
		}
		
		return path;
	}
	
}

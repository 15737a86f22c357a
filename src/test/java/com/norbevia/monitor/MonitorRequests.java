package com.norbevia.monitor;

import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.post;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Test support for the monitor service jobs: the SOAP bodies a client sends to monitorService, and the histories
 * the runs leave in the content manager. The target services (stubs/com/norbevia/targets) run what they are sent:
 * the parameter "seconds" makes a run take that long, "fail" makes it fail.
 */
final class MonitorRequests
{
	static final String REPORT = "/content/folder[@name='Samples']/report[@name='Revenue']";
	static final String REPORT_ID = "i0e0000000000000000000000000000e1";

	/**
	 * Final history statuses, matched with contains, so a status counts as finished if it is a
	 * substring of this list. A null status becomes "null", which the list does not contain, so it
	 * counts as unfinished.
	 */
	private static final String FINISHED = "succeeded failed cancelled terminated purged";

	private MonitorRequests()
	{
	}

	/**
	 * @return a parameter value (SOAP-encoded item) with a simple value
	 */
	static String param(String name, String value)
	{
		// The value goes unescaped into both use and display, so it must be XML-safe text. The
		// array length is fixed at 1 to match the single item.
		return "<item xsi:type=\"bus:parameterValue\"><name>" + name + "</name><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:parmValueItem[1]\">"
			+ "<item xsi:type=\"bus:simpleParmValueItem\"><use>" + value + "</use><display>" + value + "</display></item></value></item>";
	}

	/**
	 * @return the monitor option "background" set to true (SOAP-encoded item)
	 */
	static String background()
	{
		return "<item xsi:type=\"bus:monitorOptionBoolean\"><name xsi:type=\"bus:monitorOptionEnum\">background</name><value xsi:type=\"xsd:boolean\">true</value></item>";
	}

	/**
	 * @return an array element of the given items, nil without any
	 */
	static String array(String name, String type, String... items)
	{
		// No items gives an xsi:nil element, not an array of length zero. For example, two items
		// give arrayType "bus:parameterValue[2]".
		if (items.length == 0)
		{
			return "<" + name + " xsi:nil=\"true\"/>";
		}
		return "<" + name + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:" + type + "[" + items.length + "]\">" + String.join("", items) + "</" + name + ">";
	}

	/**
	 * @return the body of a run of the object with the parameter values and the options (items of param / background)
	 */
	static String run(String path, String[] params, String... options)
	{
		// An apostrophe becomes &apos;, which the parser turns back into the apostrophe, so the
		// service sees the search path unchanged.
		return "<bus:run><searchPath xsi:type=\"bus:searchPathSingleObject\">" + path.replace("'", "&apos;") + "</searchPath>"
			+ array("params", "parameterValue", params) + array("options", "option", options) + "</bus:run>";
	}

	/**
	 * @return the body of a run sent straight to a target service (reportService, batchReportService, ...)
	 */
	static String targetRun(String path, String... params)
	{
		return "<bus:run><objectPath xsi:type=\"bus:searchPathSingleObject\">" + path.replace("'", "&apos;") + "</objectPath>"
			+ array("parameterValues", "parameterValue", params) + "<options xsi:nil=\"true\"/></bus:run>";
	}

	/**
	 * @return the body of an add of a history detail to the task of the event (as a dependent step or not)
	 */
	static String add(String eventID, String detail, boolean dependentStep)
	{
		// The detail is inserted unescaped and its severity is always info. Options are nil unless
		// dependentStep is set.
		return "<bus:add><eventID xsi:type=\"xsd:string\">" + eventID + "</eventID>"
			+ "<classes xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:historyDetail\">"
			+ "<detail><value>" + detail + "</value></detail><severity><value xsi:type=\"bus:severityEnum\">info</value></severity></item></classes>"
			+ "<pv xsi:nil=\"true\"/>"
			+ (dependentStep ? "<options xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:option[1]\"><item xsi:type=\"bus:monitorAddOptionBoolean\">"
				+ "<name xsi:type=\"bus:monitorAddOptionEnum\">dependentStep</name><value xsi:type=\"xsd:boolean\">true</value></item></options>"
				: "<options xsi:nil=\"true\"/>")
			+ "</bus:add>";
	}

	/**
	 * @return the event id of a monitor reply (its asynchDetailEventID)
	 */
	static String eventID(Document reply)
	{
		// The detail is matched on its type attribute by local name, so the xsi prefix does not
		// matter. The result is null when the reply has no such detail, as with a fault.
		Node id = reply.selectSingleNode("//result/details/*[contains(@*[local-name()='type'], 'asynchDetailEventID')]/eventID");
		return id == null ? null : id.getText();
	}

	/**
	 * @return the reply's result status (working, complete, conversationComplete)
	 */
	static String status(Document reply)
	{
		Node status = reply.selectSingleNode("//result/status");
		return status == null ? null : status.getText();
	}

	/**
	 * @return the conversation id of a reply's bus header
	 */
	static String conversation(Document reply)
	{
		Node id = reply.selectSingleNode("//*[local-name()='biBusHeader']/tracking/conversationContext/id");
		return id == null ? null : id.getText();
	}

	/**
	 * @return a SOAP envelope with the passport and the conversation of the bus header (a request of the conversation)
	 */
	static String inConversation(String passport, String conversation, String body)
	{
		// The tracking element goes just before the closing header tag, so this relies on envelope
		// closing the header with exactly "</bus:biBusHeader>". The null signer leaves out
		// CAMProtect.
		return envelope(passport, null, body).replace("</bus:biBusHeader>",
			"<tracking><conversationContext xsi:type=\"bus:conversationContext\"><id>" + conversation + "</id></conversationContext></tracking></bus:biBusHeader>");
	}

	/**
	 * Posts a request to the monitor service and, while the answer is "working", waits for it in its conversation.
	 *
	 * @return the last answer
	 */
	static Document postAndWait(String passport, String body) throws Exception
	{
		Document reply = post("monitorService", envelope(passport, null, body));
		// After 60 seconds the last reply is returned even if it is still "working", so callers
		// check the status themselves. A reply without a status, such as a fault, ends the loop at
		// once.
		long end = System.currentTimeMillis() + 60000;
		while ("working".equals(status(reply)) && System.currentTimeMillis() < end)
		{
			// Each wait uses the conversation id from the header of the previous reply.
			reply = post("monitorService", inConversation(passport, conversation(reply), "<bus:wait><conversation xsi:type=\"bus:asynchRequest\"/>"
				+ "<parameterValues xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:wait>"));
		}
		return reply;
	}

	/**
	 * Waits (up to 10 seconds) for the task to be in the state (NC_TSE_STATE_MAP.STATUS: 12 running, 14 inactive).
	 */
	static void awaitState(String eventID, int status) throws Exception
	{
		String sql = "select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + eventID + "' and STATUS = " + status;
		// Polls every 100 ms. The count is checked once more after the loop, so a state reached
		// right at the deadline still passes.
		long end = System.currentTimeMillis() + 10000;
		while (count(sql) == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		if (count(sql) == 0)
		{
			throw new AssertionError("The task " + eventID + " is not in the state " + status);
		}
	}

	/**
	 * @return the objects the search path finds in the content manager (all their properties)
	 */
	static List<Element> query(String passport, String searchPath) throws Exception
	{
		Document response = post("contentManagerService", envelope(passport, null, "<bus:query><search xsi:type=\"bus:searchPathMultipleObject\">"
			+ searchPath.replace("'", "&apos;") + "</search><properties xsi:nil=\"true\"/><sortBy xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:query>"));
		List<Element> found = new ArrayList<Element>();
		// Each child of result is one object. The list is empty when nothing is found or the
		// response is a fault.
		for (Object node : response.selectNodes("//*[local-name()='queryResponse']/result/*"))
		{
			found.add((Element) node);
		}
		return found;
	}

	/**
	 * @return the value of an object's property (its value child), null if it has none
	 */
	static String property(Element object, String name)
	{
		// The name is used as a relative XPath step, so it must be a plain child element name.
		Node value = object.selectSingleNode(name + "/value");
		return value == null ? null : value.getText();
	}

	/**
	 * Waits (up to 20 seconds) for the history of the event to be in the content manager with a final status.
	 *
	 * @return the history
	 */
	static Element finishedHistory(String passport, String eventID) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			List<Element> histories = query(passport, "//history[@eventID='" + eventID + "']");
			// Exactly one history is required. If the event has two, this keeps polling until the
			// timeout.
			if (histories.size() == 1 && FINISHED.contains(String.valueOf(property(histories.get(0), "status"))))
			{
				return histories.get(0);
			}
			// Checked after the query, so at least one query is always made.
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("No finished history of " + eventID + ": " + histories.size() + " histories");
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Waits (up to 20 seconds) for the histories of the event to be in the content manager, all with a final status.
	 * A task cancelled while it runs may get two: the cancel and the end of its run each write the final history.
	 *
	 * @return the statuses of the histories
	 */
	static List<String> finishedStatuses(String passport, String eventID) throws Exception
	{
		return finishedStatuses(passport, eventID, 20000);
	}

	/**
	 * Waits (up to the given milliseconds) for the histories of the event, all with a final status.
	 *
	 * @return the statuses of the histories
	 */
	static List<String> finishedStatuses(String passport, String eventID, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			List<String> statuses = new ArrayList<String>();
			for (Element history : query(passport, "//history[@eventID='" + eventID + "']"))
			{
				statuses.add(property(history, "status"));
			}
			// An empty list keeps waiting, since no history yet does not count as finished.
			if (!statuses.isEmpty() && statuses.stream().allMatch(s -> FINISHED.contains(String.valueOf(s))))
			{
				return statuses;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("No finished history of " + eventID + ": " + statuses);
			}
			Thread.sleep(200);
		}
	}

	/**
	 * @return the texts of the details of the event's history
	 */
	static List<String> details(String passport, String eventID) throws Exception
	{
		List<String> texts = new ArrayList<String>();
		// The history's details are its children. Children without a detail value are skipped.
		for (Element detail : query(passport, "//history[@eventID='" + eventID + "']/*"))
		{
			String text = property(detail, "detail");
			if (text != null)
			{
				texts.add(text);
			}
		}
		return texts;
	}
}

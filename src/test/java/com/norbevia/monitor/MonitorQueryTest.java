package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.conversation;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.inConversation;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.monitor.MonitorRequests.status;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The monitor service's event queries: runSpecification with a MonitorServiceSpecification and its pages, over the
 * events of background runs of the Revenue report. The report server runs one request at a time here, so of the three
 * long runs one executes and two are pending; a fourth run has failed before the queries (a failed task is kept, so
 * that it can be restarted: a past event).
 */
class MonitorQueryTest
{
	private static String s_passport;
	private static String s_failed;
	/**
	 * Event ids of the three long runs in the order they were sent; the tests compare pages
	 * against this order. Filled once in start, and no test changes the events.
	 */
	private static final List<String> s_current = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception
	{
		DispatcherRunner.start(Collections.singletonMap("capacity.batchReportService", "1"));
		s_passport = DispatcherRunner.logon("admin", "admin");

		// Posted without waiting: a background run answers with its event id at once.
		s_failed = eventID(post("monitorService", envelope(s_passport, null, run(REPORT, new String[] { param("fail", "no data") }, background()))));
		// Its return is unused; the call makes the failed run a past event before the long runs
		// are queued.
		finishedHistory(s_passport, s_failed);
		for (int i = 0; i < 3; i++)
		{
			// 60 seconds outlast the tests, so the states stay put: with capacity 1 the first
			// executes and the other two are pending.
			s_current.add(eventID(post("monitorService", envelope(s_passport, null, run(REPORT, new String[] { param("seconds", "60") }, background())))));
		}
		// the first long run has started on the report server
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 seconds for the first run to execute; the status assertions would
		// otherwise see it pending.
		while (!"executing".equals(eventStatus(query("<filters><status>executing</status></filters>", 0), s_current.get(0))))
		{
			assertTrue(System.currentTimeMillis() < end, "the first run did not start");
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * @return a monitor service specification of the query event specification with the given content
	 */
	static String specification(String name, String content)
	{
		String xml = "<queryEventSpecification>" + content + "</queryEventSpecification>";
		// The query travels as text inside xmlEncodedXML. "&" is replaced first so the entities
		// made by the later replaces are not escaped again: "<a>&" becomes "&lt;a&gt;&amp;".
		return "<" + name + " xsi:type=\"bus:monitorServiceSpecification\"><value xsi:type=\"bus:xmlEncodedXML\">"
			+ xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</value></" + name + ">";
	}

	/**
	 * Runs the query (a runSpecification) with at most the given number of events a page (0: no paging option).
	 */
	static Document query(String content, int maximumObjects) throws Exception
	{
		// 0 sends nil options, leaving the service's default page size; otherwise a one-item
		// option array.
		String options = maximumObjects == 0 ? "<options xsi:nil=\"true\"/>"
			: "<options xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:option[1]\"><item xsi:type=\"bus:pagingOptionInt\">"
				+ "<name xsi:type=\"bus:pagingOptionEnum\">maximumObjects</name><value>" + maximumObjects + "</value></item></options>";
		Document reply = post("monitorService", envelope(s_passport, null,
			"<bus:runSpecification>" + specification("specification", content) + "<params xsi:nil=\"true\"/>" + options + "</bus:runSpecification>"));
		assertNull(faultString(reply), () -> reply.asXML());
		return reply;
	}

	/**
	 * Sends a secondary request (firstPage, nextPage, ...; release) of the query's conversation.
	 */
	static Document page(String operation, String conversation, String content) throws Exception
	{
		String request = "<request xsi:type=\"bus:asynchRequest\"><specification xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:asynchSpecification[1]\">"
			+ specification("item", content) + "</specification></request>";
		// release takes only the request; the page operations also take nil parameters and
		// options.
		String parameters = operation.equals("release") ? "" : "<parameters xsi:nil=\"true\"/><options xsi:nil=\"true\"/>";
		Document reply = post("monitorService", inConversation(s_passport, conversation, "<bus:" + operation + ">" + request + parameters + "</bus:" + operation + ">"));
		assertNull(faultString(reply), () -> reply.asXML());
		return reply;
	}

	/**
	 * @return the event ids of the reply's event records, in their order
	 */
	static List<String> events(Document reply)
	{
		List<String> ids = new ArrayList<String>();
		// Only event records: the summary record under details is left out. local-name() matches
		// the type attribute whatever its prefix.
		for (Object node : reply.selectNodes("//result/details/*[contains(@*[local-name()='type'], 'asynchDetailEventRecord')]/eventID"))
		{
			ids.add(((Node) node).getText());
		}
		return ids;
	}

	/**
	 * @return the status of the event's record in the reply, null if the reply has no record of it
	 */
	static String eventStatus(Document reply, String eventID)
	{
		Node status = reply.selectSingleNode("//result/details/*[eventID='" + eventID + "']/status");
		return status == null ? null : status.getText();
	}

	/**
	 * @return the summary of the reply: the count of its status (a parameter value of the asynchDetailParameterValues)
	 */
	static String summary(Document reply, String status)
	{
		Node count = reply.selectSingleNode("//result/details/*[contains(@*[local-name()='type'], 'asynchDetailParameterValues')]/parameters/*[name='"
			+ status + "']/value/*/use");
		return count == null ? null : count.getText();
	}

	static List<String> secondaryRequests(Document reply)
	{
		List<String> names = new ArrayList<String>();
		for (Object node : reply.selectNodes("//result/secondaryRequests/*/name"))
		{
			names.add(((Node) node).getText());
		}
		return names;
	}

	@Test
	void runSpecificationPagesTheCurrentEvents() throws Exception
	{
		String content = "<filters><status>all</status></filters>";
		Document first = query(content, 2);
		assertEquals("complete", status(first));
		assertEquals(s_current.subList(0, 2), events(first));
		assertEquals("executing", eventStatus(first, s_current.get(0)));
		assertEquals("pending", eventStatus(first, s_current.get(1)));
		assertEquals("Revenue", first.selectSingleNode("//result/details/*[eventID='" + s_current.get(0) + "']/runnable/*/defaultName/value").getText());
		// The summary counts every matching event, not just the page: 2 pending though this page
		// holds one.
		assertEquals("1", summary(first, "executing"));
		assertEquals("2", summary(first, "pending"));
		// The first page offers no firstPage or previousPage.
		assertEquals(Arrays.asList("nextPage", "lastPage", "release"), secondaryRequests(first));
		String conversation = conversation(first);
		assertNotNull(conversation);

		Document next = page("nextPage", conversation, content);
		assertEquals(s_current.subList(2, 3), events(next));
		assertEquals(Arrays.asList("firstPage", "previousPage", "release"), secondaryRequests(next));
		assertEquals(s_current.subList(2, 3), events(page("currentPage", conversation, content)));
		assertEquals(s_current.subList(0, 2), events(page("previousPage", conversation, content)));
		assertEquals(s_current.subList(2, 3), events(page("nextPage", conversation, content)));
		assertEquals(s_current.subList(0, 2), events(page("firstPage", conversation, content)));
		// lastPage is a full page ending at the last event, the second and third runs, not the
		// single event nextPage gave.
		assertEquals(s_current.subList(1, 3), events(page("lastPage", conversation, content)));

		page("release", conversation, content);
		// the released conversation is gone: a page request runs the query of its request anew (no paging option: 10 a page)
		assertEquals(s_current, events(page("currentPage", conversation, content)));
	}

	@Test
	void theSortAndTheDisplayWindowOfTheSpecificationMakeTheFirstPage() throws Exception
	{
		// Descending start time orders the runs third, second, first; the display window 2 to 3,
		// counted from 1 with both ends included, leaves second, first.
		Document reply = query("<filters><status>all</status></filters><sort><sortItem>startTime</sortItem><order>descending</order></sort>"
			+ "<display><start>2</start><end>3</end></display>", 0);
		assertEquals(Arrays.asList(s_current.get(1), s_current.get(0)), events(reply));
	}

	@Test
	void aFilterOnStatusReturnsOnlyThoseEvents() throws Exception
	{
		assertEquals(s_current.subList(1, 3), events(query("<filters><status>pending</status></filters>", 0)));
		assertEquals(s_current.subList(0, 1), events(query("<filters><status>executing</status></filters>", 0)));
		// a specification without filters
		assertTrue(events(query("", 0)).containsAll(s_current));
		// a past event: the failed run is found by its status only
		Document failed = query("<filters><status>failed</status></filters>", 0);
		assertEquals(Arrays.asList(s_failed), events(failed));
		assertEquals("failed", eventStatus(failed, s_failed));
	}

	@Test
	void pagingPastTheEndEndsTheConversation() throws Exception
	{
		String content = "<filters><status>all</status></filters>";
		Document first = query(content, 2);
		String conversation = conversation(first);
		// This nextPage returns the third run, the last event.
		page("nextPage", conversation, content);

		// A second nextPage goes past the end: an empty page that also ends the conversation.
		Document past = page("nextPage", conversation, content);
		assertEquals(Collections.emptyList(), events(past));
		assertEquals("conversationComplete", status(past));
	}
}

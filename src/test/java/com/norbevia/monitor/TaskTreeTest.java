/*
 * Builds one task tree through the monitor service in setup and then checks how it ran and how it
 * is stored. Setup posts createTSERequest, maps the returned event ids to the subjects Root, A, B,
 * C and D in reply order, and polls NC_TSE_STATE_MAP until all five rows have STATUS 20, allowing
 * fifteen seconds. The tests then compare the start and end times of the requests
 * HumanTaskServiceHandler recorded, read columns of the state map rows, and post
 * retrieveTSERequest. The last two tests post trees of their own and depend only on the dispatcher
 * and the passport from setup.
 */
package com.norbevia.monitor;

import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;
import com.norbevia.targets.HumanTaskServiceHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Task trees of the monitor service: createTSERequest persists a tree and runs it step by step, its invokeBus tasks
 * on the human task service (the stand-in answers each request from the request and records it); retrieveTSERequest
 * gives the stored tree back. The tree of these tests: a root task, then a serial group (A, B), then a parallel
 * group (C, D); A, C and D take half a second each.
 */
class TaskTreeTest
{
	/**
	 * The tse namespace; the bus, ms, java and xts prefixes are this URI with a suffix added.
	 */
	static final String TSE = "http://www.ibm.com/xmlns/prod/norbevia/internal/tse";
	/**
	 * Namespace of the createTask operation, which the first recorded call is checked against.
	 */
	static final String HTS = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/201101";

	private static String s_passport;
	/**
	 * Reply of creating the tree; it is read again by the heirachyID test.
	 */
	private static Document s_created;
	/** the event ids of the tree's tasks, by subject */
	private static final Map<String, String> s_events = new HashMap<String, String>();

	@BeforeAll
	static void start() throws Exception
	{
		DispatcherRunner.start();
		s_passport = DispatcherRunner.logon("admin", "admin");

		// Root runs first, then the serial group of A and B, then the parallel group of C and D;
		// A, C and D carry 0.5 seconds, while Root and B carry none.
		s_created = createTSERequest("<tse:task id='root'>" + onRunBus("Root", null) + "<tse:childTasks><tse:compoundTask>"
			+ "<tse:taskGroup mode='serial'>" + busTask("A", "0.5") + busTask("B", null) + "</tse:taskGroup>"
			+ "<tse:taskGroup mode='parallel'>" + busTask("C", "0.5") + busTask("D", "0.5") + "</tse:taskGroup>"
			+ "</tse:compoundTask></tse:childTasks></tse:task>");
		assertNull(faultString(s_created), () -> s_created.asXML());
		// The subject mapping below assumes the reply lists event ids in the order Root, A, B, C,
		// D; the size check stops a shorter or longer list from being mapped.
		List<String> ids = texts(s_created, "//*[local-name()='createTSEResponse']/eventID");
		List<String> subjects = Arrays.asList("Root", "A", "B", "C", "D");
		assertEquals(subjects.size(), ids.size(), () -> s_created.asXML());
		for (int i = 0; i < ids.size(); i++)
		{
			s_events.put(subjects.get(i), ids.get(i));
		}

		// the whole tree completes
		long end = System.currentTimeMillis() + 15000;
		// The ids are joined into an SQL IN list, e.g. ('id1', 'id2'); the loop ends once all five
		// rows have STATUS 20, and it re-checks every 100 ms until the deadline.
		while (count("select count(*) from NC_TSE_STATE_MAP where STATUS = 20 and TASK_ID in ('" + String.join("', '", ids) + "')") < ids.size())
		{
			assertTrue(System.currentTimeMillis() < end, "the tree did not complete");
			Thread.sleep(100);
		}
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * @return a task that asks the human task service to create a task with the subject (taking the seconds, if not null)
	 */
	static String busTask(String subject, String seconds)
	{
		// The id given here is the subject, but the stored tree shows event ids in its place, as
		// the retrieve test expects.
		return "<tse:task id='" + subject + "'>" + onRunBus(subject, seconds) + "</tse:task>";
	}

	static String onRunBus(String subject, String seconds)
	{
		// The seconds element is left out entirely when seconds is null.
		return "<tse:onRun><bus:invokeBus><body><hts:createTask xmlns:hts='" + HTS + "'><hts:subject>" + subject + "</hts:subject>"
			+ (seconds == null ? "" : "<hts:seconds>" + seconds + "</hts:seconds>") + "</hts:createTask></body></bus:invokeBus></tse:onRun>";
	}

	static Document createTSERequest(String tree) throws Exception
	{
		// Declares every prefix that the tree fragments of these tests use, including java and xts
		// for the refused kinds.
		return post("monitorService", envelope(s_passport, null, "<tse:createTSERequest xmlns:tse='" + TSE + "' xmlns:bus='" + TSE + "/bus'"
			+ " xmlns:ms='" + TSE + "/ms' xmlns:java='" + TSE + "/java' xmlns:xts='" + TSE + "/xts'>" + tree + "</tse:createTSERequest>"));
	}

	static List<String> texts(Node node, String xpath)
	{
		List<String> texts = new ArrayList<String>();
		for (Object selected : node.selectNodes(xpath))
		{
			// For attribute nodes such as @id, getText gives the attribute value.
			texts.add(((Node) selected).getText());
		}
		return texts;
	}

	/**
	 * @return the human task service's record of the request of the task with the subject
	 */
	static HumanTaskServiceHandler.Call call(String subject)
	{
		// Returns the first recorded call whose operation has the subject, and fails the test with
		// an AssertionError if there is none.
		for (HumanTaskServiceHandler.Call call : HumanTaskServiceHandler.calls())
		{
			if (subject.equals(call.operation.elementText("subject")))
			{
				return call;
			}
		}
		throw new AssertionError("The human task service got no request of " + subject);
	}

	/**
	 * @return the column of the task's row of NC_TSE_STATE_MAP
	 */
	static String state(String column, String subject) throws Exception
	{
		Connection connection = DispatcherRunner.connection();
		try
		{
			// The column name is concatenated into the SQL and only the task id is bound; null is
			// returned when there is no row.
			PreparedStatement ps = connection.prepareStatement("select " + column + " from NC_TSE_STATE_MAP where TASK_ID = ?");
			ps.setString(1, s_events.get(subject));
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			// Closed in finally, so every call uses a connection of its own.
			connection.close();
		}
	}

	@Test
	void createTSERequestRunsTheTreeOnTheHumanTaskService() throws Exception
	{
		String root = s_events.get("Root");
		// heirachyID, spelled as the reply spells it, is the root task's event id.
		assertEquals(root, texts(s_created, "//*[local-name()='createTSEResponse']/heirachyID").get(0));

		// each task sent its operation (the content of invokeBus/body) once, the root first
		List<HumanTaskServiceHandler.Call> calls = HumanTaskServiceHandler.calls();
		// Five calls, one per task, with the root's createTask sent first.
		assertEquals(5, calls.size());
		assertEquals("createTask", calls.get(0).operation.getName());
		assertEquals(HTS, calls.get(0).operation.getNamespaceURI());
		assertEquals("Root", calls.get(0).operation.elementText("subject"));

		for (String subject : Arrays.asList("A", "B", "C", "D"))
		{
			// Tasks inside the groups still have the root itself as parent, not a group.
			assertEquals(root, state("PARENT_ID", subject));
		}
		assertNull(state("PARENT_ID", "Root"));
	}

	@Test
	void aSerialGroupsSecondTaskWaitsForTheFirst() throws Exception
	{
		// The serial tasks get SEQ 1 and 2, so the parallel group after them takes 3.
		assertEquals("1", state("SEQ", "A"));
		assertEquals("2", state("SEQ", "B"));
		assertTrue(call("B").start >= call("A").end, "B started before A ended");
		// and the group after it waits for the group
		assertTrue(call("C").start >= call("B").end, "C started before B ended");
		assertTrue(call("A").start >= call("Root").end, "A started before the root task ended");
	}

	@Test
	void aParallelGroupsTasksShareASequenceNumber() throws Exception
	{
		assertEquals("3", state("SEQ", "C"));
		assertEquals("3", state("SEQ", "D"));
		// and run together
		assertTrue(call("D").start < call("C").end && call("C").start < call("D").end, "C and D did not run at the same time");
	}

	@Test
	void retrieveTSERequestGivesTheStoredTreeBack() throws Exception
	{
		Document reply = post("monitorService", envelope(s_passport, null,
			"<tse:retrieveTSERequest xmlns:tse='" + TSE + "'><eventID>" + s_events.get("Root") + "</eventID></tse:retrieveTSERequest>"));
		assertNull(faultString(reply), () -> reply.asXML());
		Element root = (Element) reply.selectSingleNode("//*[local-name()='retrieveTSEResponse']/*[local-name()='task']");
		assertNotNull(root, () -> reply.asXML());
		assertEquals(s_events.get("Root"), root.attributeValue("id"));
		assertEquals("COMPLETED", root.attributeValue("status"));
		assertEquals(Arrays.asList("Root"), texts(root, "*[local-name()='onRun']/*[local-name()='invokeBus']/body/*/*[local-name()='subject']"));

		List<?> groups = root.selectNodes("*[local-name()='childTasks']/*[local-name()='compoundTask']/*[local-name()='taskGroup']");
		assertEquals(2, groups.size());
		Element serial = (Element) groups.get(0);
		Element parallel = (Element) groups.get(1);
		assertEquals("serial", serial.attributeValue("mode"));
		// Retrieved task ids are event ids, not the ids A and B given at creation.
		assertEquals(Arrays.asList(s_events.get("A"), s_events.get("B")), texts(serial, "*[local-name()='task']/@id"));
		assertEquals(Arrays.asList("A", "B"), texts(serial, ".//*[local-name()='subject']"));
		assertEquals("parallel", parallel.attributeValue("mode"));
		assertEquals(Arrays.asList("C", "D"), texts(parallel, ".//*[local-name()='subject']"));
	}

	@Test
	void invokeJavaAndInvokeXtsAreRefused() throws Exception
	{
		// Tasks in the queue before the refused requests, so the count afterwards shows that
		// nothing was stored.
		int tasks = count("select count(*) from NC_TASK_QUEUE");
		for (String invoke : Arrays.asList("<java:invokeJava class='x.Approval' method='run'/>", "<xts:invokeXts src='approval.xts'/>"))
		{
			Document reply = createTSERequest("<tse:task id='refused'><tse:onRun>" + invoke + "</tse:onRun></tse:task>");
			assertNotNull(faultString(reply), () -> reply.asXML());
			// the fault names the task kind refused
			Node message = reply.selectSingleNode("//detail/*[local-name()='TSEFault']/*[local-name()='message']");
			// The text between ':' and the first space is the element's local name, e.g.
			// "invokeJava" from "<java:invokeJava class=...".
			assertTrue(message.getText().contains(invoke.substring(invoke.indexOf(':') + 1, invoke.indexOf(' '))), () -> reply.asXML());
		}
		assertEquals(tasks, count("select count(*) from NC_TASK_QUEUE"));
	}

	@Test
	void anInvokeMsTaskIsStoredAsARunOfTheMonitorService() throws Exception
	{
		Document created = createTSERequest("<tse:task id='run'><tse:onRun><ms:invokeMs><xmlEncodedRPC>&lt;run/&gt;</xmlEncodedRPC></ms:invokeMs></tse:onRun></tse:task>");
		assertNull(faultString(created), () -> created.asXML());
		String id = texts(created, "//*[local-name()='createTSEResponse']/heirachyID").get(0);
		// A tree of one task has that task's event id as its heirachyID.
		assertEquals(Arrays.asList(id), texts(created, "//*[local-name()='createTSEResponse']/eventID"));

		Document reply = post("monitorService", envelope(s_passport, null,
			"<tse:retrieveTSERequest xmlns:tse='" + TSE + "'><eventID>" + id + "</eventID></tse:retrieveTSERequest>"));
		// The retrieved task with that id must still hold an invokeMs under onRun.
		assertNotNull(reply.selectSingleNode("//*[local-name()='retrieveTSEResponse']/*[local-name()='task'][@id='" + id + "']/*[local-name()='onRun']/*[local-name()='invokeMs']"),
			() -> reply.asXML());
	}
}

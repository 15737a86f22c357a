/*
 * Checks the scheduled path end to end with one schedule for the report, due two seconds after it
 * is built. The test adds the schedule under the report in the content manager, then sends the
 * same schedule XML to the event management service with CM as the signer. It then polls the
 * report's histories for up to 30 seconds until the first one has succeeded. Finally it requires
 * exactly one history and browses the broker's JobQueue to show that no message was left on it.
 * Every request uses the passport from start, so start must run first.
 */
package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.REPORT_ID;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.query;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norbevia.pogo.DispatcherRunner;

import java.time.Instant;
import java.util.Enumeration;
import java.util.List;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A due schedule, the whole way: a schedule added with addSchedules comes due, the scheduler the event management
 * service started fires it, MessageManager queues its task (NC_TASK_QUEUE and the JMS queue JobQueue),
 * JmsQueueConsumer takes it, the monitor service runs it on the report server and writes its history.
 */
class MonitorScheduleTest
{
	/**
	 * Admin passport from start, used in every request of the test.
	 */
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		DispatcherRunner.start();
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * Builds a property in the name/value form the schedule body is made of; the value is inserted
	 * as it is, so it must not contain XML markup.
	 */
	private static String prop(String name, String value)
	{
		return "<" + name + "><value>" + value + "</value></" + name + ">";
	}

	@Test
	void aDueScheduleRunsItsTaskAndLeavesAHistory() throws Exception
	{
		// Instant.toString gives an ISO-8601 UTC time, matching timeZoneID UTC; two seconds ahead
		// leaves the schedule not yet due when it is added and due well inside the 30-second wait
		// below. The credential item points at the admin's credential and the parent names the
		// report by search path and store id.
		String schedule = prop("taskID", "i0000000000000000000000000mon001") + prop("type", "once") + prop("version", "1") + prop("active", "true")
			+ prop("startDate", Instant.now().plusSeconds(2).toString()) + prop("timeZoneID", "UTC") + prop("endType", "indefinite")
			+ "<credential><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:credential\">"
			+ prop("searchPath", "CAMID(\"admin\")/credential") + "</item></value></credential>"
			+ "<parent><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:baseClass\">"
			+ prop("searchPath", REPORT) + prop("storeID", REPORT_ID) + "</item></value></parent>";

		// the content manager adds the schedule under the report ...
		Document added = post("contentManagerService", envelope(s_passport, null, "<bus:add><parentPath xsi:type=\"bus:searchPathSingleObject\">"
			+ REPORT.replace("'", "&apos;") + "</parentPath><objects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\">"
			+ "<item xsi:type=\"bus:schedule\">" + schedule + "</item></objects><options xsi:nil=\"true\"/></bus:add>"));
		// A fault here means the content manager refused the schedule, and the test would
		// otherwise only fail later on the timeout.
		assertNull(faultString(added), () -> added.asXML());
		// ... and hands it to the event management service
		Document response = post("eventManagementService", envelope(s_passport, "CM", "<bus:addSchedules><owner xsi:nil=\"true\"/>"
			+ "<schedules xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:schedule[1]\"><item xsi:type=\"bus:schedule\">" + schedule
			+ "</item></schedules><options xsi:nil=\"true\"/></bus:addSchedules>"));
		// The envelope's signer puts CAMProtect CM in the bus header next to the admin passport; a
		// fault means the event management service did not take the schedule.
		assertNull(faultString(response), () -> response.asXML());

		// Stays null until a succeeded history is seen, which is what ends the loop early.
		Element history = null;
		// 30 seconds covers the two-second delay plus queueing, consumption and the run.
		long end = System.currentTimeMillis() + 30000;
		while (history == null && System.currentTimeMillis() < end)
		{
			// Only the first history is examined; if it has any other status the loop keeps
			// polling until the deadline.
			List<Element> histories = query(s_passport, REPORT + "/history");
			if (!histories.isEmpty() && "succeeded".equals(property(histories.get(0), "status")))
			{
				history = histories.get(0);
			}
			// The sleep also runs after a match, adding 200 ms before the loop ends.
			Thread.sleep(200);
		}
		// A fresh query, so a history written after the match is counted too; exactly one is
		// required.
		assertEquals(1, query(s_passport, REPORT + "/history").size());
		// The null check makes a timed-out wait fail as a mismatch against null rather than with a
		// NullPointerException.
		assertEquals("succeeded", history == null ? null : property(history, "status"));
		// JmsQueueConsumer took the message off the queue
		assertEquals(0, jobQueueMessages());
	}

	/**
	 * @return the messages waiting on the queue JobQueue of the dispatcher's embedded broker
	 */
	private static int jobQueueMessages() throws Exception
	{
		// With create=false the vm transport joins the broker already running in this JVM instead
		// of starting an empty one, so the browser sees the dispatcher's queue.
		QueueConnection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createQueueConnection();
		try
		{
			// Started so that the browser can receive messages from the broker.
			connection.start();
			// Non-transacted; the browser only looks at messages, so the acknowledge mode consumes
			// nothing.
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			int messages = 0;
			// A QueueBrowser enumerates messages without removing them; the loop only counts,
			// advancing with nextElement.
			for (Enumeration<?> e = session.createBrowser(session.createQueue("JobQueue")).getEnumeration(); e.hasMoreElements(); e.nextElement())
			{
				messages++;
			}
			return messages;
		}
		finally
		{
			// Closing the connection also closes the session and browser created from it.
			connection.close();
		}
	}
}

package com.norbevia.ems;

import static com.norbevia.ems.ScheduleJobsTest.REPORT;
import static com.norbevia.ems.ScheduleJobsTest.prop;
import static com.norbevia.ems.ScheduleJobsTest.scheduleProperties;
import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.io.File;
import java.time.Instant;
import java.util.Collections;
import java.util.Enumeration;

import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scheduler the event management service starts: a schedule that comes due fires, and its task is queued for
 * the monitor service (an NC_TASK_QUEUE row and a message on the JMS queue JobQueue). The dispatcher runs without
 * the monitor service here, so the task stays queued.
 */
class SchedulerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// Starts with the scheduler configuration and no overrides.
		DispatcherRunner.start(new File("src/test/resources/com/norbevia/ems/dispatcher-scheduler.xml"), Collections.<String, String> emptyMap());
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	@Test
	void aDueScheduleFiresAndItsTaskIsQueued() throws Exception
	{
		String passport = DispatcherRunner.logon("admin", "admin");
		String taskID = "00000000000000000000000000run001";
		// A once schedule due 2 seconds from now, so it fires during the wait below. If the
		// startDate text no longer matches, the date stays in 2030 and the wait times out.
		String schedule = scheduleProperties(taskID, "once", 1, null, "").replace(prop("startDate", "2030-01-07T08:00:00Z"),
			prop("startDate", Instant.now().plusSeconds(2).toString()));

		// the schedule object is in the content manager (under the report), as the content manager adds it ...
		Document added = post("contentManagerService", envelope(passport, null, "<bus:add><parentPath xsi:type=\"bus:searchPathSingleObject\">"
			+ REPORT.replace("'", "&apos;") + "</parentPath><objects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\">"
			+ "<item xsi:type=\"bus:schedule\">" + schedule + "</item></objects><options xsi:nil=\"true\"/></bus:add>"));
		assertNull(faultString(added), () -> added.asXML());
		// ... and hands it to the event management service
		Document response = post("eventManagementService", envelope(passport, "CM", "<bus:addSchedules><owner xsi:nil=\"true\"/>"
			+ "<schedules xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:schedule[1]\"><item xsi:type=\"bus:schedule\">" + schedule
			+ "</item></schedules><options xsi:nil=\"true\"/></bus:addSchedules>"));
		assertNull(faultString(response), () -> response.asXML());

		// Polls every 200 ms for up to 20 s; stops at the first queued row.
		long end = System.currentTimeMillis() + 20000;
		while (count("select count(*) from NC_TASK_QUEUE") == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		// Exactly one: the schedule fired once.
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE"));
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where SERVICE_NAME = 'batchReportService'"));
		// queued under the event's id (the task's id and the run time), by which clients follow it
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where TASK_ID like '" + taskID + "%' and length(TASK_ID) = 45"));
		// At least one, because the browser sees every message still waiting.
		assertTrue(jobQueueMessages() >= 1, "a JobQueue message");
	}

	/**
	 * @return the messages waiting on the queue JobQueue of the dispatcher's embedded broker
	 */
	private static int jobQueueMessages() throws Exception
	{
		// create=false joins the broker already running in the dispatcher's VM instead of starting
		// a new, empty one.
		QueueConnection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createQueueConnection();
		try
		{
			connection.start();
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("JobQueue");
			// A browser reads without consuming, so the messages stay queued.
			QueueBrowser browser = session.createBrowser(queue);
			int messages = 0;
			for (Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement())
			{
				messages++;
			}
			return messages;
		}
		finally
		{
			// Closing the connection also closes its session and browser.
			connection.close();
		}
	}
}

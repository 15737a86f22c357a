package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.conversation;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.inConversation;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.monitor.MonitorRequests.status;
import static com.norbevia.monitor.MonitorRequests.targetRun;
import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.time.OffsetDateTime;
import java.util.Collections;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs in the background. A run with the option "background": the monitor service queues the task and answers at
 * once; JobQueueReceiver hands it to the capacity worker of its service (batchReportService, whose capacity is 1 here),
 * which runs it on the target service and leaves its history. background: the monitor service takes over a
 * conversation a client started with a target service and waits for it in a thread of its own (DelegatedTaskRunner).
 */
class MonitorBackgroundTest
{
	/**
	 * Passport of the admin logon, set once in start and shared by every test of the class.
	 */
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		// the report server runs one request at a time
		DispatcherRunner.start(Collections.singletonMap("capacity.batchReportService", "1"));
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	@Test
	void runWithTheBackgroundOption() throws Exception
	{
		// The monitor service queues a background run and answers at once, so the reply carries
		// only the event id; the run's outcome is read from its history afterwards.
		Document reply = postAndWait(s_passport, run(REPORT, new String[] { param("region", "West") }, background()));
		assertNull(faultString(reply), () -> reply.asXML());
		// The reply is complete although the report still runs.
		assertEquals("conversationComplete", status(reply));
		String eventID = eventID(reply);
		assertNotNull(eventID);

		assertEquals("succeeded", property(finishedHistory(s_passport, eventID), "status"));
	}

	@Test
	void backgroundTakesOverARunningConversation() throws Exception
	{
		// a client runs the report on the report server; the run takes 3 seconds, so the first answer is "working" ...
		Document working = post("batchReportService", envelope(s_passport, null, targetRun(REPORT, param("seconds", "3"), param("region", "North"))));
		assertEquals("working", status(working), () -> working.asXML());
		// The id of the conversation the client began on the report server; the monitor service
		// continues this conversation rather than starting one of its own.
		String conversation = conversation(working);
		assertNotNull(conversation);

		// ... and hands the conversation over to the monitor service
		Document reply = post("monitorService", inConversation(s_passport, conversation, "<bus:background><request xsi:type=\"bus:asynchRequest\">"
			+ "<objectPath xsi:type=\"bus:searchPathSingleObject\">" + REPORT.replace("'", "&apos;") + "</objectPath></request></bus:background>"));
		assertNull(faultString(reply), () -> reply.asXML());
		assertEquals("conversationComplete", status(reply));
		String eventID = eventID(reply);
		// Exactly one queue row under the event id: the taken-over conversation is tracked as a
		// queued task.
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + eventID + "'"));

		assertEquals("succeeded", property(finishedHistory(s_passport, eventID), "status"));
	}

	@Test
	void capacityOneRunsTwoQueuedTasksOneAfterTheOther() throws Exception
	{
		// Each run lasts 2 seconds; with a capacity of 1 the second waits in the queue until the
		// first has ended.
		String first = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("seconds", "2") }, background())));
		String second = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("seconds", "2") }, background())));

		Element firstHistory = finishedHistory(s_passport, first);
		Element secondHistory = finishedHistory(s_passport, second);
		assertEquals("succeeded", property(firstHistory, "status"));
		assertEquals("succeeded", property(secondHistory, "status"));
		OffsetDateTime firstEnd = OffsetDateTime.parse(property(firstHistory, "actualCompletionTime"));
		OffsetDateTime secondStart = OffsetDateTime.parse(property(secondHistory, "actualExecutionTime"));
		// Equal times pass, since the second may start in the same instant the first ends.
		// OffsetDateTime.parse throws if either time is missing or has no offset.
		assertTrue(!secondStart.isBefore(firstEnd), () -> "the second started at " + secondStart + ", the first ended at " + firstEnd);
	}
}

/*
 * Each test starts a report run through the monitor service, stops it with cancel or cancelEvent,
 * and then reads the finished history to check the outcome. The dispatcher starts once for the
 * class with its settings, and all tests share the admin passport from that logon.
 * runInTheBackground returns the event id of a background run. The tests wait with awaitState for
 * state 12 before cancelling by that id, and cancelEvent wraps the id in a request body.
 */
package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.awaitState;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.conversation;
import static com.norbevia.monitor.MonitorRequests.details;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.finishedStatuses;
import static com.norbevia.monitor.MonitorRequests.inConversation;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * cancel (the run of a conversation) and cancelEvent (by the 45-character event id, or "LOCAL:" and the event id of a
 * task a capacity worker runs). The monitor answers a run after a second ("working"), and the report server runs
 * one request at a time.
 */
class MonitorCancelTest
{
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("primary.wait.ms", "1");
		settings.put("capacity.batchReportService", "1");
		DispatcherRunner.start(settings);
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * @return the event id of a background run of the report
	 */
	private static String runInTheBackground(String... params) throws Exception
	{
		// postAndWait is used rather than post, and a background reply must carry an event id; if
		// it has none, the assertion prints the whole reply.
		Document reply = postAndWait(s_passport, run(REPORT, params, background()));
		assertNotNull(eventID(reply), () -> reply.asXML());
		return eventID(reply);
	}

	private static String cancelEvent(String eventID)
	{
		// The id goes into the XML unescaped, so it must not hold characters such as < or &.
		return "<bus:cancelEvent><eventID xsi:type=\"xsd:string\">" + eventID + "</eventID></bus:cancelEvent>";
	}

	@Test
	void cancelARunningConversation() throws Exception
	{
		// Without the background option and with a 10-second run, the monitor's first answer is
		// working, which carries the conversation and event id the cancel needs.
		Document working = post("monitorService", envelope(s_passport, null, run(REPORT, new String[] { param("seconds", "10") })));
		assertEquals("working", status(working), () -> working.asXML());
		String eventID = eventID(working);
		assertNotNull(eventID);

		// cancel names no event: it acts on the conversation of the working reply, so it must be
		// sent inside that conversation.
		Document cancelled = post("monitorService", inConversation(s_passport, conversation(working), "<bus:cancel><conversation xsi:type=\"bus:asynchRequest\"/></bus:cancel>"));
		assertNull(faultString(cancelled), () -> cancelled.asXML());

		List<String> statuses = finishedStatuses(s_passport, eventID);
		// Every finished status must be terminated; a single succeeded one would mean the cancel
		// arrived after the run ended.
		assertTrue(statuses.stream().allMatch("terminated"::equals), statuses::toString);
		List<String> details = details(s_passport, eventID);
		// At least one history detail must mention admin, the user of this passport.
		assertTrue(details.stream().anyMatch(d -> d.contains("admin")), details::toString);
	}

	@Test
	void cancelEventByItsEventID() throws Exception
	{
		String eventID = runInTheBackground(param("seconds", "10"));
		awaitState(eventID, 12);

		Document cancelled = post("monitorService", envelope(s_passport, null, cancelEvent(eventID)));
		assertNull(faultString(cancelled), () -> cancelled.asXML());

		List<String> statuses = finishedStatuses(s_passport, eventID);
		assertTrue(statuses.stream().allMatch("terminated"::equals), statuses::toString);
	}

	@Test
	void cancelEventOfAnIdThatIsNoEventIDIsRefused() throws Exception
	{
		// An id that is not a monitor event id must come back as a SOAP fault rather than as a
		// plain reply.
		Document refused = post("monitorService", envelope(s_passport, null, cancelEvent("i0e0000000000000000000000000000e1")));
		assertNotNull(faultString(refused), () -> refused.asXML());
	}

	@Test
	void cancelALocalEvent() throws Exception
	{
		String eventID = runInTheBackground(param("seconds", "10"));
		awaitState(eventID, 12);

		// The same kind of task as in cancelEventByItsEventID, named this time by the LOCAL:
		// prefix plus its event id; the history is still read under the bare event id.
		Document cancelled = post("monitorService", envelope(s_passport, null, cancelEvent("LOCAL:" + eventID)));
		assertNull(faultString(cancelled), () -> cancelled.asXML());

		List<String> statuses = finishedStatuses(s_passport, eventID);
		assertTrue(statuses.stream().allMatch("terminated"::equals), statuses::toString);
	}

	@Test
	void aCancelledTaskIsNotRun() throws Exception
	{
		// the first task keeps the report server busy, the second waits in the queue
		String first = runInTheBackground(param("seconds", "3"));
		// With a capacity of 1 and a 3-second first run, this second task is still queued when it
		// is cancelled.
		String second = runInTheBackground(param("region", "East"));
		awaitState(first, 12);

		Document cancelled = post("monitorService", envelope(s_passport, null, cancelEvent(second)));
		assertNull(faultString(cancelled), () -> cancelled.asXML());

		assertEquals("succeeded", property(finishedHistory(s_passport, first), "status"));
		Thread.sleep(1000);
		Element history = finishedHistory(s_passport, second);
		// A task cancelled while queued ends purged rather than terminated, and it has no actual
		// execution time because it never ran.
		assertEquals("purged", property(history, "status"));
		assertNull(property(history, "actualExecutionTime"));
	}
}

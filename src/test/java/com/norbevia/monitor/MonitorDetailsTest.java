/*
 * Each test starts a background report run, waits for its event to reach state 12, then posts add
 * or notify requests for that event in new conversations and reads the finished history. stepIDs
 * pulls the step ids out of an add reply, and notify needs one of them together with the event id,
 * so an add with a dependent step must come first. The dispatcher starts with default settings,
 * and all tests share the admin passport.
 */
package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.add;
import static com.norbevia.monitor.MonitorRequests.awaitState;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.details;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * add (history details of a running task, as its target service sends them) and notify (the status of a dependent
 * step the task waits for).
 */
class MonitorDetailsTest
{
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
	 * Builds the notify body; the step id is sent as xsd:int text and, like the event id and the
	 * status, is not escaped.
	 */
	private static String notify(String eventID, String stepID, String status)
	{
		return "<bus:notify><id xsi:type=\"bus:monitorServiceEventID\"><eventID xsi:type=\"xsd:string\">" + eventID + "</eventID>"
			+ "<stepID xsi:type=\"xsd:int\">" + stepID + "</stepID></id><status xsi:type=\"xsd:string\">" + status + "</status></bus:notify>";
	}

	/**
	 * @return the step ids of an add reply
	 */
	private static List<String> stepIDs(Document reply)
	{
		List<String> ids = new ArrayList<String>();
		// Only step ids under result/details are collected, in document order; a reply with no
		// such nodes gives an empty list.
		for (Object node : reply.selectNodes("//result/details/*/eventID/stepID"))
		{
			ids.add(((org.dom4j.Node) node).getText());
		}
		return ids;
	}

	private static String runningTask(int seconds) throws Exception
	{
		// The seconds parameter sets how long the run lasts, so the value passed decides whether a
		// later add or notify still finds the task running.
		String eventID = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("seconds", "" + seconds) }, background())));
		awaitState(eventID, 12);
		return eventID;
	}

	@Test
	void addDetailsToARunningTask() throws Exception
	{
		String eventID = runningTask(2);

		// With false, add records a detail only, and that text must later appear among the history
		// details.
		Document added = post("monitorService", envelope(s_passport, null, add(eventID, "42 pages printed", false)));
		assertNull(faultString(added), () -> added.asXML());
		assertEquals("conversationComplete", MonitorRequests.status(added));

		assertEquals("succeeded", property(finishedHistory(s_passport, eventID), "status"));
		List<String> details = details(s_passport, eventID);
		assertTrue(details.contains("42 pages printed"), details::toString);
	}

	@Test
	void addADependentStepAndNotifyIt() throws Exception
	{
		String eventID = runningTask(1);

		// With true, add also creates one dependent step, and the reply returns its id for the
		// notify below.
		Document added = post("monitorService", envelope(s_passport, null, add(eventID, "waiting for approval", true)));
		assertNull(faultString(added), () -> added.asXML());
		List<String> steps = stepIDs(added);
		assertEquals(1, steps.size(), () -> added.asXML());

		// the run ends, the task waits for its dependent step
		awaitState(eventID, 14);

		// the step is done: the task goes on and finishes
		Document notified = post("monitorService", envelope(s_passport, null, notify(eventID, steps.get(0), "succeeded")));
		assertNull(faultString(notified), () -> notified.asXML());
		assertEquals("succeeded", property(finishedHistory(s_passport, eventID), "status"));
	}

	@Test
	void notifyTerminatedCancelsTheTask() throws Exception
	{
		// A 10-second run is still going when the step is notified, so the terminated status, not
		// the end of the run, is what finishes the task.
		String eventID = runningTask(10);
		List<String> steps = stepIDs(post("monitorService", envelope(s_passport, null, add(eventID, "waiting for approval", true))));

		Document notified = post("monitorService", envelope(s_passport, null, notify(eventID, steps.get(0), "terminated")));
		assertNull(faultString(notified), () -> notified.asXML());
		// finishedStatuses waits for the finished history, and every status in it must be
		// terminated.
		List<String> statuses = MonitorRequests.finishedStatuses(s_passport, eventID);
		assertTrue(statuses.stream().allMatch("terminated"::equals), statuses::toString);
	}
}

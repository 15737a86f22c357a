/*
 * Drives the monitor service's run operation from a client's side against a dispatcher started
 * once for the class. Each test posts a run of the report and follows the reply through
 * postAndWait until it stops saying working. It then looks up the history the content manager
 * holds for the reply's event id. One test takes the successful path; the other passes the
 * parameter that makes the target fail and looks for the failure in the history's details. Both
 * tests use the passport set in start, so start must run before them and stop after.
 */
package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.details;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.monitor.MonitorRequests.status;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * run in the foreground: the monitor service runs the report on its target service (batchReportService) while the
 * client waits, answers with the target's result and writes the run's history to the content manager.
 */
class MonitorRunTest
{
	/**
	 * Passport of the admin logon, set once in start and sent in the bus header of every request
	 * of both tests.
	 */
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		// Must come before logon, since logon posts to the URL of the dispatcher started here.
		DispatcherRunner.start();
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	@Test
	void runInTheForeground() throws Exception
	{
		// The target echoes the region parameter into the name of its output object, which the
		// second assertion reads; postAndWait sends wait requests in the reply's conversation for
		// up to a minute, so a reply still working after that fails the status check.
		Document reply = postAndWait(s_passport, run(REPORT, new String[] { param("region", "East") }));
		// The supplier builds the XML only when the assertion fails.
		assertNull(faultString(reply), () -> reply.asXML());

		assertEquals("complete", status(reply));
		assertEquals("batchReportService ran " + REPORT + " with region=East",
			text(reply, "//result/details/*[contains(@*[local-name()='type'], 'asynchDetailReportOutput')]/outputObjects/*/defaultName/value"));
		// The event id is read from the reply's asynchDetailEventID detail and is the key the
		// history is looked up by.
		String eventID = eventID(reply);
		assertNotNull(eventID);

		// The history may be written after the reply, so finishedHistory polls every 200 ms for up
		// to 20 seconds until exactly one history of the event has a final status.
		Element history = finishedHistory(s_passport, eventID);
		assertEquals("succeeded", property(history, "status"));
		// The history is stored under the report, so its search path is the report's path plus
		// /history.
		assertEquals(REPORT + "/history", property(history, "searchPath"));
		assertNotNull(property(history, "requestedExecutionTime"));
		assertNotNull(property(history, "actualExecutionTime"));
		assertNotNull(property(history, "actualCompletionTime"));
		// The XPath starts with //, so it searches the whole query response this history element
		// belongs to, and the first user search path found is compared.
		assertEquals("CAMID(\"admin\")", text(history.getDocument(), "//user/value/*/searchPath/value"));
	}

	@Test
	void aRunWhoseTargetServiceFailsGetsAFailedHistory() throws Exception
	{
		// The parameter fail makes the target fail with its value as the message; the run's reply
		// itself still has no SOAP fault, as the next line checks.
		Document reply = postAndWait(s_passport, run(REPORT, new String[] { param("fail", "out of paper") }));
		assertNull(faultString(reply), () -> reply.asXML());
		String eventID = eventID(reply);

		// failed counts as a final status, so the wait ends as soon as the failure is recorded.
		assertEquals("failed", property(finishedHistory(s_passport, eventID), "status"));
		List<String> details = details(s_passport, eventID);
		// details collects the detail value of every child of the history, and the target's
		// message only has to be contained in one of them.
		assertTrue(details.stream().anyMatch(d -> d.contains("batchReportService could not run " + REPORT + ": out of paper")), details::toString);
	}
}

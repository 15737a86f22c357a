/*
 * Exercises the ReportNet port through the running dispatcher. Helpers build ReportNet operations
 * and bus schedule XML by string concatenation. reportNet posts them over HttpURLConnection with
 * an empty SOAPAction and parses the reply into a dom4j Document. Schedules are first stored
 * through the content manager and then handed to the port signed as "CM". Results are checked in
 * the database through DispatcherRunner.connection(), or in the content manager's run history. The
 * dispatcher, its URL and the admin passport are set up once in start() and shared by every test.
 * Each test uses its own task ID, so the rows it checks are its own.
 */
package com.norbevia.sds.api;

import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Instant;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The legacy ReportNet port (reportNetService, SDSReportNetBindingImpl) as a ReportNet client uses it: the operation in
 * the ReportNet namespace, posted to the dispatcher without a service in the SOAPAction, with the caller's bus header
 * (admin's passport; signed "CM" where the port wants the content manager). The port forwards each call over the bus
 * to eventManagementService or monitorService.
 */
class ReportNetPortTest
{
	/**
	 * Namespace that reportNet binds to the "rn" prefix of each operation.
	 */
	static final String RN = "http://developer.norbevia.com/schemas/reportnet/1/";
	static final String REPORT = "/content/folder[@name='Samples']/report[@name='Revenue']";
	static final String NO_PARAMETERS = "<parameters xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:parameterValue[0]\"/>"
		+ "<options xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:runOption[0]\"/>";

	/**
	 * JAN_7 is when the daily schedules start. JAN_8 is their next event, one day later at the
	 * same time.
	 */
	static final String JAN_7 = "2030-01-07T08:00:00Z";
	static final String JAN_8 = "2030-01-08T08:00:00Z";
	/**
	 * Extra schedule properties for a recurrence of every one day.
	 */
	static final String DAILY = "<dailyPeriod><value>day</value></dailyPeriod><everyNPeriods><value>1</value></everyNPeriods>";

	private static URL s_url;
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		// Kept so reportNet can open raw HTTP connections to the dispatcher.
		s_url = DispatcherRunner.start().getURL();
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * Posts the ReportNet operation (e.g. "&lt;rn:trigger&gt;...") as admin, SOAPAction "".
	 *
	 * @param signer the trusted component that signs the request, null for none
	 */
	static Document reportNet(String signer, String operation) throws Exception
	{
		// The default end is the very text that gets replaced, so the bus header is sent
		// unchanged.
		return reportNet(signer, operation, "</bus:biBusHeader>");
	}

	static Document reportNet(String signer, String operation, String headerEnd) throws Exception
	{
		// Adds the xmlns:rn declaration to the first element only. For example "<rn:trigger>..."
		// becomes "<rn:trigger xmlns:rn=\"" + RN + "\">...". Text that does not start with "<rn:"
		// is left as it is.
		String body = operation.replaceFirst("^<rn:(\\w+)", "<rn:$1 xmlns:rn=\"" + RN + "\"");
		HttpURLConnection connection = (HttpURLConnection) s_url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The header value is a quoted empty string, so the request names no service through
		// SOAPAction.
		connection.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = connection.getOutputStream();
		// Replacing the header's closing tag with headerEnd lets a caller insert elements at the
		// end of the bus header, as createEvent does with its tracking element.
		out.write(DispatcherRunner.envelope(s_passport, signer, body).replace("</bus:biBusHeader>", headerEnd).getBytes(StandardCharsets.UTF_8));
		out.close();
		// For status 400 and above, HttpURLConnection.getInputStream throws, so a SOAP fault's
		// body is read from the error stream instead.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		try
		{
			// The whole body is read as UTF-8 and parsed. A reply that is not XML makes parseText
			// throw, which fails the test.
			return DocumentHelper.parseText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		finally
		{
			in.close();
		}
	}

	static String strings(String element, String... items)
	{
		// The declared array size is the item count. For example, strings("eventIds", "x")
		// declares xsd:string[1] with one item, and no items give xsd:string[0] with an empty
		// array.
		String array = "<" + element + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[" + items.length + "]\">";
		for (String item : items)
		{
			// Items are inserted as given, so they must already be valid XML text.
			array += "<item>" + item + "</item>";
		}
		return array + "</" + element + ">";
	}

	static Document ok(Document response)
	{
		// Fails the test on any SOAP fault, and otherwise returns the response so a call can be
		// wrapped and used in one expression.
		assertNull(faultString(response), () -> response.asXML());
		return response;
	}

	static String prop(String name, String value)
	{
		// For example, prop("type", "daily") gives "<type><value>daily</value></type>".
		return "<" + name + "><value>" + value + "</value></" + name + ">";
	}

	/**
	 * @return the properties of a schedule of the Revenue report, run as admin
	 */
	static String schedule(String taskID, int version, String type, String startDate, String more)
	{
		// An active schedule in UTC with no end date. The caller's extra properties come before
		// the admin credential and the parent, which is the Revenue report with its storeID.
		return prop("taskID", taskID) + prop("type", type) + prop("version", "" + version) + prop("active", "true")
			+ prop("startDate", startDate) + prop("timeZoneID", "UTC") + prop("endType", "indefinite") + more
			+ "<credential><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:credential\">"
			+ prop("searchPath", "CAMID(\"admin\")/credential") + "</item></value></credential>"
			+ "<parent><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:baseClass\">"
			+ prop("searchPath", REPORT) + prop("storeID", "i0e0000000000000000000000000000e1") + "</item></value></parent>";
	}

	static String schedules(String element, String schedule)
	{
		// Wraps one schedule as a one-item bus:schedule array. addSchedule names the element
		// "objects" and updateSchedule names it "schedule".
		return "<" + element + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:schedule[1]\"><item xsi:type=\"bus:schedule\">"
			+ schedule + "</item></" + element + ">";
	}

	/**
	 * Adds the schedule as the content manager does: stores it (under the report) and hands it to the port.
	 */
	static Document addSchedule(String schedule) throws Exception
	{
		// Stores the schedule under the report through an ordinary bus add with no signer. ok()
		// stops the test on a fault, so the port is only called for a schedule that was stored.
		ok(DispatcherRunner.post("contentManagerService", DispatcherRunner.envelope(s_passport, null,
			"<bus:add><parentPath xsi:type=\"bus:searchPathSingleObject\">" + REPORT.replace("'", "&apos;") + "</parentPath>"
				+ "<objects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:schedule\">" + schedule
				+ "</item></objects><options xsi:nil=\"true\"/></bus:add>")));
		// Then hands the same schedule to the port signed as "CM". The port's reply is returned
		// unchecked, for the caller to check.
		return reportNet("CM", "<rn:addSchedule><searchPath>" + REPORT + "</searchPath>" + schedules("objects", schedule)
			+ "<options xsi:nil=\"true\"/></rn:addSchedule>");
	}

	static String trigger(String taskID, int version, String triggerName)
	{
		// A trigger schedule with a start time in the past. The trigger name is its only extra
		// property.
		return schedule(taskID, version, "trigger", "2020-01-01T00:00:00Z", prop("triggerName", triggerName));
	}

	/**
	 * @return the id of the event of the schedule's task at the time
	 */
	static String eventID(String taskID, String time)
	{
		// The task ID followed by the event's epoch milliseconds as 13 zero-padded lowercase hex
		// digits. For example, 1000 ms gives the suffix "00000000003e8". Larger values are not
		// cut, so the suffix would grow past 13 digits.
		return taskID + String.format("%013x", Long.valueOf(Instant.parse(time).toEpochMilli()));
	}

	static String triggerOf(String taskID) throws Exception
	{
		Connection connection = DispatcherRunner.connection();
		try
		{
			// Goes from the news-item ID through the task and its task schedule to the schedule's
			// trigger. The task ID is put straight into the SQL text.
			ResultSet rs = connection.createStatement().executeQuery("select s.TRIGGER_ID from NC_SCHEDULE s, R_TASKSCHEDULE_SCHEDULE r,"
				+ " NC_TASKSCHEDULE ts, R_NEWSITEMS_NCOBJECTS n where s.PK_SCHEDULE_ID = r.FK_SCHEDULE_ID"
				+ " and r.FK_TASKSCHEDULE_ID = ts.PK_TASKSCHEDULE_ID and ts.FK_TASK_ID = n.FK_NCID and n.NID = '" + taskID + "'");
			// Returns the first row's trigger, or null if the task has no schedule row.
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			connection.close();
		}
	}

	/**
	 * @return the status code the schedule's event at the time has of its own (NC_SCHEDULED_EVENT_OVERRIDE.EVENT_STATUS:
	 *         6 cancelled, 7 suspended), null if it runs as its schedule says
	 */
	static String status(String taskID, String time) throws Exception
	{
		Connection connection = DispatcherRunner.connection();
		try
		{
			ResultSet rs = connection.createStatement().executeQuery("select o.EVENT_STATUS from NC_SCHEDULED_EVENT_OVERRIDE o,"
				+ " NC_TASKSCHEDULE ts, R_NEWSITEMS_NCOBJECTS n where o.FK_TASKSCHEDULE_ID = ts.PK_TASKSCHEDULE_ID"
				+ " and ts.FK_TASK_ID = n.FK_NCID and n.NID = '" + taskID + "' and o.EVENT_DATE = " + Instant.parse(time).toEpochMilli());
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			connection.close();
		}
	}

	@Test
	void addUpdateAndDeleteSchedule() throws Exception
	{
		// The IDs rn0001 to rn0004 keep the shared database rows of each test apart.
		String id = "i0000000000000000000000000rn0001";
		Document added = ok(addSchedule(trigger(id, 1, "rnLoad")));
		// The addSchedule reply's result is the task ID itself.
		assertEquals(id, text(added, "//*[local-name()='addScheduleResponse']/result/*"));
		assertEquals("rnLoad", triggerOf(id));

		// Version 2 with a new trigger name. The stored trigger must change with it.
		ok(reportNet("CM", "<rn:updateSchedule>" + schedules("schedule", trigger(id, 2, "rnReload")) + "</rn:updateSchedule>"));
		assertEquals("rnReload", triggerOf(id));

		ok(reportNet("CM", "<rn:deleteSchedule>" + strings("scheduleIds", id) + "</rn:deleteSchedule>"));
		// After deleting, no news-item row with the ID is left.
		assertEquals(0, count("select count(*) from R_NEWSITEMS_NCOBJECTS where NID = '" + id + "'"));
	}

	@Test
	void trigger() throws Exception
	{
		ok(addSchedule(trigger("i0000000000000000000000000rn0002", 1, "rnNightly")));

		// Sent with no signer. The test expects result 1 after exactly one schedule with this
		// trigger name was added.
		Document response = ok(reportNet(null, "<rn:trigger><eventName>rnNightly</eventName></rn:trigger>"));
		assertEquals("1", text(response, "//*[local-name()='triggerResponse']/result"));
	}

	@Test
	void holdReleaseScheduleAndCancelEvent() throws Exception
	{
		// a daily schedule: its events at 08:00 UTC from 7 January 2030
		String task = "i0000000000000000000000000rn0003";
		ok(addSchedule(schedule(task, 1, "daily", JAN_7, DAILY)));
		String jan8 = eventID(task, JAN_8);

		// Holding the event gives it override status 7. Releasing it removes the override, so
		// status() returns null.
		ok(reportNet(null, "<rn:holdEvent><eventId>" + jan8 + "</eventId></rn:holdEvent>"));
		assertEquals("7", status(task, JAN_8));
		ok(reportNet(null, "<rn:releaseEvent>" + strings("eventIds", jan8) + "</rn:releaseEvent>"));
		assertNull(status(task, JAN_8), "runs as its schedule says");

		// Cancelling gives status 6. scheduleEvent removes the override again.
		ok(reportNet(null, "<rn:cancelEvent><id>" + jan8 + "</id></rn:cancelEvent>"));
		assertEquals("6", status(task, JAN_8));
		ok(reportNet(null, "<rn:scheduleEvent>" + strings("eventIds", jan8) + "</rn:scheduleEvent>"));
		assertNull(status(task, JAN_8), "runs as its schedule says");
	}

	@Test
	void updateEventStatus() throws Exception
	{
		String task = "i0000000000000000000000000rn0004";
		ok(addSchedule(schedule(task, 1, "daily", JAN_7, DAILY)));
		String jan8 = eventID(task, JAN_8);

		// The "suspended" and "cancelled" states end in the same codes as holdEvent and
		// cancelEvent.
		ok(reportNet(null, "<rn:updateEventStatus><eventId>" + jan8 + "</eventId><state>suspended</state></rn:updateEventStatus>"));
		assertEquals("7", status(task, JAN_8));
		ok(reportNet(null, "<rn:updateEventStatus><eventId>" + jan8 + "</eventId><state>cancelled</state></rn:updateEventStatus>"));
		assertEquals("6", status(task, JAN_8));

		// Not checked with ok(), because this call is expected to fault with the exact text below.
		Document response = reportNet(null, "<rn:updateEventStatus><eventId>" + jan8 + "</eventId><state>executing</state></rn:updateEventStatus>");
		assertEquals("UpdateEventStatus - status not supported [executing]", faultString(response), () -> response.asXML());
	}

	@Test
	void createEvent() throws Exception
	{
		// a trusted caller in a conversation: the port asks the monitor service to background it, with a request that
		// names neither an object nor a specification (as the port builds it), which the monitor service refuses
		String conversation = "<tracking><conversationContext xsi:type=\"bus:conversationContext\"><id>rn-conversation-1</id>"
			+ "</conversationContext></tracking></bus:biBusHeader>";
		// Signed as "JSM", and headerEnd places the tracking element inside the bus header.
		Document response = reportNet("JSM", "<rn:createEvent><query>x</query></rn:createEvent>", conversation);
		String fault = faultString(response);
		assertNotNull(fault, () -> response.asXML());
		assertTrue(fault.endsWith("Unable to run the request in the background."), fault);
	}

	@Test
	void submitSubmitAtAndExecuteAt() throws Exception
	{
		// submit: the monitor service runs the report in the background
		Document submitted = ok(reportNet(null, "<rn:submit><obj>" + REPORT + "</obj>" + NO_PARAMETERS + "</rn:submit>"));
		// The submit result is used as the run's event ID, and the run must finish as succeeded.
		assertEquals("succeeded", finishedHistoryStatus(text(submitted, "//result")));

		// submitAt, executeAt: the event management service runs it later
		ok(reportNet(null, "<rn:submitAt><calendar xsi:type=\"xsd:dateTime\">2031-01-01T00:00:00Z</calendar><obj>" + REPORT + "</obj>"
			+ NO_PARAMETERS + "</rn:submitAt>"));
		ok(reportNet(null, "<rn:executeAt><calendar xsi:type=\"xsd:dateTime\">2031-01-02T00:00:00Z</calendar><spec>" + REPORT + "</spec>"
			+ NO_PARAMETERS + "</rn:executeAt>"));
		// Each of the two deferred calls leaves one queue row at its own run time, in epoch
		// milliseconds.
		assertEquals(1, count("select count(*) from NC_SCHEDULE_QUEUE where RUN_DATE = " + Instant.parse("2031-01-01T00:00:00Z").toEpochMilli()));
		assertEquals(1, count("select count(*) from NC_SCHEDULE_QUEUE where RUN_DATE = " + Instant.parse("2031-01-02T00:00:00Z").toEpochMilli()));
	}

	/**
	 * Waits (up to 20 seconds) for the run's history in the content manager to have a final status.
	 */
	static String finishedHistoryStatus(String eventID) throws Exception
	{
		// The deadline is 20 seconds from now.
		long end = System.currentTimeMillis() + 20000;
		String status = null;
		// String.valueOf turns a null status into "null", which is not in the list. So the loop
		// queries at least once and runs until a listed status or the deadline.
		while (!"succeeded failed cancelled".contains(String.valueOf(status)) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			// Searches history objects by their eventID attribute. The ID is quoted with &apos;
			// because the search sits in XML text.
			status = text(DispatcherRunner.post("contentManagerService", DispatcherRunner.envelope(s_passport, null,
				"<bus:query><search xsi:type=\"bus:searchPathMultipleObject\">//history[@eventID=&apos;" + eventID + "&apos;]</search>"
					+ "<properties xsi:nil=\"true\"/><sortBy xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:query>")),
				"//*[local-name()='queryResponse']/result/*/status/value");
		}
		// On timeout, this returns the last status read, which may be null or not final, and the
		// caller's assertion then fails.
		return status;
	}

	@Test
	void unsupportedOperationIsAFault() throws Exception
	{
		Document response = reportNet(null, "<rn:listArchives/>");
		assertEquals("The operation listArchives is not supported.", faultString(response), () -> response.asXML());
		// The unsupported operation is reported as the caller's error, not the server's.
		assertTrue(text(response, "//faultcode").endsWith("Client"), () -> response.asXML());
	}
}

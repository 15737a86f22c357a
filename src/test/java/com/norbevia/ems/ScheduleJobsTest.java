/*
 * Drives the event management service's schedule operations through an embedded dispatcher, then
 * checks the rows they leave in the task and schedule tables. The static helpers build the SOAP
 * body text. prop wraps one escaped value, scheduleProperties and week assemble a schedule's
 * properties, schedule and schedules wrap them as array items, and addSchedules posts them with
 * the passport that start obtains once. rows and scheduleColumn follow a task id through
 * R_NEWSITEMS_NCOBJECTS to its NC_TASK, NC_TASKSCHEDULE, NC_SCHEDULE and queue rows. Each test
 * uses its own task ids, and synchronizeSchedules has a higher order so that it runs after all the
 * Order(0) tests.
 */
package com.norbevia.ems;

import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The schedule jobs of the event management service, posted to the dispatcher as the content manager posts them
 * (signed "CM", with the passport of admin): add, update, delete, validate and synchronize schedules.
 * synchronizeSchedules runs last: it deletes the schedules the content manager does not list.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScheduleJobsTest
{
	/**
	 * Search path of the report that every schedule is parented to; scheduleProperties pairs it
	 * with REPORT_ID in the parent element, and SchedulerTest reuses it as the parent path when it
	 * adds a schedule to the content manager.
	 */
	static final String REPORT = "/content/folder[@name='Samples']/report[@name='Revenue']";
	static final String REPORT_ID = "i0e0000000000000000000000000000e1";

	/**
	 * Set by the admin logon in start and reused by every signed request in this class, so start
	 * must run before any helper that posts.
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
	 * @return a schedule of the Revenue report, run as admin (its credential), starting in 2030 (UTC)
	 */
	static String schedule(String taskID, String type, int version, String end, String more)
	{
		// Wraps the properties as one bus:schedule array item, the form that both schedules and
		// the update request take.
		return "<item xsi:type=\"bus:schedule\">" + scheduleProperties(taskID, type, version, end, more) + "</item>";
	}

	/**
	 * Every schedule gets the same active flag, start date, UTC zone, admin credential and report
	 * parent; only type, version, end and the raw XML in more vary. A null end gives endType
	 * indefinite, and any other end gives onDate plus that endDate. The validate tests use this to
	 * put the end after or before the fixed start. more is appended unescaped, so it must already
	 * be well-formed, as prop and week produce.
	 */
	static String scheduleProperties(String taskID, String type, int version, String end, String more)
	{
		return prop("taskID", taskID) + prop("type", type) + prop("version", "" + version)
			+ prop("active", "true") + prop("startDate", "2030-01-07T08:00:00Z") + prop("timeZoneID", "UTC")
			+ (end == null ? prop("endType", "indefinite") : prop("endType", "onDate") + prop("endDate", end))
			+ "<credential><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:credential\">"
			+ prop("searchPath", "CAMID(\"admin\")/credential") + "</item></value></credential>"
			+ "<parent><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:baseClass\">"
			+ prop("searchPath", REPORT) + "<storeID><value>" + REPORT_ID + "</value></storeID></item></value></parent>"
			+ more;
	}

	/**
	 * @return the seven weekday flags of a weekly schedule (the content manager always sends all of them)
	 */
	static String week(String... days)
	{
		String flags = "";
		for (String day : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" })
		{
			// Each flag is true only when that exact day name was passed: week("Monday", "Friday")
			// gives true for weeklyMonday and weeklyFriday and false for the other five. Matching
			// is case-sensitive, so "monday" would leave all seven false.
			flags += prop("weekly" + day, "" + java.util.Arrays.asList(days).contains(day));
		}
		return flags;
	}

	static String prop(String name, String value)
	{
		// & is escaped before <, so "a<b" becomes "a&lt;b" and the ampersand that escape adds is
		// not escaped again; quotes and > are left as they are.
		return "<" + name + "><value>" + value.replace("&", "&amp;").replace("<", "&lt;") + "</value></" + name + ">";
	}

	static String schedules(String... items)
	{
		// The declared array length is the item count, so schedules(a, b) declares
		// bus:schedule[2], and no items declare length 0.
		return "<schedules xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:schedule[" + items.length + "]\">" + String.join("", items)
			+ "</schedules>";
	}

	static Document addSchedules(String... items) throws Exception
	{
		// Posts as the content manager (signer CM) with the admin passport, with owner and options
		// sent as explicit nils. The response is returned unchecked, so callers assert on
		// faultString themselves.
		return post("eventManagementService", envelope(s_passport, "CM",
			"<bus:addSchedules><owner xsi:nil=\"true\"/>" + schedules(items) + "<options xsi:nil=\"true\"/></bus:addSchedules>"));
	}

	static List<String> results(Document response)
	{
		List<String> results = new ArrayList<String>();
		// local-name() matches the Body whatever its namespace prefix. The text of each child of
		// result is taken in document order, and addSchedulesOfEachKind relies on that order
		// following the order of the submitted schedules.
		for (Object node : response.selectNodes("//*[local-name()='Body']/*/result/*"))
		{
			results.add(((Node) node).getText());
		}
		return results;
	}

	/**
	 * @return the rows of the table that belong to the schedule of the task id (by the task's NC id)
	 */
	static int rows(String table, String taskID) throws Exception
	{
		// Every count goes through this subquery, which maps the task id to its NC id; for an id
		// with no mapping it is empty and every count is 0.
		String task = "(select FK_NCID from R_NEWSITEMS_NCOBJECTS where NID = '" + taskID + "')";
		String taskSchedule = "(select PK_TASKSCHEDULE_ID from NC_TASKSCHEDULE where FK_TASK_ID in " + task + ")";
		// Any name other than the three listed falls to the queue count; the tests pass "queue".
		switch (table)
		{
		case "NC_TASK":
			return count("select count(*) from NC_TASK where PK_TASK_ID in " + task);
		case "NC_TASKSCHEDULE":
			return count("select count(*) from NC_TASKSCHEDULE where FK_TASK_ID in " + task);
		case "NC_SCHEDULE":
			return count("select count(*) from NC_SCHEDULE where PK_SCHEDULE_ID in (select FK_SCHEDULE_ID from R_TASKSCHEDULE_SCHEDULE"
				+ " where FK_TASKSCHEDULE_ID in " + taskSchedule + ")");
		default: // the scheduler queue
			return count("select count(*) from NC_SCHEDULE_QUEUE where SCHEDULE_ID in " + taskSchedule);
		}
	}

	static String scheduleColumn(String column, String taskID) throws Exception
	{
		java.sql.Connection connection = DispatcherRunner.connection();
		try
		{
			// Reaches the schedule from the task id through the link table, the task schedule and
			// the NC id mapping. Only the first row is read, null comes back when the task has no
			// schedule, and finally closes the connection even when the query throws.
			java.sql.ResultSet rs = connection.createStatement().executeQuery("select s." + column
				+ " from NC_SCHEDULE s, R_TASKSCHEDULE_SCHEDULE r, NC_TASKSCHEDULE ts, R_NEWSITEMS_NCOBJECTS n"
				+ " where s.PK_SCHEDULE_ID = r.FK_SCHEDULE_ID and r.FK_TASKSCHEDULE_ID = ts.PK_TASKSCHEDULE_ID"
				+ " and ts.FK_TASK_ID = n.FK_NCID and n.NID = '" + taskID + "'");
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			connection.close();
		}
	}

	@Test
	@Order(0)
	void addSchedulesOfEachKind() throws Exception
	{
		// One schedule of each type in a single request, so index 4 of the results is the trigger
		// schedule.
		Document response = addSchedules(
			schedule("00000000000000000000000000add001", "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1")),
			schedule("00000000000000000000000000add002", "weekly", 1, null, prop("everyNPeriods", "1") + week("Monday", "Friday")),
			schedule("00000000000000000000000000add003", "monthlyAbsolute", 1, null, prop("everyNPeriods", "1")
				+ prop("monthlyAbsoluteDay", "15")),
			schedule("00000000000000000000000000add004", "dailyWithIntradayRecurrence", 1, null, prop("everyNPeriods", "1")
				+ prop("intradayRecurrenceStart", "08:00:00Z") + prop("intradayRecurrenceEnd", "18:00:00Z")
				+ prop("intradayRecurrenceInterval", "PT2H")),
			schedule("00000000000000000000000000add005", "trigger", 1, null, prop("triggerName", "nightlyLoad")));

		assertNull(faultString(response), () -> response.asXML());
		List<String> ids = results(response);
		assertEquals(5, ids.size());
		for (String id : ids)
		{
			// Each returned id has exactly one task, one task schedule and one schedule row.
			assertEquals(1, rows("NC_TASK", id), id);
			assertEquals(1, rows("NC_TASKSCHEDULE", id), id);
			assertEquals(1, rows("NC_SCHEDULE", id), id);
		}
		// the timed schedules wait in the scheduler queue; a trigger schedule waits for its trigger
		for (int i = 0; i < 4; i++)
		{
			assertEquals(1, rows("queue", ids.get(i)), ids.get(i));
		}
		assertEquals(0, rows("queue", ids.get(4)));
		// The trigger name is stored as the schedule's TRIGGER_ID column.
		assertEquals("nightlyLoad", scheduleColumn("TRIGGER_ID", ids.get(4)));
	}

	@Test
	@Order(0)
	void addSchedulesRefusesAStoredTaskID() throws Exception
	{
		String stored = "00000000000000000000000000add006";
		String fresh = "00000000000000000000000000add007";
		String daily = prop("dailyPeriod", "day") + prop("everyNPeriods", "1");
		assertNull(faultString(addSchedules(schedule(stored, "daily", 1, null, daily))));

		// Repeats the stored id with another type next to a fresh id. No fault comes back and only
		// the fresh id is returned, so the duplicate is dropped while the rest of the batch is
		// still added.
		Document response = addSchedules(schedule(stored, "weekly", 1, null, prop("everyNPeriods", "1") + week("Monday")),
			schedule(fresh, "daily", 1, null, daily));

		assertNull(faultString(response), () -> response.asXML());
		assertEquals(List.of(fresh), results(response));
		// The stored task still has one task row and one queue entry, so the weekly duplicate
		// neither replaced nor doubled it.
		assertEquals(1, rows("NC_TASK", stored));
		assertEquals(1, rows("queue", stored));
		assertEquals(1, rows("NC_TASK", fresh));
	}

	@Test
	@Order(0)
	void updateSchedules() throws Exception
	{
		String id = "00000000000000000000000000upd001";
		assertNull(faultString(addSchedules(schedule(id, "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1")))));
		// Only inequality with this stored code is checked below, so the test holds whatever codes
		// the service uses for daily and weekly.
		String before = scheduleColumn("SCHEDULE_TYPE", id);

		Document response = post("eventManagementService", envelope(s_passport, "CM", "<bus:updateSchedules>"
			+ schedules(schedule(id, "weekly", 2, null, prop("everyNPeriods", "2") + week("Wednesday"))) + "</bus:updateSchedules>"));

		assertNull(faultString(response), () -> response.asXML());
		assertTrue(!before.equals(scheduleColumn("SCHEDULE_TYPE", id)), "the schedule is weekly now");
		// everyNPeriods 2 lands in REPEAT_INTERVAL. One schedule row and one queue entry remain,
		// so the update replaced the schedule instead of adding a second.
		assertEquals("2", scheduleColumn("REPEAT_INTERVAL", id));
		assertEquals(1, rows("NC_SCHEDULE", id));
		assertEquals(1, rows("queue", id));
	}

	@Test
	@Order(0)
	void deleteSchedules() throws Exception
	{
		String id = "00000000000000000000000000del001";
		assertNull(faultString(addSchedules(schedule(id, "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1")))));
		// Counted after the add, so a drop of exactly one below is the deleted task.
		int tasks = count("select count(*) from NC_TASK");

		Document response = post("eventManagementService", envelope(s_passport, "CM",
			"<bus:deleteSchedules><taskIDs xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[1]\"><item>" + id
				+ "</item></taskIDs></bus:deleteSchedules>"));

		assertNull(faultString(response), () -> response.asXML());
		assertEquals(tasks - 1, count("select count(*) from NC_TASK"));
		// The task id's NC id mapping is removed too, not only the task row.
		assertEquals(0, count("select count(*) from R_NEWSITEMS_NCOBJECTS where NID = '" + id + "'"));
	}

	@Test
	@Order(0)
	void deleteUnknownScheduleIsSkipped() throws Exception
	{
		// the schedules of a batch are done one by one: an unknown one is logged and skipped, the others are done
		String id = "00000000000000000000000000del002";
		assertNull(faultString(addSchedules(schedule(id, "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1")))));
		int tasks = count("select count(*) from NC_TASK");

		// The unknown id comes first, so the known id is deleted only if processing goes on past
		// the failed one.
		Document response = post("eventManagementService", envelope(s_passport, "CM",
			"<bus:deleteSchedules><taskIDs xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[2]\">"
				+ "<item>00000000000000000000000000unknown</item><item>" + id + "</item></taskIDs></bus:deleteSchedules>"));

		assertNull(faultString(response), () -> response.asXML());
		assertEquals(tasks - 1, count("select count(*) from NC_TASK"));
		assertEquals(0, rows("NC_TASK", id));
	}

	@Test
	@Order(0)
	void validateSchedule() throws Exception
	{
		// Sent with the admin passport but no signer. The end date lies after the fixed start
		// date, so no fault is expected.
		String valid = scheduleProperties("00000000000000000000000000val001", "weekly", 1, "2031-01-01T00:00:00Z", prop("everyNPeriods", "1")
			+ week("Monday"));
		Document response = post("eventManagementService", envelope(s_passport, null,
			"<bus:validateSchedule><scheduleObj xsi:type=\"bus:schedule\">" + valid + "</scheduleObj></bus:validateSchedule>"));
		assertNull(faultString(response), () -> response.asXML());
	}

	@Test
	@Order(0)
	void validateScheduleNamesTheProblem() throws Exception
	{
		// The same weekly schedule, but its end date lies before the fixed start date, and the
		// fault text must name that.
		String invalid = scheduleProperties("00000000000000000000000000val002", "weekly", 1, "2029-01-01T00:00:00Z", prop("everyNPeriods", "1")
			+ week("Monday"));
		Document response = post("eventManagementService", envelope(s_passport, null,
			"<bus:validateSchedule><scheduleObj xsi:type=\"bus:schedule\">" + invalid + "</scheduleObj></bus:validateSchedule>"));
		String fault = faultString(response);
		assertNotNull(fault, () -> response.asXML());
		assertTrue(fault.contains("start date is after the schedule end date"), fault);
	}

	@Test
	@Order(0)
	void validateScheduleWithoutPassportIsRefused() throws Exception
	{
		// A valid schedule, so the refusal can only come from the missing passport.
		String valid = scheduleProperties("00000000000000000000000000val003", "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1"));
		Document response = post("eventManagementService", envelope(null, null,
			"<bus:validateSchedule><scheduleObj xsi:type=\"bus:schedule\">" + valid + "</scheduleObj></bus:validateSchedule>"));
		assertNotNull(faultString(response), () -> response.asXML());
		assertTrue(DispatcherRunner.text(response, "//faultcode").endsWith("Client.security"), () -> response.asXML());
	}

	@Test
	@Order(0)
	void addSchedulesUnsignedWithoutPassportIsRefused() throws Exception
	{
		Document response = post("eventManagementService", envelope(null, null, "<bus:addSchedules><owner xsi:nil=\"true\"/>"
			+ schedules(schedule("00000000000000000000000000add099", "daily", 1, null, prop("dailyPeriod", "day") + prop("everyNPeriods", "1")))
			+ "<options xsi:nil=\"true\"/></bus:addSchedules>"));
		assertTrue(DispatcherRunner.text(response, "//faultcode").endsWith("Client.security"), () -> response.asXML());
		// Besides the security fault, no NC id mapping exists for the id, so nothing of the
		// schedule was stored.
		assertEquals(0, count("select count(*) from R_NEWSITEMS_NCOBJECTS where NID = '00000000000000000000000000add099'"));
	}

	@Test
	@Order(1)
	void synchronizeSchedules() throws Exception
	{
		String kept = "00000000000000000000000000syn001";
		String newer = "00000000000000000000000000syn002";
		String gone = "00000000000000000000000000syn003";
		String added = "00000000000000000000000000syn004";
		String daily = prop("dailyPeriod", "day") + prop("everyNPeriods", "1");
		// All three are stored at version 1; the request below leaves out gone.
		assertNull(faultString(addSchedules(schedule(kept, "daily", 1, null, daily), schedule(newer, "daily", 1, null, daily),
			schedule(gone, "daily", 1, null, daily))));

		// the content manager holds kept (version 1), newer (version 2) and added (not known here)
		Document response = post("eventManagementService", envelope(s_passport, "CM", "<bus:synchronizeSchedules>"
			+ "<inputDatas xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:scheduleSynchronizationInput[3]\">"
			+ sync(kept, 1) + sync(newer, 2) + sync(added, 1) + "</inputDatas></bus:synchronizeSchedules>"));

		assertNull(faultString(response), () -> response.asXML());
		// kept matches its stored version and needs no action, so no output names it and action
		// returns null.
		assertEquals("update", action(response, newer));
		assertEquals("add", action(response, added));
		assertEquals("delete", action(response, gone));
		assertNull(action(response, kept));
	}

	private static String sync(String taskID, int version)
	{
		// One input holding only a task id and a version; kept and newer show that the version
		// decides between no action and update.
		return "<item xsi:type=\"bus:scheduleSynchronizationInput\"><taskID>" + taskID + "</taskID><version>" + version + "</version></item>";
	}

	private static String action(Document response, String taskID)
	{
		// The first result entry whose taskID child equals the id gives the action text; null when
		// no entry names it.
		Node output = response.selectSingleNode("//result/*[taskID='" + taskID + "']/action");
		return output == null ? null : output.getText();
	}
}

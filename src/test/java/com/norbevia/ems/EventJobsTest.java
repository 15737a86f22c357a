/*
 * Tests the event jobs of the event management service against a dispatcher started once for the
 * class, using two logons, admin and viewer, that every test shares. Each test adds its own
 * schedules under a task id built by task. Tests that read shared tables or queries keep only
 * records starting with that id, or compare counts against a baseline taken first. Requests go
 * through EventClient.ems, and their effects are read back through events, queryEvents,
 * runSpecification or row counts in the dispatcher tables. Daily schedules lie in 2030 so their
 * events stay in the future, while once and runAt jobs use times a few seconds ahead and wait for
 * the task queue.
 */
package com.norbevia.ems;

import static com.norbevia.ems.EventClient.DAILY;
import static com.norbevia.ems.EventClient.addSchedule;
import static com.norbevia.ems.EventClient.awaitCount;
import static com.norbevia.ems.EventClient.check;
import static com.norbevia.ems.EventClient.ems;
import static com.norbevia.ems.EventClient.eventID;
import static com.norbevia.ems.EventClient.events;
import static com.norbevia.ems.EventClient.prop;
import static com.norbevia.ems.EventClient.queryEvents;
import static com.norbevia.ems.EventClient.queued;
import static com.norbevia.ems.EventClient.records;
import static com.norbevia.ems.EventClient.runSpecification;
import static com.norbevia.ems.EventClient.strings;
import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The event jobs of the event management service, posted to the dispatcher as a client posts them, on schedules
 * added through addSchedules. The dispatcher runs without the monitor service, so the tasks the scheduler fires stay
 * queued (NC_TASK_QUEUE). The daily schedules start on 7 January 2030, 08:00 UTC and later.
 */
class EventJobsTest
{
	/**
	 * Set in start and passed as the caller of most requests; admin holds the capabilities that
	 * viewer lacks in aCallerWithoutTheCapabilityIsRefused.
	 */
	private static String s_admin;
	/**
	 * The viewer logon, used to show which events a user without those capabilities sees or may
	 * change.
	 */
	private static String s_viewer;

	@BeforeAll
	static void start() throws Exception
	{
		// The dispatcher must be running before the logons below, and all tests in the class share
		// this one instance and its tables.
		DispatcherRunner.start(new File("src/test/resources/com/norbevia/ems/dispatcher-scheduler.xml"), Collections.<String, String> emptyMap());
		s_admin = DispatcherRunner.logon("admin", "admin");
		s_viewer = DispatcherRunner.logon("viewer", "viewer");
	}

	@AfterAll
	static void stop()
	{
		// Runs after every test of the class, so schedules added by one test remain visible to the
		// others until then.
		DispatcherRunner.stop();
	}

	/**
	 * @return a 32 character task id ending in the name
	 */
	private static String task(String name)
	{
		// Left-pads the name with zeros to 32 characters: "cancel" (6 characters) gets 26 zeros. A
		// name longer than 32 characters makes substring throw.
		return "00000000000000000000000000000000".substring(name.length()) + name;
	}

	/**
	 * @return the entry of {@link EventClient#events} of the task's event at the time, scheduled
	 */
	private static String event(String task, String time)
	{
		// Rewrites the time with milliseconds, as the events list shows them:
		// "2030-01-08T09:00:00Z" becomes "2030-01-08T09:00:00.000Z". The time must therefore hold
		// its one Z at the end.
		return eventID(task, time) + " scheduled " + time.replace("Z", ".000Z");
	}

	@Test
	void queryEventsReturnsTheFutureEventsOfTheCallersSchedules() throws Exception
	{
		// Each task id is distinct, so the records of other tests' schedules can be filtered out
		// by prefix.
		String admins = task("queryadmin");
		String viewers = task("queryviewer");
		addSchedule(s_admin, admins, "daily", "2030-01-07T08:00:00Z", DAILY);
		// Added by admin for the user viewer, which is why the viewer query below finds this
		// schedule as its own.
		addSchedule(s_admin, "viewer", viewers, "daily", "2030-01-07T08:30:00Z", DAILY);

		// admin may use the monitor activity tool: the events of all users' schedules, in time order
		List<Element> records = queryEvents(s_admin, "2030-01-08T00:00:00Z", "2030-01-09T00:00:00Z");
		// The one-day window holds one event of each daily schedule, 08:00 and 08:30, in that
		// order once other tests' records are dropped.
		records.removeIf(record -> !record.elementText("eventID").startsWith(admins) && !record.elementText("eventID").startsWith(viewers));
		assertEquals(2, records.size());
		Element record = records.get(0);
		assertEquals(eventID(admins, "2030-01-08T08:00:00Z"), record.elementText("eventID"));
		assertEquals("scheduled", record.elementText("status"));
		assertEquals("2030-01-08T08:00:00.000Z", record.elementText("requestedStartTime"));
		assertEquals("Revenue", record.selectSingleNode("runnable/*/defaultName/value").getText());
		assertEquals(EventClient.REPORT, record.selectSingleNode("runnable/*/searchPath/value").getText());
		assertEquals(eventID(viewers, "2030-01-08T08:30:00Z"), records.get(1).elementText("eventID"));

		// viewer may not: the events of its own schedules
		records = queryEvents(s_viewer, "2030-01-08T00:00:00Z", "2030-01-09T00:00:00Z");
		// No filter is needed: in this class, only this schedule is added for viewer.
		assertEquals(1, records.size());
		assertEquals(eventID(viewers, "2030-01-08T08:30:00Z"), records.get(0).elementText("eventID"));
		assertEquals("Revenue", records.get(0).selectSingleNode("runnable/*/defaultName/value").getText());
	}

	@Test
	void cancelAndScheduleEvents() throws Exception
	{
		String task = task("cancel");
		addSchedule(s_admin, task, "daily", "2030-01-07T09:00:00Z", DAILY);
		// The first three daily events; events lists five, from 7 to 11 January.
		String jan7 = eventID(task, "2030-01-07T09:00:00Z");
		String jan8 = eventID(task, "2030-01-08T09:00:00Z");
		String jan9 = eventID(task, "2030-01-09T09:00:00Z");

		// Both forms are exercised: the list form for two events and the single form for the
		// third.
		check(ems(s_admin, "<bus:cancelEvents>" + strings("eventIDs", jan7, jan8) + "</bus:cancelEvents>"));
		check(ems(s_admin, "<bus:cancelEvent><eventID>" + jan9 + "</eventID></bus:cancelEvent>"));
		// Cancelled events stay in the list with status cancelled, while the two later events
		// remain scheduled.
		assertEquals(Arrays.asList(jan7 + " cancelled 2030-01-07T09:00:00.000Z", jan8 + " cancelled 2030-01-08T09:00:00.000Z",
			jan9 + " cancelled 2030-01-09T09:00:00.000Z", event(task, "2030-01-10T09:00:00Z"), event(task, "2030-01-11T09:00:00Z")),
			events(s_admin, task));
		// Each cancel leaves one override row naming the canceller. No other test in this class
		// cancels as admin, so the whole table counts 3.
		assertEquals(3, count("select count(*) from NC_SCHEDULED_EVENT_OVERRIDE where CANCELLED_BY = 'admin'"));

		// scheduleEvents undoes the cancellations, bringing all five events back to scheduled.
		check(ems(s_admin, "<bus:scheduleEvents>" + strings("eventIDs", jan7, jan8) + "</bus:scheduleEvents>"));
		check(ems(s_admin, "<bus:scheduleEvent><eventID>" + jan9 + "</eventID></bus:scheduleEvent>"));
		assertEquals(Arrays.asList(event(task, "2030-01-07T09:00:00Z"), event(task, "2030-01-08T09:00:00Z"), event(task, "2030-01-09T09:00:00Z"),
			event(task, "2030-01-10T09:00:00Z"), event(task, "2030-01-11T09:00:00Z")), events(s_admin, task));
	}

	@Test
	void holdAndReleaseEvents() throws Exception
	{
		String task = task("hold");
		addSchedule(s_admin, task, "daily", "2030-01-07T10:00:00Z", DAILY);
		String jan8 = eventID(task, "2030-01-08T10:00:00Z");
		String jan9 = eventID(task, "2030-01-09T10:00:00Z");

		// Holds the second and third events and leaves the first, fourth and fifth to run.
		check(ems(s_admin, "<bus:holdEvents>" + strings("eventIDs", jan8, jan9) + "</bus:holdEvents>"));

		// a held event leaves the events that run ...
		assertEquals(Arrays.asList(event(task, "2030-01-07T10:00:00Z"), event(task, "2030-01-10T10:00:00Z"), event(task, "2030-01-11T10:00:00Z")),
			events(s_admin, task));
		// ... and is reported suspended
		List<Element> suspended = records(check(runSpecification(s_admin, "<queryEventSpecification><filters>"
			+ "<startTime>2030-01-06T00:00:00Z</startTime><endTime>2030-01-20T00:00:00Z</endTime><status>suspended</status></filters>"
			+ "<sort><sortItem>startTime</sortItem><order>ascending</order></sort></queryEventSpecification>", 0)));
		// The suspended query spans 6 to 20 January across all schedules, so only this task's
		// records are kept; ascending order puts jan8 first.
		suspended.removeIf(record -> !record.elementText("eventID").startsWith(task));
		assertEquals(2, suspended.size());
		assertEquals(jan8, suspended.get(0).elementText("eventID"));
		assertEquals("suspended", suspended.get(0).elementText("status"));

		// Releasing one of the two held events brings the list back to four; releasing the other
		// restores all five.
		check(ems(s_admin, "<bus:releaseEvent><eventID>" + jan8 + "</eventID></bus:releaseEvent>"));
		assertEquals(4, events(s_admin, task).size());
		check(ems(s_admin, "<bus:releaseEvents>" + strings("eventIDs", jan9) + "</bus:releaseEvents>"));
		assertEquals(Arrays.asList(event(task, "2030-01-07T10:00:00Z"), event(task, "2030-01-08T10:00:00Z"), event(task, "2030-01-09T10:00:00Z"),
			event(task, "2030-01-10T10:00:00Z"), event(task, "2030-01-11T10:00:00Z")), events(s_admin, task));
	}

	@Test
	void aHeldEventDoesNotFire() throws Exception
	{
		// two schedules that run once, a few seconds from now; the event of one is held
		String at = Instant.now().plusSeconds(4).truncatedTo(ChronoUnit.SECONDS).toString();
		// Both schedules fire at the same second, so the only difference between them is the hold.
		String held = task("heldonce");
		addSchedule(s_admin, held, "once", at, "");
		addSchedule(s_admin, task("runsonce"), "once", at, "");
		// A baseline of queued once tasks, since other tests such as the runAt test also queue
		// them.
		int before = queued("once");

		// The hold must reach the dispatcher within the four seconds before the event is due.
		check(ems(s_admin, "<bus:holdEvent><eventID>" + eventID(held, at) + "</eventID></bus:holdEvent>"));

		// Waits for the schedule that runs to be queued.
		assertEquals(before + 1, awaitCount("select count(*) from NC_TASK_QUEUE where SCHEDULE_TYPE = 'once'", before + 1));
		// Gives the held event, due at the same time, a further second to show up; had it fired,
		// the count would be before + 2.
		Thread.sleep(1000);
		assertEquals(before + 1, queued("once"), "only the event that was not held ran");
	}

	@Test
	void delayEventsForAndUntil() throws Exception
	{
		String task = task("delay");
		addSchedule(s_admin, task, "daily", "2030-01-07T11:00:00Z", DAILY);

		// PT2H moves the 7 January event from 11:00 to 13:00.
		check(ems(s_admin, "<bus:delayEventsFor>" + strings("eventIDs", eventID(task, "2030-01-07T11:00:00Z"))
			+ "<duration>PT2H</duration></bus:delayEventsFor>"));
		// Moves the 8 January event from 11:00 to 15:30 on the same day.
		check(ems(s_admin, "<bus:delayEventsUntil>" + strings("eventIDs", eventID(task, "2030-01-08T11:00:00Z"))
			+ "<requestedStartTime xsi:type=\"xsd:dateTime\">2030-01-08T15:30:00Z</requestedStartTime></bus:delayEventsUntil>"));

		// both delays hold: the second does not undo the first
		assertEquals(Arrays.asList(event(task, "2030-01-07T13:00:00Z"), event(task, "2030-01-08T15:30:00Z"), event(task, "2030-01-09T11:00:00Z"),
			event(task, "2030-01-10T11:00:00Z"), event(task, "2030-01-11T11:00:00Z")), events(s_admin, task));
	}

	@Test
	void triggerRunsTheTasksOfTheTriggerSchedules() throws Exception
	{
		// A trigger schedule with a start in the past, matched by its triggerName property rather
		// than by time.
		addSchedule(s_admin, task("trigger"), "trigger", "2020-01-01T00:00:00Z", prop("triggerName", "nightlyLoad"));

		Document response = check(ems(s_admin, "<bus:trigger><triggerName>nightlyLoad</triggerName></bus:trigger>"));

		// The result is the number of schedules started, 1 for this test's schedule.
		assertEquals("1", DispatcherRunner.text(response, "//*[local-name()='triggerResponse']/result"));
		// The run shows up as one queued task carrying the trigger name.
		assertEquals(1, awaitCount("select count(*) from NC_TASK_QUEUE where SCHEDULE_TRIGGER_NAME = 'nightlyLoad'", 1));

		// triggerWithOptions: the trigger in one folder (name?f=folder)
		String inSamples = "nightlyLoad?f=/content/folder[@name='Samples']";
		// The ?f= suffix limits the trigger to schedules in the Samples folder. This schedule's
		// job is there, so it runs again and the queue reaches 2.
		assertEquals("1", DispatcherRunner.text(check(ems(s_admin, "<bus:triggerWithOptions><triggerName>" + inSamples
			+ "</triggerName><opts xsi:nil=\"true\"/></bus:triggerWithOptions>")), "//result"));
		assertEquals(2, awaitCount("select count(*) from NC_TASK_QUEUE where SCHEDULE_TRIGGER_NAME = 'nightlyLoad'", 2));
		// No nightlyLoad schedule lies in the Other folder, so nothing starts.
		assertEquals("0", DispatcherRunner.text(check(ems(s_admin, "<bus:triggerWithOptions><triggerName>nightlyLoad?f=/content/folder[@name='Other']"
			+ "</triggerName><opts xsi:nil=\"true\"/></bus:triggerWithOptions>")), "//result"));

		// the consistency check is no trigger of schedules
		assertEquals("0", DispatcherRunner.text(check(ems(s_admin, "<bus:trigger><triggerName>EVENT_CONSISTENCY_CHECK</triggerName></bus:trigger>")),
			"//result"));
	}

	@Test
	void triggerSubscriptionsRunsTheSubscriptionsOfTheProducer() throws Exception
	{
		// The schedule below subscribes to this producer, and triggerSubscriptions names the same
		// id.
		String producer = "i0b0000000000000000000000000000b1"; // the job Nightly
		addSchedule(s_admin, task("subscription"), "subscription", "2020-01-01T00:00:00Z", "<periodicalProducer><value xsi:type=\"SOAP-ENC:Array\""
			+ " SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:baseClass\"><storeID><value>" + producer + "</value></storeID></item>"
			+ "</value></periodicalProducer>");

		// Names the producer and one document version, and starts the subscriptions of that
		// producer.
		Document response = check(ems(s_admin, "<bus:triggerSubscriptions><periodicalProducer xsi:type=\"bus:searchPathSingleObject\">storeID(\""
			+ producer + "\")</periodicalProducer><documentVersion xsi:type=\"bus:searchPathSingleObject\">storeID(\"i0d0000000000000000000000000000d1\")"
			+ "</documentVersion></bus:triggerSubscriptions>"));

		// One subscription started, and one subscription task queued.
		assertEquals("1", DispatcherRunner.text(response, "//result"));
		assertEquals(1, awaitCount("select count(*) from NC_TASK_QUEUE where SCHEDULE_TYPE = 'subscription'", 1));
	}

	@Test
	void runAtRunsTheObjectOnceAndRemovesItsSchedule() throws Exception
	{
		// Baselines: runAt adds a row to NC_TASK and later a once task to the queue.
		int tasks = count("select count(*) from NC_TASK");
		int once = queued("once");
		// Truncated to milliseconds because the event id encodes the start time in epoch
		// milliseconds.
		Instant at = Instant.now().plusSeconds(3).truncatedTo(ChronoUnit.MILLIS);

		Document response = check(ems(s_admin, "<bus:runAt><startTime xsi:type=\"xsd:dateTime\">" + at + "</startTime>"
			+ "<objectPath xsi:type=\"bus:searchPathSingleObject\">" + EventClient.REPORT + "</objectPath>"
			+ "<parameterValues xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:runAt>"));

		String eventID = DispatcherRunner.text(response, "//result");
		// 45 characters = a 32-character task id + 13 hex digits of the start time.
		assertEquals(45, eventID.length());
		// The start time in epoch milliseconds, as 13 zero-padded lowercase hex digits; 1000 ms,
		// for example, gives 00000000003e8.
		assertEquals(String.format("%013x", Long.valueOf(at.toEpochMilli())), eventID.substring(32));
		assertEquals(tasks + 1, count("select count(*) from NC_TASK"), "a transient schedule");

		assertEquals(once + 1, awaitCount("select count(*) from NC_TASK_QUEUE where SCHEDULE_TYPE = 'once'", once + 1));
		// DATE_ENTERED at or after the start time separates this run from any earlier once run of
		// the same report.
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where STOREID = '" + EventClient.REPORT_ID + "' and SCHEDULE_TYPE = 'once'"
			+ " and DATE_ENTERED >= " + at.toEpochMilli()));
		// Polls every 200 ms for up to 5 seconds for the task row to go before the final
		// assertion.
		long end = System.currentTimeMillis() + 5000;
		while (count("select count(*) from NC_TASK") > tasks && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertEquals(tasks, count("select count(*) from NC_TASK"), "the transient schedule is removed after it ran");
	}

	@Test
	void aRunAtIsAFutureEventOfItsObjectThatCanBeHeld() throws Exception
	{
		// A run far in the future, so it stays a pending event that can be held and released.
		String runAt = "<bus:runAt><startTime xsi:type=\"xsd:dateTime\">2030-01-09T16:45:00Z</startTime><objectPath xsi:type=\"bus:searchPathSingleObject\">"
			+ EventClient.REPORT + "</objectPath><parameterValues xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:runAt>";
		String eventID = DispatcherRunner.text(check(ems(s_admin, runAt)), "//result");
		// The run appears among queryEvents' records with the report's name as its runnable.
		assertEquals(Arrays.asList(eventID + " Revenue"), runAtEvents(eventID));

		// held, its only event does not run: the run is kept, reported suspended, until it is released
		check(ems(s_admin, "<bus:holdEvent><eventID>" + eventID + "</eventID></bus:holdEvent>"));
		// Held, it leaves queryEvents, but the suspended query below still finds it.
		assertEquals(Collections.emptyList(), runAtEvents(eventID));
		List<Element> suspended = records(check(runSpecification(s_admin, "<queryEventSpecification><filters>"
			+ "<startTime>2030-01-09T16:00:00Z</startTime><endTime>2030-01-09T17:00:00Z</endTime><status>suspended</status></filters>"
			+ "<sort><sortItem>startTime</sortItem><order>ascending</order></sort></queryEventSpecification>", 0)));
		// The one-hour window may hold other suspended events, so only this id is kept.
		suspended.removeIf(record -> !record.elementText("eventID").equals(eventID));
		assertEquals(1, suspended.size());

		check(ems(s_admin, "<bus:releaseEvent><eventID>" + eventID + "</eventID></bus:releaseEvent>"));
		assertEquals(Arrays.asList(eventID + " Revenue"), runAtEvents(eventID));
	}

	/**
	 * @return "eventID runnable" of the event of queryEvents on 9 January 2030, 16:00 to 17:00
	 */
	private static List<String> runAtEvents(String eventID) throws Exception
	{
		// Collects at most the records whose id equals the given one, so the list is empty while
		// the event is held.
		List<String> events = new ArrayList<String>();
		for (Element record : queryEvents(s_admin, "2030-01-09T16:00:00Z", "2030-01-09T17:00:00Z"))
		{
			if (record.elementText("eventID").equals(eventID))
			{
				events.add(eventID + " " + record.selectSingleNode("runnable/*/defaultName/value").getText());
			}
		}
		return events;
	}

	@Test
	void updateEventsChangesThePriorityOfAFutureEvent() throws Exception
	{
		String task = task("priority");
		// The priority of the schedule's events is 3 unless an update changes it.
		addSchedule(s_admin, task, "daily", "2030-01-07T12:00:00Z", DAILY);
		String jan7 = eventID(task, "2030-01-07T12:00:00Z");

		// The record names the event, the new priority and its status, which stays scheduled.
		check(ems(s_admin, "<bus:updateEvents><events xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:eventRecord[1]\">"
			+ "<item xsi:type=\"bus:eventRecord\"><eventID>" + jan7 + "</eventID><priority>1</priority><status>scheduled</status></item>"
			+ "</events></bus:updateEvents>"));

		// The window from 7 January 00:00 to 8 January 23:00 holds this task's 12:00 events of
		// both days.
		List<Element> records = records(check(runSpecification(s_admin, "<queryEventSpecification><filters>"
			+ "<startTime>2030-01-07T00:00:00Z</startTime><endTime>2030-01-08T23:00:00Z</endTime></filters>"
			+ "<sort><sortItem>startTime</sortItem><order>ascending</order></sort></queryEventSpecification>", 0)));
		records.removeIf(record -> !record.elementText("eventID").startsWith(task));
		assertEquals(2, records.size());
		assertEquals(jan7, records.get(0).elementText("eventID"));
		assertEquals("1", records.get(0).elementText("priority"));
		assertEquals("3", records.get(1).elementText("priority"), "the other events keep the priority of the schedule");
	}

	// the rules the event jobs rest on

	@Test
	void anEventIDOf44CharactersIsRefused() throws Exception
	{
		String task = task("shortid");
		addSchedule(s_admin, task, "daily", "2030-01-07T13:00:00Z", DAILY);
		// Dropping the first character leaves 44 characters, one fewer than a valid event id.
		String shortID = eventID(task, "2030-01-07T13:00:00Z").substring(1);

		// Not passed through check, since a fault is expected.
		Document response = ems(s_admin, "<bus:holdEvents>" + strings("eventIDs", shortID) + "</bus:holdEvents>");

		assertEquals("The event ID is not valid.", faultString(response));
		// The refused request holds nothing, so all five events remain.
		assertEquals(5, events(s_admin, task).size(), "nothing is held");
	}

	@Test
	void aCallerWithoutTheCapabilityIsRefused() throws Exception
	{
		String task = task("notyours");
		addSchedule(s_admin, task, "daily", "2030-01-07T14:00:00Z", DAILY);
		String jan7 = eventID(task, "2030-01-07T14:00:00Z");
		String noPrivileges = "The user does not have the privileges to perform this operation.";

		// viewer has none of the capabilities: it may neither change admin's events nor trigger
		String held = faultString(ems(s_viewer, "<bus:holdEvent><eventID>" + jan7 + "</eventID></bus:holdEvent>"));
		// The holdEvent fault only has to contain the message, while the trigger and updateEvents
		// faults must equal it.
		assertTrue(held != null && held.contains(noPrivileges), held);
		assertEquals(noPrivileges, faultString(ems(s_viewer, "<bus:trigger><triggerName>nightlyLoad</triggerName></bus:trigger>")));
		assertEquals(noPrivileges, faultString(ems(s_viewer, "<bus:updateEvents><events xsi:type=\"SOAP-ENC:Array\""
			+ " SOAP-ENC:arrayType=\"bus:eventRecord[1]\"><item xsi:type=\"bus:eventRecord\"><eventID>" + jan7
			+ "</eventID><priority>1</priority><status>scheduled</status></item></events></bus:updateEvents>")));
		// Neither of viewer's requests on jan7 took effect.
		assertEquals(5, events(s_admin, task).size(), "the events are unchanged");
	}

	@Test
	void aTriggerNameNoScheduleHasReturns0() throws Exception
	{
		// A baseline of the whole queue, so any run started by the two triggers below would show.
		int queued = count("select count(*) from NC_TASK_QUEUE");

		Document response = check(ems(s_admin, "<bus:trigger><triggerName>noSuchTrigger</triggerName></bus:trigger>"));

		// No schedule has this trigger name, so the result is 0.
		assertEquals("0", DispatcherRunner.text(response, "//result"));
		// a name with a quote selects no other trigger's schedules
		addSchedule(s_admin, task("quoted"), "trigger", "2020-01-01T00:00:00Z", prop("triggerName", "monthEnd"));
		// The quote makes the name differ from monthEnd, so that schedule does not start.
		assertEquals("0", DispatcherRunner.text(check(ems(s_admin, "<bus:trigger><triggerName>month'End</triggerName></bus:trigger>")), "//result"));
		// The queue is unchanged, so neither trigger queued a task.
		assertEquals(queued, count("select count(*) from NC_TASK_QUEUE"));
	}
}

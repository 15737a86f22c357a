package com.norbevia.ems;

import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;

import com.norbevia.pogo.DispatcherRunner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Test support: what a client of the event management service sends. Schedules are added as the content manager adds
 * them (the schedule object under the Revenue report in the content manager, then addSchedules signed "CM"); events
 * are read back with queryEvents; the event operations are posted with the caller's passport.
 */
final class EventClient
{
	static final String EMS = "eventManagementService";
	static final String REPORT = "/content/folder[@name='Samples']/report[@name='Revenue']";
	static final String REPORT_ID = "i0e0000000000000000000000000000e1";
	/**
	 * Daily, every 1 day, as properties appended to both the content manager object and the
	 * schedule.
	 */
	static final String DAILY = prop("dailyPeriod", "day") + prop("everyNPeriods", "1");

	private EventClient()
	{
	}

	static String prop(String name, String value)
	{
		// Only & and < are escaped, which is enough for element text. Attribute values must not go
		// through this.
		return "<" + name + "><value>" + value.replace("&", "&amp;").replace("<", "&lt;") + "</value></" + name + ">";
	}

	/**
	 * Adds a schedule of the Revenue report, run as admin, to the content manager and to the event management service.
	 *
	 * @param taskID the 32 character task id of the schedule (an event id is the task id and the run time)
	 * @param more   the properties of its type (e.g. {@link #DAILY}, a triggerName)
	 */
	static void addSchedule(String passport, String taskID, String type, String startDate, String more) throws Exception
	{
		// Runs as the account "admin".
		addSchedule(passport, "admin", taskID, type, startDate, more);
	}

	/**
	 * Adds a schedule of the Revenue report that runs as the account (with its credential CAMID("account")/credential).
	 */
	static void addSchedule(String passport, String account, String taskID, String type, String startDate, String more) throws Exception
	{
		// The report path is the parent of the new schedule object in the content manager.
		Document added = post("contentManagerService", envelope(passport, null, "<bus:add><parentPath xsi:type=\"bus:searchPathSingleObject\">"
			+ REPORT.replace("'", "&apos;") + "</parentPath><objects xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\">"
			+ "<item xsi:type=\"bus:schedule\">" + prop("taskID", taskID) + prop("active", "true") + more
			+ "</item></objects><options xsi:nil=\"true\"/></bus:add>"));
		// Stops before the event management service is told of a schedule the content manager
		// refused.
		check(added);
		// The schedule is in UTC with no end. more is appended here as well as to the content
		// manager object, so both hold the type's properties.
		String schedule = prop("taskID", taskID) + prop("type", type) + prop("version", "1") + prop("active", "true")
			+ prop("startDate", startDate) + prop("timeZoneID", "UTC") + prop("endType", "indefinite")
			+ "<credential><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:credential\">"
			+ prop("searchPath", "CAMID(\"" + account + "\")/credential") + "</item></value></credential>"
			+ "<parent><value xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:baseClass[1]\"><item xsi:type=\"bus:baseClass\">"
			+ prop("searchPath", REPORT) + "<storeID><value>" + REPORT_ID + "</value></storeID></item></value></parent>" + more;
		// The second envelope argument signs the request as the content manager.
		check(post(EMS, envelope(passport, "CM", "<bus:addSchedules><owner xsi:nil=\"true\"/><schedules xsi:type=\"SOAP-ENC:Array\""
			+ " SOAP-ENC:arrayType=\"bus:schedule[1]\"><item xsi:type=\"bus:schedule\">" + schedule
			+ "</item></schedules><options xsi:nil=\"true\"/></bus:addSchedules>")));
	}

	/**
	 * @return the response of the operation posted to the event management service with the caller's passport
	 */
	static Document ems(String passport, String body) throws Exception
	{
		return post(EMS, envelope(passport, null, body));
	}

	/**
	 * @return the response, which must be no fault
	 */
	static Document check(Document response)
	{
		// A null fault string means the response is not a fault.
		if (faultString(response) != null)
		{
			throw new AssertionError("fault: " + faultString(response));
		}
		return response;
	}

	/**
	 * @return a SOAP-encoded string array parameter
	 */
	static String strings(String name, String... items)
	{
		// Items go in as they stand, so they must already be escaped element text. The declared
		// array length is items.length.
		StringBuilder array = new StringBuilder("<" + name + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[" + items.length + "]\">");
		for (String item : items)
		{
			array.append("<item>").append(item).append("</item>");
		}
		return array.append("</").append(name).append(">").toString();
	}

	/**
	 * @return the event records queryEvents returns for the caller between the times (at most 30 days apart)
	 */
	static List<Element> queryEvents(String passport, String start, String end) throws Exception
	{
		Document response = check(ems(passport, "<bus:queryEvents><options xsi:type=\"bus:queryEventsOptions\">"
			+ "<startTime xsi:type=\"xsd:dateTime\">" + start + "</startTime><endTime xsi:type=\"xsd:dateTime\">" + end + "</endTime>"
			+ "<maxObjects xsi:type=\"xsd:int\">0</maxObjects><skipObjects xsi:type=\"xsd:int\">0</skipObjects></options></bus:queryEvents>"));
		List<Element> records = new ArrayList<Element>();
		// local-name() matches whatever prefix the response gives the element.
		for (Object record : response.selectNodes("//*[local-name()='queryEventsResponse']/result/*"))
		{
			records.add((Element) record);
		}
		return records;
	}

	/**
	 * @return the "eventID status requestedStartTime" of the caller's events of the task in the first days of 2030
	 *         (the schedules of the tests start on 7 January 2030)
	 */
	static List<String> events(String passport, String taskID) throws Exception
	{
		List<String> events = new ArrayList<String>();
		// The window covers the first days of the tests' schedules. An event id starts with its
		// task id, so the prefix match picks out this task's events.
		for (Element record : queryEvents(passport, "2030-01-06T00:00:00Z", "2030-01-12T00:00:00Z"))
		{
			if (record.elementText("eventID").startsWith(taskID))
			{
				events.add(record.elementText("eventID") + " " + record.elementText("status") + " " + record.elementText("requestedStartTime"));
			}
		}
		return events;
	}

	/**
	 * @param spec the query event specification (XML)
	 * @return an item of a specification array: an EventManagementServiceSpecification whose value is the spec
	 */
	static String specification(String spec)
	{
		return "<item xsi:type=\"bus:eventManagementServiceSpecification\"><value xsi:type=\"bus:xmlEncodedXML\">"
			+ escape(spec) + "</value></item>";
	}

	/**
	 * @return the XML as the text of an element
	 */
	static String escape(String xml)
	{
		// Same escaping as prop.
		return xml.replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * @return the options parameter: the paging option maximumObjects, none (nil) if it is 0
	 */
	static String options(int maximumObjects)
	{
		// Any value of 0 or less gives a nil options parameter, not only 0.
		return maximumObjects <= 0 ? "<options xsi:nil=\"true\"/>"
			: "<options xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:option[1]\"><item xsi:type=\"bus:pagingOptionInt\">"
				+ "<name xsi:type=\"bus:pagingOptionEnum\">maximumObjects</name><value xsi:type=\"xsd:int\">" + maximumObjects
				+ "</value></item></options>";
	}

	/**
	 * @return the reply of runSpecification with an EventManagementServiceSpecification of the spec
	 */
	static Document runSpecification(String passport, String spec, int maximumObjects) throws Exception
	{
		return ems(passport, "<bus:runSpecification><asynchSpec xsi:type=\"bus:eventManagementServiceSpecification\">"
			+ "<value xsi:type=\"bus:xmlEncodedXML\">" + escape(spec) + "</value></asynchSpec><parameters xsi:nil=\"true\"/>"
			+ options(maximumObjects) + "</bus:runSpecification>");
	}

	/**
	 * @return the event records of a future events reply
	 */
	static List<Element> records(Document reply)
	{
		List<Element> records = new ArrayList<Element>();
		// Only details children that have an eventID child count as records.
		for (Object record : reply.selectNodes("//*[local-name()='Body']/*/result/details/*[eventID]"))
		{
			records.add((Element) record);
		}
		return records;
	}

	/**
	 * @return the event id of the task's run at the time (an event id is the task id and the time in hex milliseconds)
	 */
	static String eventID(String taskID, String time)
	{
		// The time is padded to 13 hex digits. For example, "1970-01-01T00:00:01Z" is 1000 ms,
		// giving taskID + "00000000003e8": 45 characters for a 32 character task id.
		return taskID + String.format("%013x", Long.valueOf(Instant.parse(time).toEpochMilli()));
	}

	/**
	 * @return the rows of NC_TASK_QUEUE (the tasks queued for the monitor service) of the schedule type
	 */
	static int queued(String scheduleType) throws Exception
	{
		// This is the count at the moment of the call; use awaitCount when queueing may still be
		// in progress.
		return DispatcherRunner.count("select count(*) from NC_TASK_QUEUE where SCHEDULE_TYPE = '" + scheduleType + "'");
	}

	/**
	 * Waits up to 20 seconds for the count of the SQL query to reach the number.
	 *
	 * @return the last count
	 */
	static int awaitCount(String sql, int expected) throws Exception
	{
		// Polls every 200 ms until the count reaches the number or 20 seconds pass. A count above
		// the number also ends the wait. A short count is returned rather than thrown, so the
		// caller must assert on it.
		long end = System.currentTimeMillis() + 20000;
		int count = DispatcherRunner.count(sql);
		while (count < expected && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			count = DispatcherRunner.count(sql);
		}
		return count;
	}
}

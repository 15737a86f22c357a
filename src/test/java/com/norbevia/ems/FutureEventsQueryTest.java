/*
 * Runs the future events query against a dispatcher that is started once for the whole class, with
 * one daily schedule added in setup and never removed, so every test sees the same thirteen
 * events. Each test sends runSpecification through EventClient and then drives the conversation by
 * building each request from the previous reply: its primary request's specification, its state
 * data and its conversation id. The small helpers read the days, state data and secondary request
 * names out of a reply so they can be compared as ordered lists. One test sets the max.activities
 * system property and clears it again before leaving.
 */
package com.norbevia.ems;

import static com.norbevia.ems.EventClient.DAILY;
import static com.norbevia.ems.EventClient.addSchedule;
import static com.norbevia.ems.EventClient.check;
import static com.norbevia.ems.EventClient.escape;
import static com.norbevia.ems.EventClient.eventID;
import static com.norbevia.ems.EventClient.options;
import static com.norbevia.ems.EventClient.records;
import static com.norbevia.ems.EventClient.runSpecification;
import static com.norbevia.ems.EventClient.specification;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.post;
import static com.norbevia.pogo.DispatcherRunner.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norbevia.pogo.DispatcherRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The future events query of the event management service: runSpecification with an
 * EventManagementServiceSpecification, then the pages, release and cancel of its conversation, as a client sends
 * them. One daily schedule runs at 06:00 UTC from 7 January 2030: 13 events from 7 to 19 January, 5 to a page.
 */
class FutureEventsQueryTest
{
	/**
	 * The task the schedule is added under; the first record's eventID must equal the id that
	 * eventID derives from this task and the first run time.
	 */
	private static final String TASK = "00000000000000000000000000future";
	/**
	 * The other tests build their specifications from this one by plain string replacement, so the
	 * substrings they replace ("ascending", the start day, "</filters>" and the closing tag) must
	 * stay exactly as written here.
	 */
	private static final String SPEC = "<queryEventSpecification><filters><startTime>2030-01-06T00:00:00Z</startTime>"
		+ "<endTime>2030-01-20T00:00:00Z</endTime></filters><sort><sortItem>startTime</sortItem><order>ascending</order></sort>"
		+ "</queryEventSpecification>";
	/**
	 * Page size sent as the paging option: 13 events at 5 a page give pages of 5, 5 and 3 records,
	 * which is why the last page's state is rows 11 to 13.
	 */
	private static final int PAGE = 5;

	private static String s_admin;

	@BeforeAll
	static void start() throws Exception
	{
		// Started with the scheduler configuration and no extra properties; this must run before
		// any logon or post.
		DispatcherRunner.start(new File("src/test/resources/com/norbevia/ems/dispatcher-scheduler.xml"), Collections.<String, String> emptyMap());
		s_admin = DispatcherRunner.logon("admin", "admin");
		// Added once for all tests, so every test counts the same 13 events.
		addSchedule(s_admin, TASK, "daily", "2030-01-07T06:00:00Z", DAILY);
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * @return the days of January 2030 the events of the reply run on
	 */
	private static List<Integer> days(Document reply)
	{
		List<Integer> days = new ArrayList<Integer>();
		for (Element record : records(reply))
		{
			// Characters 8 and 9 of an ISO timestamp of the form yyyy-MM-ddTHH:mm:ssZ are the day
			// of the month; a reply without records gives an empty list.
			days.add(Integer.valueOf(record.elementText("scheduledStartTime").substring(8, 10)));
		}
		return days;
	}

	private static String state(Document reply)
	{
		return text(reply, "//result/primaryRequest/stateData");
	}

	private static List<String> secondaryRequests(Document reply)
	{
		List<String> names = new ArrayList<String>();
		// Names come back in document order, and the tests compare them as ordered lists.
		for (Object name : reply.selectNodes("//result/secondaryRequests/*/name"))
		{
			names.add(((Node) name).getText());
		}
		return names;
	}

	private static String conversationID(Document reply)
	{
		// Matched by local name, so the prefix the reply uses for the conversation context does
		// not matter.
		return text(reply, "//*[local-name()='conversationContext']/id");
	}

	/**
	 * Sends a request of the conversation of the reply, as a client does: the primary request of the reply (the
	 * specification, its state data and the paging option) and, in the bus header, the conversation.
	 */
	private static Document request(String operation, Document reply) throws Exception
	{
		// Only operations whose name ends in "Page" also send nil parameters and options:
		// "nextPage" gets them, while "release" and "cancel" do not.
		String body = "<bus:" + operation + "><conversation xsi:type=\"bus:asynchRequest\"><specification xsi:type=\"SOAP-ENC:Array\""
			+ " SOAP-ENC:arrayType=\"bus:asynchSpecification[1]\">" + specification(text(reply, "//result/primaryRequest/specification/*/value"))
			+ "</specification><stateData xsi:type=\"bus:xmlEncodedXML\">" + escape(state(reply)) + "</stateData>" + options(PAGE)
			+ "</conversation>" + (operation.endsWith("Page") ? "<parameters xsi:nil=\"true\"/><options xsi:nil=\"true\"/>" : "")
			+ "</bus:" + operation + ">";
		// The tracking element is spliced in by replacing the envelope's closing biBusHeader tag,
		// so this relies on the envelope containing that exact tag.
		String tracking = "<tracking><conversationContext xsi:type=\"bus:conversationContext\"><id>" + conversationID(reply)
			+ "</id></conversationContext></tracking>";
		return post(EventClient.EMS, envelope(s_admin, null, body).replace("</bus:biBusHeader>", tracking + "</bus:biBusHeader>"));
	}

	private static String state(int start, int end)
	{
		// Row numbers are 1-based and inclusive, as in the expected state of the first page (1 to
		// 5) and of the last page (11 to 13).
		return "<eventRecordState><start>" + start + "</start><end>" + end + "</end></eventRecordState>";
	}

	@Test
	void runSpecificationReturnsTheFirstPageTheCountsAndTheState() throws Exception
	{
		Document reply = check(runSpecification(s_admin, SPEC, PAGE));

		assertEquals("complete", text(reply, "//result/status"));
		List<Element> records = records(reply);
		assertEquals(Arrays.asList(7, 8, 9, 10, 11), days(reply));
		Element first = records.get(0);
		assertEquals(eventID(TASK, "2030-01-07T06:00:00Z"), first.elementText("eventID"));
		assertEquals("scheduled", first.elementText("status"));
		assertEquals("3", first.elementText("priority"));
		assertEquals("Revenue", first.selectSingleNode("runnable/*/defaultName/value").getText());
		assertEquals("admin", first.selectSingleNode("user/*/defaultName/value").getText());
		// the summary counts: 13 scheduled events, none suspended
		assertEquals("13", text(reply, "//result/details/*/parameters/*[name='scheduled']/value/*/use"));
		assertEquals("0", text(reply, "//result/details/*/parameters/*[name='suspendedCount']/value/*/use"));
		// the state data: the rows of the page
		assertEquals(state(1, 5), state(reply).replaceAll("<\\?xml[^>]*>", "").trim());
		// The first page offers no firstPage or previousPage request.
		assertEquals(Arrays.asList("release", "nextPage", "lastPage"), secondaryRequests(reply));
		assertNotNull(conversationID(reply));
	}

	@Test
	void pagesOfTheConversation() throws Exception
	{
		Document first = check(runSpecification(s_admin, SPEC, PAGE));

		Document next = check(request("nextPage", first));
		assertEquals(Arrays.asList(12, 13, 14, 15, 16), days(next));
		assertEquals(Arrays.asList("release", "firstPage", "previousPage", "nextPage", "lastPage"), secondaryRequests(next));

		// lastPage jumps straight from the second page to rows 11 to 13, the three remaining days.
		Document last = check(request("lastPage", next));
		assertEquals(Arrays.asList(17, 18, 19), days(last));
		assertEquals(state(11, 13), state(last).replaceAll("<\\?xml[^>]*>", "").trim());
		assertEquals(Arrays.asList("release", "firstPage", "previousPage"), secondaryRequests(last));

		Document previous = check(request("previousPage", last));
		assertEquals(Arrays.asList(12, 13, 14, 15, 16), days(previous));

		// currentPage repeats the page it is asked from, and firstPage goes back to rows 1 to 5.
		assertEquals(Arrays.asList(12, 13, 14, 15, 16), days(check(request("currentPage", previous))));
		assertEquals(Arrays.asList(7, 8, 9, 10, 11), days(check(request("firstPage", previous))));
		assertEquals(conversationID(first), conversationID(previous), "one conversation");
	}

	@Test
	void pagingPastTheEndReturnsNoEvents() throws Exception
	{
		Document last = check(request("lastPage", check(runSpecification(s_admin, SPEC, PAGE))));

		// Asking past the last page gives no records, but the scheduled count stays 13 and the
		// offered requests are still those of a last page.
		Document past = check(request("nextPage", last));

		assertEquals(Collections.emptyList(), days(past));
		assertEquals("13", text(past, "//result/details/*/parameters/*[name='scheduled']/value/*/use"));
		assertEquals(Arrays.asList("release", "firstPage", "previousPage"), secondaryRequests(past));
	}

	@Test
	void theDisplayWindowOfTheSpecificationInItsSortOrder() throws Exception
	{
		String spec = SPEC.replace("ascending", "descending").replace("</queryEventSpecification>",
			"<display><start>2</start><end>4</end></display></queryEventSpecification>");

		// In descending order the days run 19, 18, 17 and onwards, so display positions 2 to 4 are
		// 18, 17 and 16; page size 0 is passed here.
		assertEquals(Arrays.asList(18, 17, 16), days(check(runSpecification(s_admin, spec, 0))));

		// a summary ending before the end of the filters leaves the events up to that end
		String summary = SPEC.replace("2030-01-06", "2030-01-08").replace("</queryEventSpecification>",
			"<summary><startTime>2030-01-08T00:00:00Z</startTime><endTime>2030-01-08T01:00:00Z</endTime><groupBy>hour</groupBy></summary>"
			+ "</queryEventSpecification>");
		assertEquals(Arrays.asList(8, 9, 10, 11, 12), days(check(runSpecification(s_admin, summary, PAGE))));
	}

	@Test
	void theActivityLimitCapsTheEventsOfAQueryWhoseSummaryComesBeforeIt() throws Exception
	{
		String spec = SPEC.replace("2030-01-06", "2030-01-08").replace("</queryEventSpecification>",
			"<summary><startTime>2030-01-06T00:00:00Z</startTime><endTime>2030-01-06T01:00:00Z</endTime><groupBy>hour</groupBy></summary>"
			+ "</queryEventSpecification>");
		System.setProperty("max.activities", "3");
		try
		{
			// The filter starts on day 8, so a cap of 3 leaves days 8, 9 and 10.
			assertEquals(Arrays.asList(8, 9, 10), days(check(runSpecification(s_admin, spec, PAGE))));
		}
		finally
		{
			// Cleared in finally so that no other test runs under the cap.
			System.clearProperty("max.activities");
		}
	}

	@Test
	void theScopeLimitsTheEventsToTheObjectsBelowItsSearchPaths() throws Exception
	{
		String samples = SPEC.replace("</filters>", "</filters><scope><searchPaths><searchPath>/content/folder[@name='Samples']</searchPath>"
			+ "</searchPaths></scope>");

		// Only the count of the page is checked for the Samples scope; a folder name that matches
		// nothing gives no events.
		assertEquals(PAGE, days(check(runSpecification(s_admin, samples, PAGE))).size());
		assertEquals(Collections.emptyList(), days(check(runSpecification(s_admin, samples.replace("Samples", "Other"), PAGE))));
	}

	@Test
	void releaseAndCancelEndTheConversation() throws Exception
	{
		Document first = check(runSpecification(s_admin, SPEC, PAGE));
		check(request("release", first));
		// the conversation is gone: a page asked for in it starts another one
		assertNotEquals(conversationID(first), conversationID(check(request("nextPage", first))));

		Document other = check(runSpecification(s_admin, SPEC, PAGE));
		check(request("cancel", other));
		// cancel ends the conversation in the same way release does.
		assertNotEquals(conversationID(other), conversationID(check(request("nextPage", other))));
	}
}

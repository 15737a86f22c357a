package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.add;
import static com.norbevia.monitor.MonitorRequests.awaitState;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.finishedStatuses;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.pogo.DispatcherRunner.count;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.DispatcherRunner;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The background threads of the monitor service: WriteFinalHistoryService writes the final history of a finished task
 * and deletes its rows (a failed task keeps them, to be restarted); InactiveTaskCleanUp cancels the tasks that stay
 * inactive longer than its setting; BulkFinishedTaskCleanerThread deletes the rows of finished tasks entered a day
 * before the newest task; HistoryConsistencyThread purges a kept task whose history is gone from the content manager.
 * The last three first look 30 seconds after the start, then at the intervals of their settings (1 second here).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonitorCleanupTest
{
	private static String s_passport;
	/** two failed tasks, the first entered before the second */
	private static String s_failed;
	/**
	 * Both set by the Order(1) test and read by Orders 3 and 4; run without it, those tests find
	 * the fields null.
	 */
	private static String s_failedLater;

	@BeforeAll
	static void start() throws Exception
	{
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("inactive.task.cleanup.enabled", "true");
		// A duration and check interval of 1 let the Order(2) task be cancelled well within its
		// 45-second wait.
		settings.put("inactive.task.cleanup.duration", "1");
		settings.put("inactive.task.cleanup.check.interval", "1");
		settings.put("event.finished.check.interval", "1");
		settings.put("event.historyconsistencycheck.interval", "1");
		DispatcherRunner.start(settings);
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	private static void await(String sql, int expected, long millis) throws Exception
	{
		// Polls every 200 ms until the count matches or the deadline passes, then asserts once
		// more, so a match right at the deadline still passes and a miss reports the SQL.
		long end = System.currentTimeMillis() + millis;
		while (count(sql) != expected && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertEquals(expected, count(sql), sql);
	}

	@Test
	@Order(1)
	void writeFinalHistoryServiceWritesTheHistoryAndPurgesTheRows() throws Exception
	{
		String succeeded = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("region", "North") })));
		// The two failures run one after the other, so s_failed is entered before s_failedLater,
		// as the Order(3) test needs.
		s_failed = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("fail", "no printer") })));
		s_failedLater = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("fail", "no paper") })));

		assertEquals("succeeded", property(finishedHistory(s_passport, succeeded), "status"));
		assertEquals("failed", property(finishedHistory(s_passport, s_failed), "status"));
		assertEquals("failed", property(finishedHistory(s_passport, s_failedLater), "status"));
		// the rows of a finished task go; those of a failed task, which can be restarted, stay without their details
		await("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + succeeded + "'", 0, 10000);
		assertEquals(0, count("select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + succeeded + "'"));
		// The failed task loses its details first; its queue row then stays, with SDS_INSTANCE_ID
		// null.
		await("select count(*) from NC_TASK_HISTORY_DETAIL where TASK_ID = '" + s_failed + "'", 0, 10000);
		await("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + s_failed + "' and SDS_INSTANCE_ID is null", 1, 10000);
		assertEquals(1, count("select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + s_failed + "' and STATUS = 21"));
	}

	@Test
	@Order(2)
	void inactiveTaskCleanUpCancelsATaskInactiveTooLong() throws Exception
	{
		// a task whose run ends while it waits for a dependent step: it stays inactive
		String eventID = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("seconds", "1") }, background())));
		awaitState(eventID, 12);
		// A dependent step (true) keeps the task waiting after its 1-second run ends, so nothing
		// but the cleanup finishes it.
		Document added = post("monitorService", envelope(s_passport, null, add(eventID, "waiting", true)));
		assertNull(DispatcherRunner.faultString(added), () -> added.asXML());
		awaitState(eventID, 14);

		// 45 seconds cover the cleanup's first look 30 seconds after the start plus its 1-second
		// interval.
		List<String> statuses = finishedStatuses(s_passport, eventID, 45000);
		assertTrue(statuses.stream().allMatch("terminated"::equals), statuses::toString);
	}

	@Test
	@Order(3)
	void bulkFinishedTaskCleanerDeletesOldFinishedTasks() throws Exception
	{
		// the first failed task was entered two days before the newest task
		Connection connection = DispatcherRunner.connection();
		try
		{
			// Moves DATE_ENTERED back by 2 * 86400000 = 172800000 ms, two days, so only s_failed
			// lies more than a day before the newest task; s_failedLater keeps its rows.
			connection.createStatement().executeUpdate("update NC_TASK_QUEUE set DATE_ENTERED = DATE_ENTERED - " + 2 * 86400000L + " where TASK_ID = '" + s_failed + "'");
		}
		finally
		{
			connection.close();
		}

		// 45 seconds again cover the cleaner's first look 30 seconds after the start.
		await("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + s_failed + "'", 0, 45000);
		assertEquals(0, count("select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + s_failed + "'"));
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + s_failedLater + "'"));
		assertEquals(1, count("select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + s_failedLater + "'"));
	}

	@Test
	@Order(4)
	void historyConsistencyCheckPurgesAKeptTaskWhoseHistoryIsGone() throws Exception
	{
		// the history the later failed task names is no longer in the content store; that of another one is
		String kept = eventID(postAndWait(s_passport, run(REPORT, new String[] { param("fail", "no toner") })));
		// kept is a third failed task whose history stays, to show that only the task with the
		// missing history is purged.
		assertEquals("failed", property(finishedHistory(s_passport, kept), "status"));
		Connection connection = DispatcherRunner.connection();
		try
		{
			connection.createStatement().executeUpdate("update NC_TASK_QUEUE set HISTORY_STORE_ID = 'i00000000000000000000000000000gone' where TASK_ID = '" + s_failedLater + "'");
		}
		finally
		{
			connection.close();
		}

		// 10 seconds suffice here: the Order(3) test already waited past the 30-second first look
		// of the background threads.
		await("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + s_failedLater + "'", 0, 10000);
		assertEquals(0, count("select count(*) from NC_TSE_STATE_MAP where TASK_ID = '" + s_failedLater + "'"));
		assertEquals(1, count("select count(*) from NC_TASK_QUEUE where TASK_ID = '" + kept + "'"));
	}
}

/*
 * Exercises two monitor service admin operations through the embedded dispatcher with admin and
 * viewer logons. For getProperty it checks the fault or the result; for resetService it checks the
 * NC_SDS_INSTANCE rows before and after. instances reads that table directly, and after a reset
 * foreground and background report runs are checked through the MonitorRequests helpers. All tests
 * share one dispatcher started once for the class.
 */
package com.norbevia.monitor;

import static com.norbevia.monitor.MonitorRequests.REPORT;
import static com.norbevia.monitor.MonitorRequests.background;
import static com.norbevia.monitor.MonitorRequests.eventID;
import static com.norbevia.monitor.MonitorRequests.finishedHistory;
import static com.norbevia.monitor.MonitorRequests.param;
import static com.norbevia.monitor.MonitorRequests.postAndWait;
import static com.norbevia.monitor.MonitorRequests.property;
import static com.norbevia.monitor.MonitorRequests.run;
import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static com.norbevia.pogo.DispatcherRunner.post;
import static com.norbevia.pogo.DispatcherRunner.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norbevia.pogo.DispatcherRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * getProperty (a setting of the service, for holders of canUsePortalAdministrationTool) and resetService (a restart
 * of the monitor service as a new server instance, for holders of canUseMonitorActivityTool). admin holds both,
 * viewer neither.
 */
class MonitorAdminTest
{
	/**
	 * getProperty expects the reply "4" for this setting.
	 */
	private static final String GET_PROPERTY = "<bus:getProperty><name xsi:type=\"xsd:string\">run.task.max.threads</name></bus:getProperty>";
	private static final String RESET_SERVICE = "<bus:resetService/>";

	@BeforeAll
	static void start() throws Exception
	{
		DispatcherRunner.start();
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	/**
	 * @return the server instances registered in NC_SDS_INSTANCE
	 */
	private static List<String> instances() throws Exception
	{
		List<String> ids = new ArrayList<String>();
		Connection connection = DispatcherRunner.connection();
		try
		{
			ResultSet rs = connection.createStatement().executeQuery("select INSTANCE_ID from NC_SDS_INSTANCE");
			while (rs.next())
			{
				// Trimmed, so comparisons ignore blanks around the stored value.
				ids.add(rs.getString(1).trim());
			}
			return ids;
		}
		finally
		{
			connection.close();
		}
	}

	@Test
	void getProperty() throws Exception
	{
		Document reply = post("monitorService", envelope(DispatcherRunner.logon("admin", "admin"), null, GET_PROPERTY));
		assertNull(faultString(reply), () -> reply.asXML());
		assertEquals("4", text(reply, "//*[local-name()='getPropertyResponse']/result"));
	}

	@Test
	void getPropertyWithoutTheCapabilityIsRefused() throws Exception
	{
		Document reply = post("monitorService", envelope(DispatcherRunner.logon("viewer", "viewer"), null, GET_PROPERTY));
		assertNotNull(faultString(reply), () -> reply.asXML());
		// Besides the fault, no result element comes back for the viewer.
		assertNull(text(reply, "//*[local-name()='getPropertyResponse']/result"));
	}

	@Test
	void resetService() throws Exception
	{
		String passport = DispatcherRunner.logon("admin", "admin");
		List<String> before = instances();
		// Exactly one instance beforehand, so the comparisons below are between single ids.
		assertEquals(1, before.size(), before::toString);

		Document reply = post("monitorService", envelope(passport, null, RESET_SERVICE));
		assertNull(faultString(reply), () -> reply.asXML());
		// A changed list shows that the reset registered a new instance.
		assertNotEquals(before, instances());

		// the service runs again, as another server instance
		String eventID = eventID(postAndWait(passport, run(REPORT, new String[] { param("region", "South") })));
		assertEquals("succeeded", property(finishedHistory(passport, eventID), "status"));
		// a background run is queued and run by the capacity workers again
		String queued = eventID(postAndWait(passport, run(REPORT, new String[] { param("region", "East") }, background())));
		assertEquals("succeeded", property(finishedHistory(passport, queued), "status"));
		// Still only one instance after the runs, so the old one was replaced rather than kept
		// beside the new one.
		List<String> after = instances();
		assertEquals(1, after.size(), after::toString);
		assertNotEquals(before, after);
	}

	@Test
	void resetServiceWithoutTheCapabilityDoesNothing() throws Exception
	{
		List<String> before = instances();

		Document reply = post("monitorService", envelope(DispatcherRunner.logon("viewer", "viewer"), null, RESET_SERVICE));
		// Unlike getProperty, viewer gets no fault here; only the unchanged instance list shows
		// that nothing was reset.
		assertNull(faultString(reply), () -> reply.asXML());
		assertEquals(before, instances());
	}
}

/*
 * Starts the dispatcher once for the class through DispatcherRunner, logs on as admin, and checks
 * how requests reach services. It looks services up in the engine's handler pool, then posts SOAP
 * envelopes in three ways: by URL path, as a multipart body with an empty path, and to a path that
 * names no service. The passport taken in start() is shared by every test, so start() must finish
 * before any post. stop() shuts the dispatcher after the last test.
 */
package com.norbevia.pogo;

import static com.norbevia.pogo.DispatcherRunner.envelope;
import static com.norbevia.pogo.DispatcherRunner.faultString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.PogoEngine;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dispatcher: it starts the services of its settings and routes requests to them.
 */
class DispatcherTest
{
	/**
	 * Query body asking for the defaultName of the object at search path "~". The tests expect
	 * "admin", the user logged on in start().
	 */
	private static final String QUERY_ACCOUNT = "<bus:query><search xsi:type=\"bus:searchPathMultipleObject\">~</search>"
		+ "<properties xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"bus:propEnum[1]\"><item>defaultName</item></properties>"
		+ "<sortBy xsi:nil=\"true\"/><options xsi:nil=\"true\"/></bus:query>";

	/**
	 * Set once in start() and read by every test. Static because the JUnit class callbacks are
	 * static.
	 */
	private static String s_passport;

	@BeforeAll
	static void start() throws Exception
	{
		DispatcherRunner.start();
		// Runs after the dispatcher is started. The passport it returns goes into every envelope
		// the tests build.
		s_passport = DispatcherRunner.logon("admin", "admin");
	}

	@AfterAll
	static void stop()
	{
		DispatcherRunner.stop();
	}

	@Test
	void theServicesOfTheSettingsAreStarted()
	{
		for (String name : new String[] { "contentManagerService", "eventManagementService", "monitorService" })
		{
			// Looks the service up by its name in the engine's pool. A null here means no handler
			// of that name was registered.
			Handler handler = PogoEngine.getInstance().getHandlerPool().find(name);
			assertNotNull(handler, name);
			// The cast assumes each listed service's handler is a BasicHandler. Any other handler
			// type would fail the test with a ClassCastException rather than an assertion.
			assertTrue(((BasicHandler) handler).isStartable(), name);
		}
	}

	@Test
	void aRequestIsRoutedByItsURLPath() throws Exception
	{
		// The service is named only by the path "/contentManagerService". The envelope carries the
		// passport and no signer.
		Document response = DispatcherRunner.post("/contentManagerService", xml(), envelope(s_passport, null, QUERY_ACCOUNT)
			.getBytes(StandardCharsets.UTF_8));
		// The supplier builds the response text only when the assertion fails, so the fault can be
		// read in the report.
		assertNull(faultString(response), () -> response.asXML());
		// The XPath accepts any element under result and reads the value of its defaultName.
		assertEquals("admin", DispatcherRunner.text(response, "//result/*/defaultName/value"));
	}

	@Test
	void aMIMERequestIsReadFromItsFirstPart() throws Exception
	{
		String boundary = "part-boundary";
		// The first part holds the SOAP envelope and the second a text/plain attachment. Parts are
		// separated by CRLF and "--" plus the boundary, and the body ends with the boundary
		// followed by "--".
		String body = "--" + boundary + "\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n" + envelope(s_passport, null, QUERY_ACCOUNT)
			+ "\r\n--" + boundary + "\r\nContent-Type: text/plain\r\n\r\nan attachment\r\n--" + boundary + "--\r\n";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "multipart/related; type=\"text/xml\"; boundary=\"" + boundary + "\"");
		// With an empty path below, this header is the only part of the request that names the
		// service.
		headers.put("SOAPAction", "http://www.ibm.com/xmlns/prod/norbevia/contentManagerService/201101/");
		Document response = DispatcherRunner.post("", headers, body.getBytes(StandardCharsets.UTF_8));
		assertEquals("admin", DispatcherRunner.text(response, "//result/*/defaultName/value"), () -> response.asXML());
	}

	@Test
	void aRequestForNoServiceIsAClientFault() throws Exception
	{
		// Same valid envelope and passport as the routed request, so only the unknown path
		// differs.
		Document response = DispatcherRunner.post("/noSuchService", xml(), envelope(s_passport, null, QUERY_ACCOUNT).getBytes(StandardCharsets.UTF_8));
		assertNotNull(faultString(response));
		// The fault code marks the error as the caller's, not the server's.
		assertEquals("SOAP-ENV:Client", DispatcherRunner.text(response, "//faultcode"));
	}

	@Test
	void anUnknownPassportIsRefused() throws Exception
	{
		// Uses the overload without headers, and a path with no leading slash. The passport text
		// is not one that logon returned.
		Document response = DispatcherRunner.post("contentManagerService", envelope("no-such-passport", null, QUERY_ACCOUNT));
		assertTrue(DispatcherRunner.text(response, "//faultcode").endsWith("Client.security"), () -> response.asXML());
	}

	private static Map<String, String> xml()
	{
		// A new map on each call, so a test that adds headers cannot change another test's
		// request.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		return headers;
	}
}

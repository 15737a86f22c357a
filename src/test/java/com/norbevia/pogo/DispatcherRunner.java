package com.norbevia.pogo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Test support: starts the dispatcher of conf/dispatcher.xml in this process (on a free port, with an in-memory
 * H2 database of its own), posts SOAP envelopes to it and stops it. One dispatcher per process: surefire runs each
 * test class in a JVM of its own.
 */
public final class DispatcherRunner
{
	public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String BUS = "http://developer.norbevia.com/schemas/bibus/3/";

	private static Dispatcher s_dispatcher;
	private static String s_databaseURL;

	private DispatcherRunner()
	{
	}

	/**
	 * Starts the dispatcher with the shipped settings and content file, a free port and a database of its own.
	 *
	 * @param overrides settings that replace those of conf/dispatcher.xml (may be empty)
	 */
	public static Dispatcher start(Map<String, String> overrides) throws Exception
	{
		return start(new File(Dispatcher.DEFAULT_SETTINGS), overrides);
	}

	/**
	 * Starts the dispatcher of another settings file (e.g. one with fewer services), with the shipped content file
	 * (conf/content.xml), a free port and a database of its own.
	 */
	public static synchronized Dispatcher start(File settingsFile, Map<String, String> overrides) throws Exception
	{
		Map<String, String> settings = new HashMap<String, String>();
		// Port 0 lets the system pick a free port. getURL gives the one actually used.
		settings.put("dispatcher.port", "0");
		settings.put("content.file", new File("conf/content.xml").getAbsolutePath());
		// nanoTime gives each start a database of its own. DB_CLOSE_DELAY=-1 keeps it alive while
		// no connection is open, which connection() and count need because they close each
		// connection they use. Lock waits time out after 10000 ms.
		settings.put("database.url", "jdbc:h2:mem:test" + System.nanoTime() + ";MODE=DB2;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
		// Overrides are applied last, so they can replace these defaults too. The database URL is
		// read afterwards, so connection() uses an overridden one.
		settings.putAll(overrides);
		s_databaseURL = settings.get("database.url");
		s_dispatcher = Dispatcher.start(settingsFile, settings);
		return s_dispatcher;
	}

	public static Dispatcher start() throws Exception
	{
		return start(new HashMap<String, String>());
	}

	public static synchronized void stop()
	{
		// Stopping twice, or before any start, does nothing.
		if (s_dispatcher != null)
		{
			s_dispatcher.stop();
			s_dispatcher = null;
		}
	}

	/**
	 * Posts the envelope to the service (SOAPAction http://www.ibm.com/xmlns/prod/norbevia/SERVICE/201101/).
	 *
	 * @return the response envelope (a fault too)
	 */
	public static Document post(String service, String envelope) throws IOException, DocumentException
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		// Every service shares the dispatcher's base URL, so only the SOAPAction names the
		// service. For example, monitorService gives an action ending in "monitorService/201101/".
		headers.put("SOAPAction", "http://www.ibm.com/xmlns/prod/norbevia/" + service + "/201101/");
		return post("", headers, envelope.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Posts a request as it is to the dispatcher's URL plus the path (e.g. "/contentManagerService").
	 *
	 * @param headers the HTTP headers (Content-Type, SOAPAction, ...)
	 * @return the response envelope (a fault too)
	 */
	public static Document post(String path, Map<String, String> headers, byte[] body) throws IOException, DocumentException
	{
		HttpURLConnection connection = (HttpURLConnection) new java.net.URL(s_dispatcher.getURL() + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(10000);
		// The read timeout is long enough for a foreground run to answer within a single request.
		connection.setReadTimeout(120000);
		for (Map.Entry<String, String> header : headers.entrySet())
		{
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		// From status 400 on, getInputStream throws, so the body is read from the error stream.
		// This is how SOAP faults are parsed too.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		try
		{
			// Always decoded as UTF-8, whatever charset the response declares.
			return DocumentHelper.parseText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @param passport the passport of the bus header, null for none
	 * @param signer   the trusted component that signs the request (bus header CAMProtect: "CM", "JSM"), null for none
	 * @param body     the operation, SOAP-encoded, with the prefixes SOAP-ENC, xsi, xsd and bus
	 * @return a SOAP envelope with a bus header
	 */
	public static String envelope(String passport, String signer, String body)
	{
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:bus=\"" + BUS + "\">"
			+ "<SOAP-ENV:Header><bus:biBusHeader xsi:type=\"bus:biBusHeader\">"
			+ (passport == null ? "" : "<CAM xsi:type=\"bus:CAM\"><CAMPassport xsi:type=\"bus:CAMPassport\"><id>" + passport + "</id></CAMPassport></CAM>")
			+ (signer == null ? "" : "<CAMProtect>" + signer + "</CAMProtect>")
			+ "</bus:biBusHeader></SOAP-ENV:Header>"
			+ "<SOAP-ENV:Body SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/**
	 * Logs on to the content manager stand-in with an account of the content file (admin/admin, viewer/viewer).
	 *
	 * @return the passport
	 */
	public static String logon(String user, String password) throws IOException, DocumentException
	{
		// The credentials are xmlEncodedXML, an XML document carried as text, so their markup is
		// escaped.
		String credential = "&lt;credential&gt;&lt;username&gt;" + user + "&lt;/username&gt;&lt;password&gt;" + password
			+ "&lt;/password&gt;&lt;/credential&gt;";
		Document response = post("contentManagerService", envelope(null, null,
			"<bus:logon><credentials xsi:type=\"bus:xmlEncodedXML\">" + credential + "</credentials></bus:logon>"));
		Element id = (Element) response.selectSingleNode("//*[local-name()='CAMPassport']/id");
		if (id == null)
		{
			throw new IllegalStateException("The logon of " + user + " failed: " + response.asXML());
		}
		return id.getText();
	}

	/**
	 * @return a new connection to the dispatcher's database (the NC_* tables)
	 */
	public static Connection connection() throws SQLException
	{
		return DriverManager.getConnection(s_databaseURL, "sa", "");
	}

	/**
	 * @return the number of rows the SQL query ("select count(*) ...") counts
	 */
	public static int count(String sql) throws SQLException
	{
		Connection connection = connection();
		try
		{
			ResultSet rs = connection.createStatement().executeQuery(sql);
			// Expects a query that returns at least one row.
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			connection.close();
		}
	}

	/**
	 * @return the fault string of the response, null if it is no fault
	 */
	public static String faultString(Document response)
	{
		// Matched by local name, so the SOAP prefix does not matter. The result is null when the
		// response holds no fault.
		Element fault = (Element) response.selectSingleNode("//*[local-name()='Fault']");
		return fault == null ? null : fault.elementText("faultstring");
	}

	/**
	 * @return the texts of the elements the XPath (local names: use *[local-name()='x'] or unqualified names) selects
	 */
	public static String text(Document response, String xpath)
	{
		// The XPath must select an element, since the result is cast to Element.
		Element element = (Element) response.selectSingleNode(xpath);
		return element == null ? null : element.getText();
	}
}

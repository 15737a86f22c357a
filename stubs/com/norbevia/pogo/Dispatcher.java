// Stand-in for the dispatcher of the reporting server: hosts the service handlers and serves their SOAP requests over HTTP.
package com.norbevia.pogo;

import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.capacity.ServiceCapacityConfiguration;
import com.norbevia.pogo.capacity.ServiceCapacityMediator;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.pogo.pdk.SOAPException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The dispatcher: reads its settings file, creates the handlers it names and runs their lifecycle (compose,
 * configure, initialize, start, allServicesStarted; stop and dispose when it stops), and serves SOAP over HTTP on
 * 127.0.0.1. The settings file:
 * <pre>
 * &lt;dispatcher&gt;
 *   &lt;setting name="dispatcher.port"&gt;9300&lt;/setting&gt;      (0: a free port)
 *   &lt;setting name="..."&gt;...&lt;/setting&gt;                     (handed to every handler's configure)
 *   &lt;handler name="eventManagementService" class="com.norbevia.ems.EventManagementServiceHandler"&gt;
 *     &lt;parameter name="isSchedulerEnabled"&gt;true&lt;/parameter&gt;   (the handler's own element: getConfig())
 *   &lt;/handler&gt;
 * &lt;/dispatcher&gt;
 * </pre>
 * A system property overrides the setting of the same name. A setting whose name ends in ".file" names a file
 * relative to the settings file. The setting "internalDispatcher"
 * (the URL the services reach each other by) is this dispatcher's, http://127.0.0.1:PORT/bus, unless set. A setting
 * "capacity.SERVICE" gives the capacity of a service (how many requests it runs at once) to the ServiceCapacityMediator.
 * <p>
 * A request (a POST of a SOAP envelope, or of a MIME message whose first part is one) goes to the handler whose
 * attribute "actions" (SOAPAction prefixes, space-separated) has a prefix of its SOAPAction, else to the one named by the
 * service segment of its SOAPAction (http://www.ibm.com/xmlns/prod/norbevia/SERVICE/... or
 * http://developer.norbevia.com/schemas/SERVICE/...), else by the last segment of the URL path (/bus/SERVICE), else by
 * the namespace of its operation (a prefix of "actions", else .../schemas/SERVICE/...). The handler gets a MessageContext with "request.envelope";
 * an AsyncService the handler gives for it (Asyncable) runs it, else the handler's invoke. The answer is the envelope
 * of the MessageContext's response, or a SOAP fault (HTTP 500).
 */
public class Dispatcher implements HttpHandler
{
	public static final String DEFAULT_SETTINGS = "conf/dispatcher.xml"; //$NON-NLS-1$

	private static final String PORT = "dispatcher.port"; //$NON-NLS-1$
	private static final String INTERNAL_DISPATCHER = "internalDispatcher"; //$NON-NLS-1$
	private static final String CAPACITY = "capacity."; //$NON-NLS-1$
	private static final String REQUEST_ENVELOPE = "request.envelope"; //$NON-NLS-1$
	private static final Pattern ACTION_SERVICE = Pattern.compile("/(?:xmlns/prod/norbevia|schemas)/([^/]+)/"); //$NON-NLS-1$

	private static final Logger s_logger = LogManager.getLogger(Dispatcher.class);

	private final Properties m_settings = new Properties();
	private final List<Handler> m_handlers = new ArrayList<Handler>();
	/** SOAPAction prefixes (attribute "actions" of a handler) and the handler they go to */
	private final Map<String, Handler> m_actions = new java.util.LinkedHashMap<String, Handler>();
	private HttpServer m_server;
	private ExecutorService m_executor;
	private URL m_url;

	private Dispatcher()
	{
	}

	/**
	 * Starts the dispatcher of the settings file (default conf/dispatcher.xml) and runs it until the process ends.
	 */
	public static void main(String[] args) throws Exception
	{
		final Dispatcher dispatcher = start(new File(args.length > 0 ? args[0] : DEFAULT_SETTINGS), Collections.<String, String> emptyMap());
		Runtime.getRuntime().addShutdownHook(new Thread("DispatcherShutdown") //$NON-NLS-1$
		{
			public void run()
			{
				dispatcher.stop();
			}
		});
		System.out.println("Dispatcher started: " + dispatcher.getURL()); //$NON-NLS-1$
	}

	/**
	 * Starts a dispatcher (one per process: the services keep their state in singletons).
	 *
	 * @param settingsFile the settings file
	 * @param overrides    settings that replace those of the file
	 */
	public static Dispatcher start(File settingsFile, Map<String, String> overrides) throws Exception
	{
		Dispatcher dispatcher = new Dispatcher();
		dispatcher.run(settingsFile, overrides);
		return dispatcher;
	}

	/**
	 * @return the URL requests are posted to (the setting "internalDispatcher")
	 */
	public URL getURL()
	{
		return m_url;
	}

	private void run(File settingsFile, Map<String, String> overrides) throws Exception
	{
		Document settings = new SAXReader().read(settingsFile);
		File dir = settingsFile.getAbsoluteFile().getParentFile();
		for (Iterator<?> it = settings.getRootElement().elementIterator("setting"); it.hasNext();) //$NON-NLS-1$
		{
			Element setting = (Element) it.next();
			m_settings.setProperty(setting.attributeValue("name"), setting.getTextTrim()); //$NON-NLS-1$
		}
		m_settings.putAll(overrides);
		for (String name : m_settings.stringPropertyNames())
		{
			m_settings.setProperty(name, System.getProperty(name, m_settings.getProperty(name)));
			File file = new File(m_settings.getProperty(name));
			if (name.endsWith(".file") && !file.isAbsolute() && m_settings.getProperty(name).length() > 0) //$NON-NLS-1$
			{
				m_settings.setProperty(name, new File(dir, file.getPath()).getPath());
			}
		}

		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(m_settings.getProperty(PORT, "0"))), 0); //$NON-NLS-1$
		m_url = new URL("http://127.0.0.1:" + m_server.getAddress().getPort() + "/bus"); //$NON-NLS-1$ //$NON-NLS-2$
		if (m_settings.getProperty(INTERNAL_DISPATCHER) == null)
		{
			m_settings.setProperty(INTERNAL_DISPATCHER, m_url.toString());
		}

		PogoEngine engine = PogoEngine.getInstance();
		for (Iterator<?> it = settings.getRootElement().elementIterator("handler"); it.hasNext();) //$NON-NLS-1$
		{
			Element element = (Element) it.next();
			BasicHandler handler = (BasicHandler) Class.forName(element.attributeValue("class")).getConstructor().newInstance(); //$NON-NLS-1$
			handler.setName(element.attributeValue("name")); //$NON-NLS-1$
			handler.setConfig(element);
			engine.getHandlerPool().add(handler);
			m_handlers.add(handler);
			String actions = element.attributeValue("actions"); //$NON-NLS-1$
			if (actions != null)
			{
				for (String prefix : actions.trim().split("\\s+")) //$NON-NLS-1$
				{
					m_actions.put(prefix, handler);
				}
			}
		}

		for (String name : m_settings.stringPropertyNames())
		{
			if (name.startsWith(CAPACITY))
			{
				ServiceCapacityMediator.getInstance().update(new ServiceCapacityConfiguration(name.substring(CAPACITY.length()), "", //$NON-NLS-1$
					Integer.parseInt(m_settings.getProperty(name).trim())));
			}
		}

		m_executor = Executors.newCachedThreadPool();
		m_server.setExecutor(m_executor);
		m_server.createContext("/", this); //$NON-NLS-1$
		m_server.start();

		for (Handler handler : m_handlers)
		{
			handler.compose(engine);
		}
		for (Handler handler : m_handlers)
		{
			handler.configure(new Configuration(m_settings));
		}
		for (Handler handler : m_handlers)
		{
			handler.initialize();
		}
		for (Handler handler : m_handlers)
		{
			handler.start();
		}
		for (Handler handler : m_handlers)
		{
			handler.allServicesStarted();
		}
		s_logger.info("Dispatcher " + m_url + " started the services " + names()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Stops and disposes the handlers (in the reverse order) and stops serving.
	 */
	public void stop()
	{
		for (int i = m_handlers.size() - 1; i >= 0; i--)
		{
			try
			{
				m_handlers.get(i).stop();
			}
			catch (RuntimeException e)
			{
				s_logger.warn("The service " + m_handlers.get(i).getName() + " failed to stop.", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (int i = m_handlers.size() - 1; i >= 0; i--)
		{
			m_handlers.get(i).dispose();
		}
		m_server.stop(0);
		m_executor.shutdownNow();
		s_logger.info("Dispatcher " + m_url + " stopped."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (Handler handler : m_handlers)
		{
			names.add(handler.getName());
		}
		return names;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		BIBusEnvelope response;
		String status = null;
		try
		{
			if (!"POST".equals(exchange.getRequestMethod())) //$NON-NLS-1$
			{
				response = fault("SOAP-ENV:Client", "Only SOAP requests are served here (POST)."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				BIBusEnvelope request = readRequest(exchange);
				MessageContext mc = new MessageContext();
				mc.setProperty(REQUEST_ENVELOPE, request);
				Handler handler = route(exchange, request);
				if (handler == null)
				{
					response = fault("SOAP-ENV:Client", "No service of this dispatcher serves the request."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if (handler instanceof BasicHandler && !((BasicHandler) handler).isStartable())
				{
					response = fault("SOAP-ENV:Server", "The service " + handler.getName() + " did not start."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else
				{
					AsyncService async = handler instanceof Asyncable ? ((Asyncable) handler).getAsyncRequest(mc) : null;
					if (async != null)
					{
						async.invoke(mc);
					}
					else
					{
						handler.invoke(mc);
					}
					if (mc.getFault() != null)
					{
						response = fault("SOAP-ENV:Server", mc.getFault().getFaultString()); //$NON-NLS-1$
					}
					else
					{
						response = mc.getResponseName() == null ? null : (BIBusEnvelope) mc.getProperty(mc.getResponseName() + ".envelope"); //$NON-NLS-1$
						status = (String) mc.getProperty(mc.getResponseName() + ".status_code"); //$NON-NLS-1$
						if (response == null)
						{
							response = fault("SOAP-ENV:Server", "The service " + handler.getName() + " gave no response."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				}
			}
		}
		catch (SOAPException e)
		{
			response = fault("SOAP-ENV:Client", e.getMessage()); //$NON-NLS-1$
		}
		catch (Throwable e)
		{
			// whatever failed, the client gets an answer
			s_logger.warn("The request failed.", e); //$NON-NLS-1$
			response = fault("SOAP-ENV:Server", e.getMessage() == null ? e.toString() : e.getMessage()); //$NON-NLS-1$
		}

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		response.writeAsXML(body);
		int code = status != null ? Integer.parseInt(status) : response.getFaultString() != null ? 500 : 200;
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(code, body.size());
		OutputStream out = exchange.getResponseBody();
		out.write(body.toByteArray());
		out.close();
	}

	/**
	 * @return the envelope of the request: the body, or the first part of a MIME body
	 */
	private static BIBusEnvelope readRequest(HttpExchange exchange) throws IOException, SOAPException
	{
		byte[] body;
		InputStream in = exchange.getRequestBody();
		try
		{
			body = in.readAllBytes();
		}
		finally
		{
			in.close();
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type"); //$NON-NLS-1$
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) //$NON-NLS-1$
		{
			try
			{
				BodyPart root = new MimeMultipart(new ByteArrayDataSource(body, contentType)).getBodyPart(0);
				return new BIBusEnvelope(new InputStreamReader(root.getInputStream(), "UTF-8")); //$NON-NLS-1$
			}
			catch (MessagingException e)
			{
				throw new SOAPException("The MIME request cannot be read: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		return new BIBusEnvelope(new InputStreamReader(new java.io.ByteArrayInputStream(body), "UTF-8")); //$NON-NLS-1$
	}

	/**
	 * @return the handler of the service the request names, null if none
	 */
	private Handler route(HttpExchange exchange, BIBusEnvelope request)
	{
		String action = exchange.getRequestHeaders().getFirst("SOAPAction"); //$NON-NLS-1$
		Handler handler = null;
		for (Map.Entry<String, Handler> prefix : m_actions.entrySet())
		{
			if (handler == null && action != null && action.replace("\"", "").startsWith(prefix.getKey())) //$NON-NLS-1$ //$NON-NLS-2$
			{
				handler = prefix.getValue();
			}
		}
		if (handler == null && action != null)
		{
			handler = find(ACTION_SERVICE.matcher(action.replace("\"", "") + "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (handler == null)
		{
			String path = exchange.getRequestURI().getPath();
			handler = PogoEngine.getInstance().getHandlerPool().find(path.substring(path.lastIndexOf('/') + 1));
		}
		Iterator<?> operations = request.getBody().elementIterator();
		String namespace = operations.hasNext() ? ((Element) operations.next()).getNamespaceURI() : null;
		for (Map.Entry<String, Handler> prefix : m_actions.entrySet())
		{
			if (handler == null && namespace != null && namespace.startsWith(prefix.getKey()))
			{
				handler = prefix.getValue();
			}
		}
		if (handler == null && namespace != null)
		{
			handler = find(ACTION_SERVICE.matcher(namespace + "/")); //$NON-NLS-1$
		}
		return handler;
	}

	private Handler find(Matcher matcher)
	{
		while (matcher.find())
		{
			Handler handler = PogoEngine.getInstance().getHandlerPool().find(matcher.group(1));
			if (handler != null && m_handlers.contains(handler))
			{
				return handler;
			}
		}
		return null;
	}

	private static BIBusEnvelope fault(String faultCode, String faultString)
	{
		BIBusEnvelope envelope = new BIBusEnvelope();
		envelope.createFaultElement(faultCode, faultString == null ? "" : faultString); //$NON-NLS-1$
		return envelope;
	}
}

package com.norbevia.jsmcommon.http;

import com.norbevia.jsmcommon.property.CRNProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A SOAP request posted to the dispatcher (setting "internalDispatcher", its SOAP endpoint URL).
 */
public class HTTPRequest
{
	private static final String DISPATCHER_SETTING = "internalDispatcher"; //$NON-NLS-1$

	private final String m_soapAction;
	private final String m_url;
	private String m_requestBody;

	public HTTPRequest(String soapAction)
	{
		m_soapAction = soapAction;
		// The URL is read once here, so a later change of the setting does not affect this
		// request.
		m_url = CRNProperties.getInstance().getProperties().getProperty(DISPATCHER_SETTING);
	}

	/**
	 * @return the URL the request is posted to, null if the setting is missing
	 */
	public String getURL()
	{
		return m_url;
	}

	/**
	 * @param body the SOAP envelope to post
	 */
	public void setRequestBody(String body)
	{
		m_requestBody = body;
	}

	/**
	 * Posts the request.
	 *
	 * @return the response (a SOAP envelope, also for a fault)
	 * @throws IOException if the dispatcher cannot be reached or gives no response
	 */
	public String retrieveContent() throws IOException
	{
		if (m_url == null)
		{
			throw new IOException("The setting " + DISPATCHER_SETTING + " is missing."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
		try
		{
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
			// The SOAPAction value is sent in double quotes, as SOAP 1.1 expects; a null action
			// gives "".
			connection.setRequestProperty("SOAPAction", "\"" + (m_soapAction == null ? "" : m_soapAction) + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			OutputStream out = connection.getOutputStream();
			try
			{
				// A null body posts an empty request.
				out.write((m_requestBody == null ? "" : m_requestBody).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
			finally
			{
				// The request body is closed before the response code is asked for.
				out.close();
			}
			// a SOAP fault comes with an error status: its envelope is the response all the same
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// The error stream can be null, e.g. when an error status comes without a body.
			if (in == null)
			{
				throw new IOException("No response from " + m_url + " (HTTP " + connection.getResponseCode() + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
				{
					bytes.write(buffer, 0, n);
				}
				// The response is decoded as UTF-8, the same charset declared for the request.
				return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			// Runs on every path, including the IOExceptions above.
			connection.disconnect();
		}
	}
}

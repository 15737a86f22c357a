package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.util.Headers;

/**
 * Run spec of a task that sends one request (a SOAP action with its body) to a service.
 */
public class BiBusRequestSpec extends BiBusSpec
{
	static final long serialVersionUID = 70011007L;

	/** the headers of the request */
	public Headers headers;

	public String soapAction;

	/** the body of the request, as XML text */
	public String requestBody;

	/** true if the task stays inactive after the request, until the service notifies its end */
	public boolean inactiveAfterRequest;

	public BiBusRequestSpec(Headers headers)
	{
		// headers must not be null; the base spec holds the same header object as headers.
		super(headers.getBiBusHeader());
		this.headers = headers;
	}
}

package com.norbevia.jsmcommon.soap.client;

import java.io.Serializable;

/**
 * A MIME attachment of a request, kept with a task (serializable) so that it can be sent on with the
 * task's requests to the services that run it.
 */
public class Attachment implements Serializable
{
	/**
	 * The same serialization id as the other serializable classes of these packages.
	 */
	static final long serialVersionUID = 70009003L;

	private final String m_contentId;
	private final String m_contentType;
	/**
	 * The content is held in full, so a serialized task can send it again without the original
	 * message.
	 */
	private final byte[] m_content;

	public Attachment(String contentId, String contentType, byte[] content)
	{
		m_contentId = contentId;
		m_contentType = contentType;
		m_content = content;
	}

	public String getContentId()
	{
		return m_contentId;
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public byte[] getContent()
	{
		return m_content;
	}
}

package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The headers of a request sent over the bus: the bus header and extra SOAP header blocks
 * (e.g. a WS-Addressing ReplyTo).
 */
public class Headers implements Serializable
{
	/**
	 * Changing this value makes serialized instances written earlier unreadable.
	 */
	static final long serialVersionUID = 70009003L;

	/**
	 * Set once; the constructor does not check for null.
	 */
	private final BiBusHeader m_biBusHeader;
	private List<Element> m_extraHeaders = new ArrayList<Element>();

	public Headers(BiBusHeader biBusHeader)
	{
		m_biBusHeader = biBusHeader;
	}

	public BiBusHeader getBiBusHeader()
	{
		return m_biBusHeader;
	}

	/**
	 * @return the extra header blocks (never null)
	 */
	public List<Element> getExtraHeaders()
	{
		return m_extraHeaders;
	}

	public void setExtraHeaders(List<Element> extraHeaders)
	{
		// Null is stored as an empty list, so the getters never see null. A given list is kept
		// itself, not copied, so later changes to it show here.
		m_extraHeaders = extraHeaders == null ? new ArrayList<Element>() : extraHeaders;
	}

	/**
	 * @return the extra header block named ReplyTo (any namespace), null if there is none
	 */
	public Element getReplyToElement()
	{
		// getName is the local name, so ReplyTo matches with any prefix or namespace. The first
		// match wins.
		for (Element element : m_extraHeaders)
		{
			if ("ReplyTo".equals(element.getName())) //$NON-NLS-1$
			{
				return element;
			}
		}
		return null;
	}
}

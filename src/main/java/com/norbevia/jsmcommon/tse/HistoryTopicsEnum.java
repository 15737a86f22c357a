package com.norbevia.jsmcommon.tse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The topics of a run history that can be passed to a task as parameters: who ran it, when it
 * was requested and started, its status, the dispatcher that ran it and its messages. A
 * parameter names a topic by its topic name.
 */
public final class HistoryTopicsEnum
{
	public static final HistoryTopicsEnum RAN_BY = new HistoryTopicsEnum("Ran by"); //$NON-NLS-1$
	public static final HistoryTopicsEnum REQUEST_TIME = new HistoryTopicsEnum("Request time"); //$NON-NLS-1$
	public static final HistoryTopicsEnum START_TIME = new HistoryTopicsEnum("Start time"); //$NON-NLS-1$
	public static final HistoryTopicsEnum STATUS = new HistoryTopicsEnum("Status"); //$NON-NLS-1$
	public static final HistoryTopicsEnum DISPATCHER = new HistoryTopicsEnum("Dispatcher"); //$NON-NLS-1$
	public static final HistoryTopicsEnum MESSAGES = new HistoryTopicsEnum("Messages"); //$NON-NLS-1$

	/**
	 * Fixed order in which getTypeEnum tries the topics; the list cannot be changed.
	 */
	private static final List<HistoryTopicsEnum> s_topics = Collections.unmodifiableList(Arrays.asList(
		new HistoryTopicsEnum[] { RAN_BY, REQUEST_TIME, START_TIME, STATUS, DISPATCHER, MESSAGES }));

	private final String m_name;

	private HistoryTopicsEnum(String name)
	{
		m_name = name;
	}

	/**
	 * @return all topics
	 */
	public static List getTopics()
	{
		return s_topics;
	}

	/**
	 * @return the topic with the given topic name (case ignored), or null
	 */
	public static HistoryTopicsEnum getTypeEnum(String name, Locale locale)
	{
		for (int i = 0; name != null && i < s_topics.size(); i++)
		{
			HistoryTopicsEnum topic = s_topics.get(i);
			// The name is trimmed and may be either form, so " request_time " finds REQUEST_TIME
			// ("Request time").
			if (topic.getTopicName(locale).equalsIgnoreCase(name.trim()) || topic.getEscapedTopic(locale).equalsIgnoreCase(name.trim()))
			{
				return topic;
			}
		}
		return null;
	}

	/**
	 * @return the name of the topic (one name for all locales)
	 */
	public String getTopicName(Locale locale)
	{
		// The locale is ignored; names are the same for all locales.
		return m_name;
	}

	/**
	 * @return the name of the topic as a parameter name: letters and digits, the rest as '_'
	 */
	public String getEscapedTopic(Locale locale)
	{
		String name = getTopicName(locale);
		StringBuffer escaped = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// For example, "Ran by" gives "Ran_by" and "Request time" gives "Request_time".
			escaped.append(Character.isLetterOrDigit(c) ? c : '_');
		}
		return escaped.toString();
	}

	public String toString()
	{
		return m_name;
	}
}

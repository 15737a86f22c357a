package com.norbevia.jsmcommon.logging;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.version.IVersionInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.CloseableThreadContext;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * The logger of a category. Texts of message codes come from the message bundle (I18NUtil);
 * entries go to the log4j logger named as the category, audit properties and the thread's
 * properties (ThreadProperties) go into the log4j thread context of the entry.
 */
public class SDSLogger implements ISDSLogger
{
	/**
	 * One logger per category, created on first request and never removed; guarded by the map's
	 * own lock.
	 */
	private static final Map<SDSCategory, SDSLogger> s_loggers = new HashMap<SDSCategory, SDSLogger>();

	private final SDSCategory m_category;
	private final Logger m_logger;

	private SDSLogger(SDSCategory category)
	{
		m_category = category;
		m_logger = org.apache.logging.log4j.LogManager.getLogger(category.getName());
	}

	public static SDSLogger getLogger(SDSCategory category)
	{
		synchronized (s_loggers)
		{
			SDSLogger logger = s_loggers.get(category);
			if (logger == null)
			{
				logger = new SDSLogger(category);
				s_loggers.put(category, logger);
			}
			return logger;
		}
	}

	/**
	 * @return the locale the texts of the log are written in
	 */
	public static Locale getLocale()
	{
		// Read on every call, so a change of the JVM default applies to later entries.
		return Locale.getDefault();
	}

	public boolean isLoggingAt(SDSLevel level)
	{
		return m_logger.isEnabled(level.getLevel());
	}

	public void log(SDSLevel level, I18NCode code)
	{
		log(level, code, null, null);
	}

	public void log(SDSLevel level, I18NCode code, Object[] params)
	{
		log(level, code, params, null);
	}

	public void log(SDSLevel level, I18NCode code, AuditProperties props)
	{
		log(level, code, null, props);
	}

	/**
	 * Logs the text of the code; without a code, the parameters themselves are the text.
	 */
	public void log(SDSLevel level, I18NCode code, Object[] params, AuditProperties props)
	{
		// Checked before the text is looked up, so a disabled level costs no bundle lookup.
		if (isLoggingAt(level))
		{
			write(level, I18NUtil.getMessage(code, params, getLocale()), null, props);
		}
	}

	public void log(SDSLevel level, AuditProperties props)
	{
		if (isLoggingAt(level))
		{
			// The entry carries only the audit properties; its text is empty.
			write(level, "", null, props); //$NON-NLS-1$
		}
	}

	public void log(SDSLevel level, Throwable t)
	{
		// A null throwable writes nothing, at any level.
		if (isLoggingAt(level) && t != null)
		{
			write(level, textOf(t), t, null);
		}
	}

	public void debug(String message)
	{
		if (m_logger.isDebugEnabled())
		{
			write(SDSLevel.DEBUG, message, null, null);
		}
	}

	public void debug(Throwable t)
	{
		debug(t, true);
	}

	/**
	 * @param withStackTrace also write the stack trace of the exception
	 */
	public void debug(Throwable t, boolean withStackTrace)
	{
		if (m_logger.isDebugEnabled() && t != null)
		{
			write(SDSLevel.DEBUG, textOf(t), withStackTrace ? t : null, null);
		}
	}

	/**
	 * Traces a message of an object: the object's class is written before the message.
	 */
	public void debug(Object source, String message)
	{
		if (m_logger.isDebugEnabled())
		{
			// With a null source the message is written alone, without the ": " separator.
			String name = source == null ? "" : source.getClass().getName() + ": "; //$NON-NLS-1$ //$NON-NLS-2$
			write(SDSLevel.DEBUG, name + message, null, null);
		}
	}

	public void error(String message)
	{
		// No own level check; the log4j logger still drops the entry if ERROR is disabled.
		write(SDSLevel.ERROR, message, null, null);
	}

	/**
	 * Starts a time measurement, logged in this category at the given level when stopped.
	 *
	 * @param marker what is measured, e.g. "ENTER" or "CALL"
	 * @param data   further values written with the entry
	 */
	public PerfLog start(Class cls, SDSLevel level, String marker, Object... data)
	{
		return new PerfLog(this, cls, level, marker, data);
	}

	/**
	 * Writes the audit entry of a service start.
	 *
	 * @param status "Success" or "Failure"
	 */
	public void startService(String service, String status)
	{
		startService(service, status, null);
	}

	public void startService(String service, String status, String message)
	{
		serviceEntry(service, "Start", status, message); //$NON-NLS-1$
	}

	public void stopService(String service, String status)
	{
		serviceEntry(service, "Stop", status, null); //$NON-NLS-1$
	}

	private void serviceEntry(String service, String operation, String status, String message)
	{
		// Any other status, including null, is logged at INFO.
		Level level = "Failure".equals(status) ? Level.ERROR : Level.INFO; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		// E.g. operation "Stop", service "s", status "Success", no build date, no message gives
		// "Stop s: Success".
		sb.append(operation).append(' ').append(service).append(": ").append(status); //$NON-NLS-1$
		IVersionInfo version = m_category.getVersionInfo();
		String buildDate = version == null ? null : version.getBuildDate();
		if (buildDate != null)
		{
			sb.append(" (build ").append(buildDate).append(')'); //$NON-NLS-1$
		}
		if (message != null)
		{
			sb.append(": ").append(message); //$NON-NLS-1$
		}
		AuditProperties props = new AuditProperties(operation, service, "Service", status); //$NON-NLS-1$
		// Service entries always carry service audit properties; log4j restores the previous
		// thread context values when the block closes.
		try (CloseableThreadContext.Instance ctx = CloseableThreadContext.putAll(props.getProperties()))
		{
			m_logger.log(level, sb.toString());
		}
	}

	/**
	 * Writes one entry; the audit properties, if any, go into the thread context of the entry.
	 */
	void write(SDSLevel level, String message, Throwable t, AuditProperties props)
	{
		// Without properties the thread context is left as it is.
		if (props == null)
		{
			m_logger.log(level.getLevel(), message, t);
			return;
		}
		try (CloseableThreadContext.Instance ctx = CloseableThreadContext.putAll(props.getProperties()))
		{
			m_logger.log(level.getLevel(), message, t);
		}
	}

	private static String textOf(Throwable t)
	{
		// A LocalizableException's message is taken as is, others give their localized message; a
		// null text falls back to the class name.
		String text = t instanceof LocalizableException ? t.getMessage() : t.getLocalizedMessage();
		return text == null ? t.getClass().getName() : text;
	}
}

// Stand-in for the dispatcher SDK type com.ibm.cognos.pogo.zipi.ZipiTimer: only the members this back end calls.
package com.ibm.cognos.pogo.zipi;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Times one piece of work from its creation; stop() writes the time taken to the debug log ("zipi" logger),
 * stopAndClear() ends it without a record.
 */
public class ZipiTimer {

	private static final Logger s_logger = LogManager.getLogger("zipi");

	private final String m_name;

	private final long m_start;

	private String m_objectPath;

	private boolean m_stopped;

	public ZipiTimer(String name) {
		m_name = name;
		m_start = System.nanoTime();
	}

	/**
	 * Names the object the timed work is about (e.g. a state); written with the time.
	 */
	public void setObjectPath(String objectPath) {
		m_objectPath = objectPath;
	}

	public void stop() {
		if (m_stopped) {
			return;
		}
		m_stopped = true;
		if (s_logger.isDebugEnabled()) {
			long micros = (System.nanoTime() - m_start) / 1000;
			s_logger.debug(m_name + (m_objectPath != null ? " [" + m_objectPath + "]" : "") + ": " + micros + " us");
		}
	}

	public void stopAndClear() {
		m_stopped = true;
	}
}

// Stand-in for the product library type com.norbevia.indications.LogTypedLogger: only the members this back end calls.
package com.norbevia.indications;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A logger of one kind of indication, written to the log4j logger of the same name.
 */
public class LogTypedLogger<T> {

	private final Logger m_logger;

	private LogTypedLogger(String name) {
		m_logger = LogManager.getLogger(name);
	}

	public static <T> LogTypedLogger<T> getInstance(String name, Class<T> indicationType) {
		return new LogTypedLogger<T>(name);
	}

	public void log(T indication) {
		m_logger.info(String.valueOf(indication));
	}
}

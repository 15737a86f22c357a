// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.Configuration: only the members this back end calls.
package com.norbevia.pogo.pdk;

import java.util.Properties;

/**
 * The dispatcher's configuration, handed to each handler's configure/reconfigure.
 */
public class Configuration {

	private final Properties m_icclConfiguration;

	public Configuration(Properties icclConfiguration) {
		m_icclConfiguration = icclConfiguration;
	}

	/**
	 * @return the global settings of the installation (content manager, dispatcher and service properties)
	 */
	public Properties getICCLConfiguration() {
		return m_icclConfiguration;
	}
}

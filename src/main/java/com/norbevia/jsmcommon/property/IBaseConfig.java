package com.norbevia.jsmcommon.property;

import java.util.Properties;

/**
 * A store of settings: one main set of properties and further properties files.
 */
public interface IBaseConfig
{
	/**
	 * @return the value of the main setting, null if it has none
	 */
	String getProperty(String key) throws PropertiesException;

	/**
	 * Changes a main setting in memory.
	 *
	 * @return the previous value
	 */
	String setProperty(String key, String value) throws PropertiesException;

	/**
	 * @return the properties of the named file
	 */
	Properties getProperties(String filename) throws PropertiesException;

	/**
	 * Stores the given properties as those of the named file.
	 */
	void storeProperties(String filename, Properties props) throws PropertiesException;

	/**
	 * Forgets what was read, so the next access reads again.
	 */
	void resetStatus();
}

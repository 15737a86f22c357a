// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ConfigurationData: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ConfigurationData implements java.io.Serializable {
	public ConfigurationData() {
	}
}

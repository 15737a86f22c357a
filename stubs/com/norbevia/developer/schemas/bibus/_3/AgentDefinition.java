// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AgentDefinition: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AgentDefinition extends BaseClass {
	private OptionArrayProp options;

	public AgentDefinition() {
	}

	public OptionArrayProp getOptions() {
		return options;
	}

	public void setOptions(OptionArrayProp options) {
		this.options = options;
	}
}

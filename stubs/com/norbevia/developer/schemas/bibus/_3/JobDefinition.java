// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.JobDefinition: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class JobDefinition extends BaseClass {
	private OptionArrayProp options;

	public JobDefinition() {
	}

	public OptionArrayProp getOptions() {
		return options;
	}

	public void setOptions(OptionArrayProp options) {
		this.options = options;
	}
}

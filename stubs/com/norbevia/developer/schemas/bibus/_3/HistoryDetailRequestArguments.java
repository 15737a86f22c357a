// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.HistoryDetailRequestArguments: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class HistoryDetailRequestArguments extends BaseHistoryDetail {
	private OptionArrayProp options;
	private ParameterValueArrayProp parameters;

	public HistoryDetailRequestArguments() {
	}

	public OptionArrayProp getOptions() {
		return options;
	}

	public void setOptions(OptionArrayProp options) {
		this.options = options;
	}

	public ParameterValueArrayProp getParameters() {
		return parameters;
	}

	public void setParameters(ParameterValueArrayProp parameters) {
		this.parameters = parameters;
	}
}

// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailParameterValues extends AsynchDetail {
	private ParameterValue[] parameters;

	public AsynchDetailParameterValues() {
	}

	public ParameterValue[] getParameters() {
		return parameters;
	}

	public void setParameters(ParameterValue[] parameters) {
		this.parameters = parameters;
	}
}

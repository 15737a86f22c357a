// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailReportOutput extends AsynchDetail {
	private BaseClass[] outputObjects;

	public AsynchDetailReportOutput() {
	}

	public BaseClass[] getOutputObjects() {
		return outputObjects;
	}

	public void setOutputObjects(BaseClass[] outputObjects) {
		this.outputObjects = outputObjects;
	}
}

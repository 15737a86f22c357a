// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Dispatcher_Type: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Dispatcher_Type extends BaseClass {
	private GuidProp dispatcherID;

	public Dispatcher_Type() {
	}

	public GuidProp getDispatcherID() {
		return dispatcherID;
	}

	public void setDispatcherID(GuidProp dispatcherID) {
		this.dispatcherID = dispatcherID;
	}
}

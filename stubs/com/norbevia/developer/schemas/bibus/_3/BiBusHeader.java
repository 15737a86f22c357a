// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.BiBusHeader: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class BiBusHeader implements java.io.Serializable {
	private Object CAF;
	private CAM CAM;
	private Object CAMProtect;
	private Object dispatcherTransportVars;
	private HdrSession hdrSession;
	private Object routing;
	private Tracking tracking;
	private UserPreferenceVar[] userPreferenceVars;

	public BiBusHeader() {
	}

	public Object getCAF() {
		return CAF;
	}

	public void setCAF(Object CAF) {
		this.CAF = CAF;
	}

	public CAM getCAM() {
		return CAM;
	}

	public void setCAM(CAM CAM) {
		this.CAM = CAM;
	}

	public Object getCAMProtect() {
		return CAMProtect;
	}

	public void setCAMProtect(Object CAMProtect) {
		this.CAMProtect = CAMProtect;
	}

	public Object getDispatcherTransportVars() {
		return dispatcherTransportVars;
	}

	public void setDispatcherTransportVars(Object dispatcherTransportVars) {
		this.dispatcherTransportVars = dispatcherTransportVars;
	}

	public HdrSession getHdrSession() {
		return hdrSession;
	}

	public void setHdrSession(HdrSession hdrSession) {
		this.hdrSession = hdrSession;
	}

	public Object getRouting() {
		return routing;
	}

	public void setRouting(Object routing) {
		this.routing = routing;
	}

	public Tracking getTracking() {
		return tracking;
	}

	public void setTracking(Tracking tracking) {
		this.tracking = tracking;
	}

	public UserPreferenceVar[] getUserPreferenceVars() {
		return userPreferenceVars;
	}

	public void setUserPreferenceVars(UserPreferenceVar[] userPreferenceVars) {
		this.userPreferenceVars = userPreferenceVars;
	}
}

// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.CAM: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class CAM implements java.io.Serializable {
	private String action;
	private String CAMCredentialPath;
	private CAMPassport CAMPassport;

	public CAM() {
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getCAMCredentialPath() {
		return CAMCredentialPath;
	}

	public void setCAMCredentialPath(String CAMCredentialPath) {
		this.CAMCredentialPath = CAMCredentialPath;
	}

	public CAMPassport getCAMPassport() {
		return CAMPassport;
	}

	public void setCAMPassport(CAMPassport CAMPassport) {
		this.CAMPassport = CAMPassport;
	}
}

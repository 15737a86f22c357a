// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.DeploymentOption: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class DeploymentOption implements java.io.Serializable {
	public DeploymentOption() {
	}
}

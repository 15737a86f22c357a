// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.holders.DeploymentOptionArrayHolder: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3.holders;

public class DeploymentOptionArrayHolder implements javax.xml.rpc.holders.Holder {
	public com.norbevia.developer.schemas.bibus._3.DeploymentOption[] value;

	public DeploymentOptionArrayHolder() {
	}
}

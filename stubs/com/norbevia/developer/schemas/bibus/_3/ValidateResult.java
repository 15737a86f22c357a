// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ValidateResult: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ValidateResult implements java.io.Serializable {
	public ValidateResult() {
	}
}

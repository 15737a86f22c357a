// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryOptions implements java.io.Serializable {
	private String permission;

	public QueryOptions() {
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}

// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.UpdateOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class UpdateOptions implements java.io.Serializable {
	private boolean ignoreInvalidObjectReference;
	private boolean updateTenantIDRecursive;

	public UpdateOptions() {
	}

	public boolean isIgnoreInvalidObjectReference() {
		return ignoreInvalidObjectReference;
	}

	public void setIgnoreInvalidObjectReference(boolean ignoreInvalidObjectReference) {
		this.ignoreInvalidObjectReference = ignoreInvalidObjectReference;
	}

	public boolean isUpdateTenantIDRecursive() {
		return updateTenantIDRecursive;
	}

	public void setUpdateTenantIDRecursive(boolean updateTenantIDRecursive) {
		this.updateTenantIDRecursive = updateTenantIDRecursive;
	}
}

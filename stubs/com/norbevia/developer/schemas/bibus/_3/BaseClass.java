// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.BaseClass: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class BaseClass implements java.io.Serializable {
	private StringProp searchPath;
	private GuidProp storeID;
	private ClassEnumProp objectClass;
	private TokenProp defaultName;
	private BaseClassArrayProp owner;
	private NmtokenArrayProp permissions;
	private NonNegativeIntegerProp position;
	private StringProp tenantID;
	private BaseClassArrayProp parent;

	public BaseClass() {
	}

	public StringProp getSearchPath() {
		return searchPath;
	}

	public void setSearchPath(StringProp searchPath) {
		this.searchPath = searchPath;
	}

	public GuidProp getStoreID() {
		return storeID;
	}

	public void setStoreID(GuidProp storeID) {
		this.storeID = storeID;
	}

	public ClassEnumProp getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(ClassEnumProp objectClass) {
		this.objectClass = objectClass;
	}

	public TokenProp getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(TokenProp defaultName) {
		this.defaultName = defaultName;
	}

	public BaseClassArrayProp getOwner() {
		return owner;
	}

	public void setOwner(BaseClassArrayProp owner) {
		this.owner = owner;
	}

	public NmtokenArrayProp getPermissions() {
		return permissions;
	}

	public void setPermissions(NmtokenArrayProp permissions) {
		this.permissions = permissions;
	}

	public NonNegativeIntegerProp getPosition() {
		return position;
	}

	public void setPosition(NonNegativeIntegerProp position) {
		this.position = position;
	}

	public StringProp getTenantID() {
		return tenantID;
	}

	public void setTenantID(StringProp tenantID) {
		this.tenantID = tenantID;
	}

	public BaseClassArrayProp getParent() {
		return parent;
	}

	public void setParent(BaseClassArrayProp parent) {
		this.parent = parent;
	}
}

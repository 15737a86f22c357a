package com.norbevia.jsmcommon.version.repository;

/**
 * The status of the content-store datastore found at start (see
 * {@link com.norbevia.jsmcommon.version.UpgradeHandler#getRepositoryStatus()}).
 */
public enum RepositoryErrorCode
{
	/** The datastore has the schema of this software. */
	OK,
	/** The tables were absent and have been created. */
	UPDATE_DATASTORE,
	/** The datastore has a newer schema than this software's; it is left as it is. */
	DONT_UPDATE_DATASTORE,
	/** The datastore has NC tables but no (or an older) schema version of this software; it is left as it is. */
	UNKNOWN_DATASTORE_VERSION,
	/** No connection to the database could be made. */
	DATASTORE_UNAVAILABLE,
	/** Creating the tables failed. */
	UPDATE_DATASTORE_FAILED;

	/**
	 * This returns the constant name, so renaming a constant changes the logged status text.
	 */
	public String getErrorCodeAsString()
	{
		return name();
	}
}

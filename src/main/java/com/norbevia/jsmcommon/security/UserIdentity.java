package com.norbevia.jsmcommon.security;

/**
 * Who a request runs for, as far as the tenants of the content store are concerned: a user of a
 * tenant sees the objects of the tenant and the public ones (no tenant); a user of no tenant sees all.
 */
public class UserIdentity
{
	private final String m_tenantID;

	/**
	 * @param tenantID the tenant of the user's account, "" or null for none
	 */
	public UserIdentity(String tenantID)
	{
		// Null is stored as "", so "no tenant" has one form and the methods below never meet null.
		m_tenantID = tenantID == null ? "" : tenantID; //$NON-NLS-1$
	}

	/**
	 * @return true if what the user sees must be limited to some tenants
	 */
	public boolean doTenantFiltering()
	{
		return m_tenantID.length() > 0;
	}

	/**
	 * @return the tenants the user sees: the public one ("") and the user's own
	 */
	public String[] getTenantIDsForFiltering()
	{
		// The public tenant comes first. For a user of no tenant this holds "" twice.
		return new String[] { "", m_tenantID }; //$NON-NLS-1$
	}
}

package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Decides whether a history must be written with a trusted (signed) request: when the user of
 * the request may not write to the object the history is added to.
 */
public class HistoryUpdateTrustedChecker
{
	/**
	 * Owner and permissions are read so that hasPermissions can decide on the returned object.
	 */
	private static final PropEnum[] PROPS = new PropEnum[] {
		PropEnum.searchPath, PropEnum.storeID, PropEnum.owner, PropEnum.permissions
	};

	private final BiBusHeader m_header;

	public HistoryUpdateTrustedChecker(BiBusHeader header)
	{
		m_header = header;
	}

	/**
	 * @param parentSearchPath the object the history belongs to
	 * @return true if the user cannot see the object or may not write to it
	 */
	public boolean determineTrustedFlagState(String parentSearchPath) throws SDKClientException, EMFSecurityException
	{
		// The query runs with the header of the request, as its user.
		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(m_header));
		try
		{
			BaseClass[] objects = cm.query(new SearchPathMultipleObject(parentSearchPath), PROPS, new Sort[0], new QueryOptions());
			// If no object comes back, the user is treated as having no write access, so the
			// history is written trusted.
			if (objects == null || objects.length == 0 || objects[0] == null)
			{
				return true;
			}
			return !AuthenticatorFactory.getInstance().hasPermissions(objects[0], new String[] { "write" }); //$NON-NLS-1$
		}
		finally
		{
			// The port is closed on every path, including when the query or the permission check
			// throws.
			cm.close();
		}
	}
}

package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * The account of a user: either given, or the account the headers are logged on as (read from
 * the content manager, "~", when first needed).
 */
public class UserAccountUtil
{
	private static final PropEnum[] ACCOUNT_PROPS = new PropEnum[] {
		PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.userName
	};

	private final JobBiBusHeaders m_headers;
	private Account m_account;
	/**
	 * True once the account is given or a read has been tried.
	 */
	private boolean m_read;

	public UserAccountUtil(JobBiBusHeaders headers)
	{
		m_headers = headers;
	}

	public UserAccountUtil(Account account)
	{
		m_headers = null;
		m_account = account;
		// A given account is used as is, without any lookup; it may be null.
		m_read = true;
	}

	/**
	 * @return the user name of the account (its name when it has no user name), null if unknown
	 */
	public String getUserName()
	{
		Account account = getAccount();
		if (account == null)
		{
			return null;
		}
		// Falls back to the default name when there is no user name.
		if (account.getUserName() != null && account.getUserName().getValue() != null)
		{
			return account.getUserName().getValue();
		}
		return getFullName();
	}

	/**
	 * @return the name of the account, null if unknown
	 */
	public String getFullName()
	{
		Account account = getAccount();
		return account == null || account.getDefaultName() == null ? null : account.getDefaultName().getValue();
	}

	/**
	 * @return the store ID of the account, null if unknown
	 */
	public String getStoreID()
	{
		Account account = getAccount();
		return account == null ? null : ObjectModelUtil.getGuidPropValue(account.getStoreID());
	}

	/**
	 * Two accounts are equal when they have the same store ID.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof UserAccountUtil))
		{
			return false;
		}
		String id = getStoreID();
		// Accounts without a store ID never equal anything, themselves included; their hash is 0.
		return id != null && id.equals(((UserAccountUtil) other).getStoreID());
	}

	public int hashCode()
	{
		String id = getStoreID();
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Synchronized, so concurrent callers cause at most one query per instance.
	 */
	private synchronized Account getAccount()
	{
		if (!m_read)
		{
			// Set before the query, so a failed or empty read is not retried and later calls
			// return null.
			m_read = true;
			ContentManagerServiceClientPort cm = null;
			try
			{
				cm = Client.instance().getContentManagerServiceClient(m_headers);
				BaseClass[] objects = cm.query(new SearchPathMultipleObject("~"), ACCOUNT_PROPS, new Sort[0], new QueryOptions()); //$NON-NLS-1$
				// Only an Account result is taken; any other result leaves the account null.
				if (objects != null && objects.length > 0 && objects[0] instanceof Account)
				{
					m_account = (Account) objects[0];
				}
			}
			catch (EMFSecurityException e)
			{
				// A failure is logged at debug and leaves the account unknown.
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
			}
			catch (SDKClientException e)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
			}
			finally
			{
				if (cm != null)
				{
					cm.close();
				}
			}
		}
		return m_account;
	}
}

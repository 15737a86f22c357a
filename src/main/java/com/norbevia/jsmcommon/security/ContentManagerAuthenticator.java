/*
 * Answers security questions by querying the content manager with the request's bus header. The
 * session methods (logon, clonePassport, logoff) set the CAM action of the header for one query
 * and then clear or restore it. The check methods go through query, which opens a port per call
 * and closes it in finally. Permission checks compare an object's permissions property with wanted
 * names, and ownership matches the account's ids against the object's owners. The class keeps no
 * mutable state; only the callers' headers change.
 */
package com.norbevia.jsmcommon.security;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;

import java.util.Arrays;
import java.util.List;

/**
 * The authenticator that asks the content manager. Every answer is the content manager's for the
 * account the header is logged on as:
 * <ul>
 * <li>the account: "~"; its trusted credential: "~/credential";</li>
 * <li>a capability: the secured function "/capability/securedFunction[@name='capability']", held
 * when the account has "execute" on it;</li>
 * <li>permissions: the "permissions" property of the object, as granted to the account;</li>
 * <li>sessions: a query of "~" with CAM/action "logonAs" (with CAM/CAMCredentialPath),
 * "clonePassport" or "logoff"; the passport comes back in the reply's bus header.</li>
 * </ul>
 */
final class ContentManagerAuthenticator implements IAuthenticator
{
	private static final String ACCOUNT = "~"; //$NON-NLS-1$
	private static final String CREDENTIAL = "~/credential"; //$NON-NLS-1$
	private static final String CAPABILITY = "/capability/securedFunction[@name='%s']"; //$NON-NLS-1$

	private static final String LOGON_AS = "logonAs"; //$NON-NLS-1$
	private static final String CLONE_PASSPORT = "clonePassport"; //$NON-NLS-1$
	private static final String LOGOFF = "logoff"; //$NON-NLS-1$

	private static final String EXECUTE = "execute"; //$NON-NLS-1$
	private static final String TRUSTED_SIGNER = "JSM"; //$NON-NLS-1$

	public void logon(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException
	{
		// Logon needs a CAM with a credential path, and the passport is dropped before the query,
		// so the logonAs query carries only the credential path and no earlier passport.
		CAM cam = headers.getBiBusHeader().getCAM();
		if (cam == null || cam.getCAMCredentialPath() == null)
		{
			throw new EMFSecurityException("The header names no credential to log on with."); //$NON-NLS-1$
		}
		cam.setCAMPassport(null);
		cam.setAction(LOGON_AS);
		try
		{
			requestPassport(headers, null, "The logon with the credential " + cam.getCAMCredentialPath() + " failed."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			// The action is cleared rather than restored, so any action the caller had set before
			// logon is gone afterwards.
			cam.setAction(null);
		}
	}

	/**
	 * Does nothing without a passport. The logoff action goes only on a deep copy, so it never
	 * sticks to the caller's header, and the caller's passport is dropped only after the query
	 * succeeded, so a failed logoff leaves it in place.
	 */
	public void logoff(BiBusHeader header) throws EMFSecurityException
	{
		CAM cam = header == null ? null : header.getCAM();
		if (cam == null || cam.getCAMPassport() == null)
		{
			return;
		}
		BiBusHeader request = BiBusUtilities.getDeepCopy(header);
		request.getCAM().setAction(LOGOFF);
		try
		{
			query(request, ACCOUNT, new PropEnum[] { PropEnum.searchPath }, false);
		}
		catch (SDKClientException e)
		{
			throw new EMFSecurityException("The logoff of passport " + cam.getCAMPassport().getId() + " failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		cam.setCAMPassport(null);
	}

	/**
	 * Succeeds only if querying ~ with the caller's headers returns an Account first; an empty
	 * answer or any other object means the request is not logged on.
	 */
	public void authenticate(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException
	{
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(headers);
		try
		{
			// the headers take over the passport the content manager answers with
			BaseClass[] account = queryAccount(port, new PropEnum[] { PropEnum.searchPath });
			if (account.length == 0 || !(account[0] instanceof Account))
			{
				throw new EMFSecurityException("The request is not logged on."); //$NON-NLS-1$
			}
		}
		finally
		{
			port.close();
		}
	}

	/**
	 * Requires a passport. The caller's action is saved and put back in finally, unlike logon,
	 * which clears it; an answer carrying the same passport id as before counts as failure.
	 */
	public void clonePassport(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException
	{
		CAM cam = headers.getBiBusHeader().getCAM();
		if (cam == null || cam.getCAMPassport() == null)
		{
			throw new EMFSecurityException("The header has no passport to clone."); //$NON-NLS-1$
		}
		String action = cam.getAction();
		cam.setAction(CLONE_PASSPORT);
		try
		{
			requestPassport(headers, cam.getCAMPassport().getId(), "The passport " + cam.getCAMPassport().getId() + " could not be cloned."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			cam.setAction(action);
		}
	}

	/**
	 * Held only when the secured function comes back and its permissions include execute; a
	 * function the account cannot read gives an empty answer and thus false.
	 */
	public boolean hasCapability(BiBusHeader header, UserCapabilityEnum capability) throws EMFSecurityException, SDKClientException
	{
		BaseClass[] function = query(header, String.format(CAPABILITY, capability.getValue()),
			new PropEnum[] { PropEnum.searchPath, PropEnum.permissions }, false);
		return function.length > 0 && hasPermissions(function[0], new String[] { EXECUTE });
	}

	/**
	 * Every wanted permission must be among those granted: granted read, write, execute and wanted
	 * read, execute gives true. An empty wanted array gives true once any permissions are present;
	 * a null object or missing permissions gives false.
	 */
	public boolean hasPermissions(BaseClass object, String[] permissions)
	{
		String[] granted = object == null || object.getPermissions() == null ? null : object.getPermissions().getValue();
		if (granted == null)
		{
			return false;
		}
		return Arrays.asList(granted).containsAll(Arrays.asList(permissions));
	}

	/**
	 * With requireAll every permission must be granted; otherwise one is enough, so an empty array
	 * then gives false. An object the query does not return counts as no permission.
	 */
	public boolean hasPermissions(BiBusHeader header, SearchPathSingleObject path, String[] permissions, boolean requireAll)
		throws EMFSecurityException, SDKClientException
	{
		BaseClass[] object = query(header, path.get_value(), new PropEnum[] { PropEnum.searchPath, PropEnum.permissions }, false);
		if (object.length == 0)
		{
			return false;
		}
		if (requireAll)
		{
			return hasPermissions(object[0], permissions);
		}
		for (int i = 0; i < permissions.length; i++)
		{
			if (hasPermissions(object[0], new String[] { permissions[i] }))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasPermission(BiBusHeader header, SearchPathSingleObject path, String permission)
		throws EMFSecurityException, SDKClientException
	{
		return hasPermissions(header, path, new String[] { permission }, true);
	}

	/**
	 * The account is always read unsigned, while the object is read signed when trusted is set.
	 * True when any owner shares a store id or search path with the account.
	 */
	public boolean isOwner(BiBusHeader header, SearchPathSingleObject path, boolean trusted) throws EMFSecurityException, SDKClientException
	{
		BaseClass account = getAccount(header, new PropEnum[] { PropEnum.searchPath, PropEnum.storeID });
		BaseClass[] object = query(header, path.get_value(), new PropEnum[] { PropEnum.searchPath, PropEnum.owner }, trusted);
		if (object.length == 0 || object[0].getOwner() == null || object[0].getOwner().getValue() == null)
		{
			return false;
		}
		BaseClass[] owners = object[0].getOwner().getValue();
		for (int i = 0; i < owners.length; i++)
		{
			if (sameObject(owners[i], account))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws EMFSecurityException when no account answers; an account without tenant ID gives an
	 * empty string, not null, and getUserIdentity passes that on.
	 */
	public String getTenantID(BiBusHeader header) throws EMFSecurityException, SDKClientException
	{
		BaseClass account = getAccount(header, new PropEnum[] { PropEnum.searchPath, PropEnum.tenantID });
		String tenantID = account.getTenantID() == null ? null : account.getTenantID().getValue();
		return tenantID == null ? "" : tenantID; //$NON-NLS-1$
	}

	public UserIdentity getUserIdentity(BiBusHeader header) throws EMFSecurityException, SDKClientException
	{
		return new UserIdentity(getTenantID(header));
	}

	/**
	 * Null when the query of ~/credential returns nothing or something other than a Credential.
	 */
	public Credential getCredential(BiBusHeader header) throws EMFSecurityException, SDKClientException
	{
		BaseClass[] credential = query(header, CREDENTIAL, new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName }, false);
		return credential.length > 0 && credential[0] instanceof Credential ? (Credential) credential[0] : null;
	}

	/**
	 * Adds a new, empty Credential under ~, asking only for its search path back; an answer that
	 * is empty or not a Credential raises EMFSecurityException.
	 */
	public void generateTC(BiBusHeader header) throws EMFSecurityException, SDKClientException
	{
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		try
		{
			AddOptions options = new AddOptions();
			options.setReturnProperties(new PropEnum[] { PropEnum.searchPath });
			BaseClass[] added = port.add(new SearchPathSingleObject(ACCOUNT), new BaseClass[] { new Credential() }, options);
			if (added.length == 0 || !(added[0] instanceof Credential))
			{
				throw new EMFSecurityException("No trusted credential was made for the account."); //$NON-NLS-1$
			}
		}
		finally
		{
			port.close();
		}
	}

	/**
	 * Asks "~" with the headers (whose CAM carries the action); the headers take over the passport of the
	 * answer, which must be a new one.
	 *
	 * @param oldPassport the id of the passport the headers had, null for none
	 */
	private static void requestPassport(JobBiBusHeaders headers, String oldPassport, String failure)
		throws EMFSecurityException, SDKClientException
	{
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(headers);
		try
		{
			BaseClass[] account = queryAccount(port, new PropEnum[] { PropEnum.searchPath });
			CAMPassport passport = port.getBiBusHeader().getCAM().getCAMPassport();
			// The passport is read from the port's header after the query. For clonePassport an
			// unchanged id means nothing was cloned; for logon the old id is null, so any non-null
			// id passes.
			if (account.length == 0 || !(account[0] instanceof Account) || passport == null || passport.getId() == null
				|| passport.getId().equals(oldPassport))
			{
				throw new EMFSecurityException(failure);
			}
		}
		finally
		{
			port.close();
		}
	}

	private BaseClass getAccount(BiBusHeader header, PropEnum[] properties) throws EMFSecurityException, SDKClientException
	{
		BaseClass[] account = query(header, ACCOUNT, properties, false);
		if (account.length == 0 || !(account[0] instanceof Account))
		{
			throw new EMFSecurityException("The content manager knows no account for the request."); //$NON-NLS-1$
		}
		return account[0];
	}

	/**
	 * Uses a port the caller opened, so the caller can read that port's bus header after the query
	 * and then close it.
	 */
	private static BaseClass[] queryAccount(ContentManagerServiceClientPort port, PropEnum[] properties)
		throws EMFSecurityException, SDKClientException
	{
		return port.query(new SearchPathMultipleObject(ACCOUNT), properties, new Sort[0], new QueryOptions());
	}

	/**
	 * Reads objects as the header's account or, if trusted, as the trusted component.
	 */
	private static BaseClass[] query(BiBusHeader header, String path, PropEnum[] properties, boolean trusted)
		throws EMFSecurityException, SDKClientException
	{
		// Each call wraps the header in a fresh JobBiBusHeaders and its own port, closed in
		// finally even when the query throws.
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		try
		{
			if (trusted)
			{
				port.signNextRequest(TRUSTED_SIGNER, false);
			}
			return port.query(new SearchPathMultipleObject(path), properties, new Sort[0], new QueryOptions());
		}
		finally
		{
			port.close();
		}
	}

	/**
	 * True when any non-null id of the second object equals any id of the first. Nulls in the
	 * second are skipped, so two objects with no known ids never match. Store id and search path
	 * are not paired, so a store id equal to a search path also matches.
	 */
	private static boolean sameObject(BaseClass first, BaseClass second)
	{
		List<String> firstIDs = Arrays.asList(ids(first));
		String[] secondIDs = ids(second);
		for (int i = 0; i < secondIDs.length; i++)
		{
			if (secondIDs[i] != null && firstIDs.contains(secondIDs[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the store id and the search path of the object (null where unknown)
	 */
	private static String[] ids(BaseClass object)
	{
		// No store ID wrapper, or one without a value, gives null, as does a missing search path.
		String storeID = object.getStoreID() == null || object.getStoreID().getValue() == null ? null
			: object.getStoreID().getValue().get_value();
		String searchPath = object.getSearchPath() == null ? null : object.getSearchPath().getValue();
		return new String[] { storeID, searchPath };
	}
}

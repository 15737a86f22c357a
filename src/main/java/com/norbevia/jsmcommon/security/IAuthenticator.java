package com.norbevia.jsmcommon.security;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * The security checks of the services: sessions (passports) and what an account may do, as the
 * content manager answers for the account a bus header is logged on as.
 */
public interface IAuthenticator
{
	/**
	 * Logs on with the credential the header names (CAM/CAMCredentialPath) and puts the new passport
	 * into the header.
	 */
	void logon(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException;

	/**
	 * Ends the session of the header's passport.
	 */
	void logoff(BiBusHeader header) throws EMFSecurityException;

	/**
	 * Checks that the header is logged on (its passport is valid).
	 */
	void authenticate(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException;

	/**
	 * Replaces the header's passport by a new one of the same account, a session of its own.
	 */
	void clonePassport(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException;

	boolean hasCapability(BiBusHeader header, UserCapabilityEnum capability) throws EMFSecurityException, SDKClientException;

	/**
	 * @return true if the object, as read from the content manager, grants all the permissions
	 */
	boolean hasPermissions(BaseClass object, String[] permissions);

	/**
	 * @param requireAll true if all the permissions are needed, false if one is enough
	 */
	boolean hasPermissions(BiBusHeader header, SearchPathSingleObject path, String[] permissions, boolean requireAll)
		throws EMFSecurityException, SDKClientException;

	/**
	 * With a single permission, needing all of them and needing any of them is the same check.
	 */
	boolean hasPermission(BiBusHeader header, SearchPathSingleObject path, String permission)
		throws EMFSecurityException, SDKClientException;

	/**
	 * @param trusted true to read the owner of the object as the trusted component, so that it is found
	 *                even when the account may not read it
	 */
	boolean isOwner(BiBusHeader header, SearchPathSingleObject path, boolean trusted) throws EMFSecurityException, SDKClientException;

	/**
	 * @return the tenant of the account, "" for none
	 */
	String getTenantID(BiBusHeader header) throws EMFSecurityException, SDKClientException;

	UserIdentity getUserIdentity(BiBusHeader header) throws EMFSecurityException, SDKClientException;

	/**
	 * @return the trusted credential of the account, null if it has none
	 */
	Credential getCredential(BiBusHeader header) throws EMFSecurityException, SDKClientException;

	/**
	 * Makes a trusted credential for the account.
	 */
	void generateTC(BiBusHeader header) throws EMFSecurityException, SDKClientException;
}

package com.norbevia.jsmcommon.soap.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The bus header a job's requests are made with.
 */
public class JobBiBusHeaders implements Serializable
{
	static final long serialVersionUID = 70009003L;

	/** the secured functions of the capabilities */
	private static final String CAPABILITIES = "/capability/securedFunction"; //$NON-NLS-1$
	private static final String EXECUTE = "execute"; //$NON-NLS-1$
	private static final String PRODUCT_LOCALE = "productLocale"; //$NON-NLS-1$
	private static final String CONTENT_LOCALE = "contentLocale"; //$NON-NLS-1$

	private BiBusHeader m_header;

	/**
	 * Headers with an empty bus header.
	 */
	public JobBiBusHeaders()
	{
		this(new BiBusHeader());
	}

	public JobBiBusHeaders(BiBusHeader header)
	{
		m_header = header;
	}

	public BiBusHeader getBiBusHeader()
	{
		return m_header;
	}

	public void setBiBusHeader(BiBusHeader header)
	{
		m_header = header;
	}

	/**
	 * @param copy true to keep a copy of the header, false to keep the header itself
	 */
	public void setBiBusHeader(BiBusHeader header, boolean copy)
	{
		// With copy true, later changes to the caller's header do not reach this one, and changes
		// here do not reach the caller's.
		m_header = copy ? BiBusUtilities.getDeepCopy(header) : header;
	}

	/**
	 * @return the search path of the credential the header logs on with (CAM/CAMCredentialPath), null if none
	 */
	public String getCamCredential()
	{
		// A null header or CAM reads as no credential.
		CAM cam = m_header == null ? null : m_header.getCAM();
		return cam == null ? null : cam.getCAMCredentialPath();
	}

	/**
	 * Sets the credential the header logs on with (CAM/CAMCredentialPath).
	 */
	public void setCamCredential(String credentialPath)
	{
		// Needs a header to be set; the CAM part is created on first use.
		if (m_header.getCAM() == null)
		{
			m_header.setCAM(new CAM());
		}
		// This changes the header this object holds, which with the one-argument constructor is
		// the caller's own header.
		m_header.getCAM().setCAMCredentialPath(credentialPath);
	}

	/**
	 * @return the locale of the product texts of the user (user preference "productLocale"), the server's by default
	 */
	public Locale getProductLocale()
	{
		String locale = LocaleUtil.getUserPreference(PRODUCT_LOCALE, m_header);
		// Differs from getUserPreferenceProductLocale only in how the preference text becomes a
		// Locale.
		return locale == null ? SDSLogger.getLocale() : LocaleUtil.createProductLocale(locale);
	}

	/**
	 * @return the product locale the user prefers (user preference "productLocale"), the server's by default
	 */
	public Locale getUserPreferenceProductLocale()
	{
		String locale = LocaleUtil.getUserPreference(PRODUCT_LOCALE, m_header);
		return locale == null ? SDSLogger.getLocale() : LocaleUtil.getLocale(locale);
	}

	/**
	 * @return the locale of the contents of the user (user preference "contentLocale"), the server's by default
	 */
	public Locale getLocale()
	{
		String locale = LocaleUtil.getUserPreference(CONTENT_LOCALE, m_header);
		return locale == null ? SDSLogger.getLocale() : LocaleUtil.getLocale(locale);
	}

	/**
	 * @return the capabilities of the account: the secured functions ("/capability/securedFunction",
	 *         named as the capabilities) the content manager grants it "execute" on
	 */
	public UserCapabilityEnum[] getUserCapabilities() throws SDKClientException
	{
		// The port is opened with this header, so the query and the permission check apply to its
		// account.
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(this);
		List<UserCapabilityEnum> capabilities = new ArrayList<UserCapabilityEnum>();
		try
		{
			BaseClass[] functions = port.query(new SearchPathMultipleObject(CAPABILITIES),
				new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName, PropEnum.permissions }, new Sort[0], new QueryOptions());
			for (int i = 0; i < functions.length; i++)
			{
				// A secured function without a default name cannot name a capability and is
				// skipped.
				String name = functions[i].getDefaultName() == null ? null : functions[i].getDefaultName().getValue();
				if (name != null && AuthenticatorFactory.getInstance().hasPermissions(functions[i], new String[] { EXECUTE }))
				{
					try
					{
						// fromString throws IllegalArgumentException for a name with no capability
						// constant.
						capabilities.add(UserCapabilityEnum.fromString(name));
					}
					catch (IllegalArgumentException e)
					{
						// a secured function that is no capability of this back end
					}
				}
			}
		}
		catch (EMFSecurityException e)
		{
			// Security failures are reported as client failures.
			throw new SDKClientException(e.getMessage(), null, e);
		}
		finally
		{
			// Closed whether or not the query succeeds.
			port.close();
		}
		// Empty, never null, when no capability applies.
		return capabilities.toArray(new UserCapabilityEnum[capabilities.size()]);
	}
}

// Stand-in for the content manager's SOAP service (contentManagerService): the operations and the sign-on the back end uses.
package com.norbevia.cm;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.util.BiBusUtilities;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.InputSource;

/**
 * The content manager's operations over the content store, run by the Axis engine of ContentManagerServiceHandler.
 * <p>
 * Every request runs in a session: the account of the passport in the bus header (CAM/CAMPassport/id); CAM/action
 * "logonAs" (with CAM/CAMCredentialPath, the search path of an account's credential) or "clonePassport" opens a new
 * session, "logoff" ends it; the passport goes back in the response's bus header. A request signed by a trusted
 * component (CAMProtect) without a passport runs as that component, which sees and may do everything. Anything
 * else is refused with a security fault (fault code Client.security).
 */
public class ContentManagerService
{
	private static final String LOGON_AS = "logonAs"; //$NON-NLS-1$
	private static final String CLONE_PASSPORT = "clonePassport"; //$NON-NLS-1$
	private static final String LOGOFF = "logoff"; //$NON-NLS-1$

	private static ContentStore s_store;

	/** the account of each open session, by passport */
	private static final Map<String, ContentStore.Node> s_sessions = new HashMap<String, ContentStore.Node>();

	/**
	 * Sets the store the service answers from (a new store ends all sessions).
	 */
	static void setStore(ContentStore store)
	{
		synchronized (s_sessions)
		{
			s_store = store;
			s_sessions.clear();
		}
	}

	/**
	 * Logs on with the user name and password of an account of the store:
	 * <code>&lt;credential&gt;&lt;username&gt;...&lt;/username&gt;&lt;password&gt;...&lt;/password&gt;&lt;/credential&gt;</code>.
	 * The passport of the new session is in the response's bus header.
	 */
	public void logon(XmlEncodedXML credentials, SearchPathSingleObject[] roles) throws AxisFault
	{
		String userName = null;
		String password = null;
		try
		{
			Element credential = DocumentHelper.parseText(credentials == null || credentials.get_value() == null ? "" : credentials.get_value()).getRootElement(); //$NON-NLS-1$
			userName = credential.elementTextTrim("username"); //$NON-NLS-1$
			password = credential.elementText("password"); //$NON-NLS-1$
		}
		catch (DocumentException e)
		{
			throw securityFault("The credentials are not a credential document: " + e.getMessage()); //$NON-NLS-1$
		}
		ContentStore.Node account = s_store.findAccount(userName);
		if (account == null || account.m_password == null || !account.m_password.equals(password))
		{
			throw securityFault("The user name or the password is not valid."); //$NON-NLS-1$
		}
		BiBusHeader header = requestHeader();
		respond(header, newSession(account));
	}

	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options) throws AxisFault
	{
		ContentStore.Node account = session();
		return query(search == null ? null : search.get_value(), properties, account);
	}

	public QueryReply[] queryMultiple(QueryRequest[] queryRequests) throws AxisFault
	{
		ContentStore.Node account = session();
		QueryReply[] replies = new QueryReply[queryRequests == null ? 0 : queryRequests.length];
		for (int i = 0; i < replies.length; i++)
		{
			replies[i] = new QueryReply();
			replies[i].setQueryResult(query(queryRequests[i].getSearch(), queryRequests[i].getProperties(), account));
		}
		return replies;
	}

	/**
	 * Adds the objects under the parent (or, without one, each under the object its search path names: the
	 * monitor adds a history with the runnable's path and its details with the history's path).
	 */
	public BaseClass[] add(SearchPathSingleObject parentPath, BaseClass[] objects, AddOptions options) throws AxisFault
	{
		ContentStore.Node account = session();
		List<BaseClass> added = new ArrayList<BaseClass>();
		for (int i = 0; objects != null && i < objects.length; i++)
		{
			String parent = parentPath != null && parentPath.get_value() != null ? parentPath.get_value()
				: objects[i].getSearchPath() == null ? null : objects[i].getSearchPath().getValue();
			ContentStore.Node parentNode = findOne(parent, account, "write"); //$NON-NLS-1$
			objects[i].setSearchPath(null);
			objects[i].setParent(null);
			objects[i].setPermissions(null);
			ContentStore.Node node = s_store.add(parentNode, ContentStore.classOf(objects[i]), objects[i], account);
			added.add(s_store.view(node, options == null ? null : options.getReturnProperties(), account));
		}
		return added.toArray(new BaseClass[added.size()]);
	}

	/**
	 * Sets the properties the objects carry on the objects of their search paths.
	 */
	public BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws AxisFault
	{
		ContentStore.Node account = session();
		List<BaseClass> updated = new ArrayList<BaseClass>();
		for (int i = 0; objects != null && i < objects.length; i++)
		{
			String path = objects[i].getSearchPath() != null ? objects[i].getSearchPath().getValue()
				: objects[i].getStoreID() == null ? null : "storeID(\"" + objects[i].getStoreID().getValue().get_value() + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
			ContentStore.Node node = findOne(path, account, "write"); //$NON-NLS-1$
			s_store.update(node, objects[i]);
			updated.add(s_store.view(node, new PropEnum[] { PropEnum.searchPath, PropEnum.storeID, PropEnum.objectClass }, account));
		}
		return updated.toArray(new BaseClass[updated.size()]);
	}

	private static BaseClass[] query(String searchPath, PropEnum[] properties, ContentStore.Node account)
	{
		List<ContentStore.Node> nodes = s_store.find(searchPath, account);
		BaseClass[] result = new BaseClass[nodes.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = s_store.view(nodes.get(i), properties, account);
		}
		return result;
	}

	/**
	 * @return the one object of the search path, on which the account has the permission
	 */
	private static ContentStore.Node findOne(String searchPath, ContentStore.Node account, String permission) throws AxisFault
	{
		List<ContentStore.Node> nodes = s_store.find(searchPath, account);
		if (nodes.size() != 1)
		{
			throw new AxisFault(new QName(Constants.URI_SOAP11_ENV, "Client"), //$NON-NLS-1$
				"The search path " + searchPath + " names " + nodes.size() + " objects, not one.", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (account != null && !s_store.permissionsOf(nodes.get(0), account).contains(permission))
		{
			throw securityFault("The account has no " + permission + " permission on " + searchPath + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return nodes.get(0);
	}

	/**
	 * Opens, continues or ends the session of the request and puts its passport into the response's bus header.
	 *
	 * @return the account of the session, null for a trusted component
	 */
	private static ContentStore.Node session() throws AxisFault
	{
		BiBusHeader header = requestHeader();
		CAM cam = header.getCAM();
		String action = cam == null ? null : cam.getAction();
		String passport = cam == null || cam.getCAMPassport() == null ? null : cam.getCAMPassport().getId();
		String signer = header.getCAMProtect() == null ? "" : header.getCAMProtect().toString().trim(); //$NON-NLS-1$
		ContentStore.Node account;
		if (LOGON_AS.equals(action))
		{
			List<ContentStore.Node> credential = s_store.find(cam.getCAMCredentialPath(), null);
			account = credential.size() == 1 && "credential".equals(credential.get(0).m_class) ? credential.get(0).m_parent : null; //$NON-NLS-1$
			if (account == null || !"account".equals(account.m_class)) //$NON-NLS-1$
			{
				throw securityFault("The credential " + cam.getCAMCredentialPath() + " is not valid."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			passport = newSession(account);
		}
		else if (passport != null)
		{
			synchronized (s_sessions)
			{
				account = s_sessions.get(passport);
				if (account == null)
				{
					throw securityFault("The passport " + passport + " is not valid: it has expired or was logged off."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (CLONE_PASSPORT.equals(action))
				{
					passport = newSession(account);
				}
				else if (LOGOFF.equals(action))
				{
					s_sessions.remove(passport);
					passport = null;
				}
			}
		}
		else if (signer.length() > 0)
		{
			account = null;
		}
		else
		{
			throw securityFault("The request has no passport."); //$NON-NLS-1$
		}
		respond(header, passport);
		return account;
	}

	private static String newSession(ContentStore.Node account)
	{
		String passport = UUID.randomUUID().toString();
		synchronized (s_sessions)
		{
			s_sessions.put(passport, account);
		}
		return passport;
	}

	private static BiBusHeader requestHeader() throws AxisFault
	{
		BiBusHeader header = BiBusUtilities.extractBiBusHeader();
		return header == null ? new BiBusHeader() : header;
	}

	/**
	 * Puts the request's bus header, with the passport of the session (and no action, credential or signature),
	 * into the response.
	 */
	private static void respond(BiBusHeader header, String passport) throws AxisFault
	{
		CAM cam = new CAM();
		if (passport != null)
		{
			cam.setCAMPassport(new CAMPassport());
			cam.getCAMPassport().setId(passport);
		}
		header.setCAM(cam);
		header.setCAMProtect(null);
		Element element = BiBusUtilities.getHeadedEnvelope(header).getHeader().element("biBusHeader"); //$NON-NLS-1$
		try
		{
			SOAPHeaderElement soapHeader = new SOAPHeaderElement(
				XMLUtils.newDocument(new InputSource(new StringReader(element.asXML()))).getDocumentElement());
			soapHeader.setActor(null);
			MessageContext.getCurrentContext().getResponseMessage().getSOAPEnvelope().addHeader(soapHeader);
		}
		catch (Exception e)
		{
			throw AxisFault.makeFault(e);
		}
	}

	private static AxisFault securityFault(String message)
	{
		return new AxisFault(new QName(Constants.URI_SOAP11_ENV, EMFSecurityException.FAULT_CODE), message, null, null);
	}
}

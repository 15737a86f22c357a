/*
 * Provides the shared checks that event security handlers use to decide whether the requesting
 * user may act on an event. validateCredential and validateHeaderPassport compare the requester's
 * account, taken from the process context, with the owner recorded on the task.
 * validateObjectPermissions asks the content manager for an object's permissions and checks them
 * for execute and traverse rights. isObjectPermissionsRequired reads the property that makes
 * subclasses fall back to that object check when the ownership checks fail. Every failed check is
 * signalled by throwing ProcessHandlerException, which callers catch per event.
 */
package com.norbevia.sds.security;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.ISDSLogger;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.handlers.EventHandlerBase;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

public abstract class EventSecurityHandler extends EventHandlerBase {

    /**
     * The default constructor logs to the runtime category; the other constructor lets a caller
     * supply the logger used by the three validation methods.
     */
    public EventSecurityHandler()
	{
		super();
		m_logger = SDSLogger.getLogger(JSMCommonCategory.RUNTIME);
	}

	public EventSecurityHandler(ISDSLogger logger)
	{
		super();
		m_logger = logger;
	}
	
	public abstract void invoke(ProcessContext context) throws ProcessHandlerException;

	/**
	 * Passes only when the credential path starts with the requester's account search path; for
	 * example, account A with path A/cred passes, while path B/cred fails with SEC_NO_PRIVELEDGES.
	 * A missing account search path fails first with SEC_NO_ACCOUNT_INFO, and the context must
	 * hold a user account.
	 */
	protected void validateCredential(ProcessContext context, String credentialPath) throws ProcessHandlerException
	{
		Account account = context.getUserAccount();
		String id = (account.getSearchPath() != null) ? account.getSearchPath().getValue() : null;

		if(id == null) 
		{
			m_logger.debug("EventSecurityHandler.validateCredential(): No CAMID found for user, unable to authenticate request.");
			throw new ProcessHandlerException(I18NCode.SEC_NO_ACCOUNT_INFO);				
		}
		
		if(credentialPath == null || (!credentialPath.startsWith(id)))
		{
			if(credentialPath == null)
				m_logger.debug("EventSecurityHandler.validateCredential(): No credential for user, unable to authenticate request.");
			else
				m_logger.debug("EventSecurityHandler.validateCredential(): Current user is not the owner of the credential.  User request has failed authentication.");
			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);				
		} 
	}

	/**
	 * Resolves the account behind the task's header by running UserAccountSecurityHandler on a
	 * fresh context, leaving the request context's own account and header unchanged. It then
	 * requires both search paths to be present and exactly equal.
	 */
	protected void validateHeaderPassport(ProcessContext context, BiBusHeader header) throws ProcessHandlerException
	{
		ProcessContext runningContext = new ProcessContext();
		runningContext.setBiBusHeader(header);
		UserAccountSecurityHandler uash = new UserAccountSecurityHandler();
		// Any ProcessHandlerException raised while resolving the task's account propagates to the
		// caller as a failed check.
		uash.invoke(runningContext);
		Account runningAccount = runningContext.getUserAccount();
		Account requestAccount = context.getUserAccount();

		if(requestAccount.getSearchPath() == null || runningAccount.getSearchPath() == null)
		{
			if(requestAccount.getSearchPath() == null)
				m_logger.debug("EventSecurityHandler.validateHeaderPassport(): No account information found for the current user, unable to authenticate request.");
			else
				m_logger.debug("EventSecurityHandler.validateHeaderPassport(): No account information found for the user running the StepObject, unable to authenticate request.");			
			throw new ProcessHandlerException(I18NCode.SEC_NO_ACCOUNT_INFO);		
		}

		if(!requestAccount.getSearchPath().getValue().equals(runningAccount.getSearchPath().getValue()))
		{
			m_logger.debug("EventSecurityHandler.validateHeaderPassport(): Current user is not running the StepObject, unable to authenticate request.");
			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);		
		}
	}

    /**
     * Returns true only when the property is present and parses as true, which Boolean.valueOf
     * accepts in any letter case; a missing property, any other text or a PropertiesException all
     * give false.
     */
    public boolean isObjectPermissionsRequired(){
		boolean result = false;
		try {
			String value = 
				CRNProperties.getInstance().getProperty("ems.action.requires.permissions.check");
			if ( (value != null) && ( Boolean.valueOf( value ) ) )
			{
				result = true;
			}
		} catch ( PropertiesException e1 ) {
	        SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("PropertiesException retrieving property [ems.action.requires.permissions.check]: " +e1.getLocalizedMessage() );	
		}
		return result;
	}
	
    /**
     * Queries the object at searchPath through a content manager port built from the given header,
     * asking for its name, search path, store ID and permissions.
     */
    public void validateObjectPermissions(BiBusHeader header, String searchPath) throws ProcessHandlerException{
    	
		boolean passesSecurity = false;
		JobBiBusHeaders headers = new JobBiBusHeaders( header );
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient( headers );
		QueryRequest queryRequest = new QueryRequest();
		queryRequest.setSearch( searchPath );
		PropEnum[] props = new PropEnum[]{
				PropEnum.defaultName,
				PropEnum.searchPath,
				PropEnum.storeID,
				PropEnum.permissions
		};
		queryRequest.setProperties( props );
		queryRequest.setOptions( null );
		queryRequest.setSortBy( null );
		BaseClass baseClass = null;
		try {
			// Client errors are logged and turned into a privilege fault, so a communication
			// problem counts as a failed check.
			baseClass = cmPort.query( queryRequest );
		} catch ( SDKClientException e ) {
	        m_logger.debug("EventSecurityHandler.validateObjectPermissions() SDKClientException retrieving object permissions: " +e.getLocalizedMessage() );		
			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);	
		} catch ( EMFSecurityException e ) {
	        m_logger.debug("EventSecurityHandler.validateObjectPermissions() EMFSecurityException object permissions: " +e.getLocalizedMessage() );
			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);                                    			
		} finally 
		{
			if ( cmPort != null )
			{
				cmPort.close();
				cmPort = null;
			}
		}
		// A null query result leaves passesSecurity false; otherwise the rights checked are
		// execute and traverse.
		if ( baseClass != null ) {
			String[] rights = new String[ 2 ];
			rights[ 0 ] = "execute";
			rights[ 1 ] = "traverse";
			passesSecurity = AuthenticatorFactory.getInstance().hasPermissions( baseClass, rights );
		}
		if (! passesSecurity){
			m_logger.debug("EventSecurityHandler.validateObjectPermissions(): Current user does not have object permissions - validation failed" );
			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);                                    			
		}	

    }
    /**
     * Logger used by the validation methods; it is set by the constructors and defaults to the
     * runtime category.
     */
    ISDSLogger m_logger;

}

/*
 * Looks up the account of the user identified by the process context's header and stores it on the
 * context as the user account. It opens a content manager port from that header and queries the ~
 * search path for the search path, user name and default name. Once opened, the port is closed on
 * every path. EventSecurityHandler runs this handler on a temporary context to find the account
 * behind a task's header.
 */
package com.norbevia.sds.security;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

public class UserAccountSecurityHandler implements ProcessHandler
{
	private PropEnum[] m_props = new PropEnum[] {
			PropEnum.searchPath,
			PropEnum.userName,
			PropEnum.defaultName
	};

	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
		BiBusHeader header = context.getBiBusHeader();
		ContentManagerServiceClientPort cm = null;
		BaseClass[] classes = null;
		try 
		{
			cm = Client.instance().getContentManagerServiceClient( new JobBiBusHeaders( header ) );
			// The first returned object is taken as the account; a null or empty result, or a
			// first entry that is not an Account, is caught by the Throwable clause and reported
			// as OTH_CM_ERROR.
			classes = cm.query(new SearchPathMultipleObject("~"), m_props, new Sort[0],
					new QueryOptions());
			Account account = (Account)classes[0];
			context.setUserAccount(account);
		} 
		catch (EMFSecurityException e) 
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("UserAccountSecurityHandler.invoke(): Service Exception retrieving cached binding port.");
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR);
		} 
		catch (SDKClientException e) 
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, e);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("UserAccountSecurityHandler.invoke(): SDKClient Exception retrieving account information for the user.");
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR,e);
		}
		catch (Throwable t) {
			// This clause follows the specific ones, so it only sees failures other than the two
			// client exceptions.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("UserAccountSecurityHandler.invoke(): Error retrieving user account information.["+t.getLocalizedMessage()+"]");
			throw new ProcessHandlerException(I18NCode.OTH_CM_ERROR);
		}		
		
		finally {
			if ( cm != null ) {
				cm.close();
				cm = null;
			}
		}
	}

}

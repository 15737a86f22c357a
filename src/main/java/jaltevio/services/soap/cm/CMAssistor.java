/*
 * Helpers for content manager work on behalf of scheduled tasks. They pick a display name from an
 * account and find the signed-in user's search path by querying the content manager. They also
 * pull a credential value out of a task's messages and build a jobSummary fault property reporting
 * a job cancelled by a user. The two stub strings are the fixed XML placed before and after the
 * localised message in that fault.
 */
package jaltevio.services.soap.cm;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AnyTypeProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.Iterator;
import java.util.Locale;

import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;

public class CMAssistor {
	/**
	 * Opens a jobSummary whose executionError holds a one-item message array, ending just inside
	 * the open messageString element.
	 */
	private final static String m_MESSAGE_STUB1 = "<jsum:jobSummary xmlns:jsum='http://developer.norbevia.com/schemas/bibus/3/'" +
	" xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'" + 
	" xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding/'" +
	" xmlns:xsd='http://www.w3.org/2001/XMLSchema'" +
	" xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'" + 
	" xmlns:bus='http://developer.norbevia.com/schemas/bibus/3/'" +
	" xsi:type='jsum:jobSummary'><executionError xsi:type='jsum:executionError'>" +
	"<messages xsi:type='SOAP-ENC:Array' SOAP-ENC:arrayType='bus:message[1]'>" +
	"<item xsi:type='bus:message'>" +
	"<messageString xsi:type='xsd:string'>";
	
	/**
	 * Closes messageString and its enclosing elements, then adds an empty stepSummaries array.
	 */
	private final static String m_MESSAGE_STUB2 = "</messageString></item></messages></executionError>" +
	                                                           "<stepSummaries xsi:type='jsum:stepSummaries' SOAP-ENC:arrayType='jsum:stepSummary[0]'/></jsum:jobSummary>";	          
			                                                                                                       
	
	public String getUserName(Account account)
	{	
		// Localised fallback in the logger's locale, used when the account yields no name at all.
		String username =  I18NUtil.getMessage(I18NCode.KEY_UNKNOWN, SDSLogger.getLocale());


		StringProp user_prop = (account !=  null) ? account.getUserName() : null;
		TokenProp name_prop =  (account !=  null) ? account.getDefaultName() : null;
		
		// The default name wins over the user name. For example, an account with no default name
		// and a user name of u1 returns u1, and a null account returns the fallback.
		String temp = name_prop != null ? name_prop.getValue() : null;
		temp = temp != null ? temp 
				            : user_prop != null ? user_prop.getValue() 
				            		            : null;
				            		            
				            		            
		username = temp != null ? temp : username;
		
		
		return username;
	}
	
	/**
	 * Returns the signed-in user's search path. It returns an empty string when the query finds
	 * nothing, and null when a security or SDK client error occurs or the first result carries no
	 * search path.
	 */
	public String getUserPath(BiBusHeader header)
	{
		String path = null;
		String credPath = header.getCAM() != null ? header.getCAM().getCAMCredentialPath() : null;
		ContentManagerServiceClientPort cm = null;
	
		try
		{
			JobBiBusHeaders headers = new JobBiBusHeaders(header);
			// Logs on only when the header carries a CAM credential path; otherwise the client is
			// opened with the headers as given.
			if(credPath != null)
			{
				AuthenticatorFactory.getInstance().logon(headers);
			}
	                        cm = Client.instance().getContentManagerServiceClient(headers);
			
			//Query the content store for the user logged in
			BaseClass[] classes = cm.query(new SearchPathMultipleObject("~"), 
					                       new PropEnum[]{PropEnum.searchPath},
                                                           new Sort[0],
                                                           new QueryOptions());
			
			if(classes != null && classes.length >= 1)
			{
				// The first result is cast to Account, so the query for ~ is expected to return
				// the user's account object.
				StringProp prop = classes[0] != null ? ((Account) classes[0]).getSearchPath() : null;
				path = prop != null ? prop.getValue() : path;
			}
			else
			{
				path = "";
			}
		}
		catch(EMFSecurityException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
		catch(SDKClientException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
		finally
		{
			// Closed whether the query succeeded or threw; cm stays null if the client could not
			// be obtained.
			if(cm != null)
			{
				cm.close();
			}
		}
		
		return path;
	}

	
	/**
	 * Uses the credential of the last message, since each loop pass overwrites the previous value.
	 * If it contains searchPath, the text between the first '>' after the following value and the
	 * next '<' is returned, so ...searchPath...value>CAMID(u)<... gives CAMID(u). A blob without
	 * searchPath is returned whole, and a missing credential gives an empty string.
	 */
	private String getTaskCredential(ITask task)
	{
		String credential_blob = null;
		
		//Get the message list in the task
		Iterator itr = task.getMessages();
		
		while(itr.hasNext())
		{
			IMessageStruct message = (IMessageStruct)itr.next();
			credential_blob = message.getCredential();
		}
		
		String credential = "";
		if(credential_blob != null)
		{
			int path_index = credential_blob.indexOf("searchPath");
			if(path_index != -1)
			{
				int value_index = credential_blob.indexOf("value", path_index);
				int gt_index = credential_blob.indexOf('>', value_index);
				int lt_index = credential_blob.indexOf('<', gt_index);
				
				credential = credential_blob.substring(gt_index+1, lt_index);
			}
			else
			{
				credential = credential_blob;
			}
		}
		
		return credential;
	}
	
	
	/**
	 * Logs a warning that the job was cancelled by username. It then wraps the same message,
	 * localised for the product locale made from currentProductLocale, between the two stubs with
	 * a space on each side.
	 */
	private AnyTypeProp makeFaultProp(String username, Locale currentProductLocale)
	{
		AnyTypeProp type_prop = new AnyTypeProp();
		
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, 
				                                          I18NCode.MSG_JOB_WAS_CANCELLED_BY_USER_X,
				                                          new String[]{username});
		
		final String value = new StringBuilder().append(CMAssistor.m_MESSAGE_STUB1).
				                                 append(" ").
				                                 append(I18NUtil.getMessage(I18NCode.MSG_JOB_WAS_CANCELLED_BY_USER_X, 
				                                                            new Object[]{username}, 
				                                                            LocaleUtil.createProductLocale(currentProductLocale.toString()))).
				                                 append(" ").
				                                 append(CMAssistor.m_MESSAGE_STUB2).
				                                 toString();
		
		type_prop.setValue(value);
		
		return type_prop;
	}
}

package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.History;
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
 * Reads run histories from the content manager. A header without CAM data (no user) is served
 * by a request signed by this component (trusted).
 */
public final class CommonHistoryHelper
{
	/** The properties of a history read by search path. */
	private static final PropEnum[] HISTORY_PROPS = new PropEnum[] {
		PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.objectClass, PropEnum.eventID,
		PropEnum.restartEventID, PropEnum.status, PropEnum.requestedExecutionTime, PropEnum.actualExecutionTime,
		PropEnum.maximumDetailSeverity, PropEnum.parent
	};

	private CommonHistoryHelper()
	{
	}

	/**
	 * @return the history at the search path, null if there is none (or it cannot be read)
	 */
	public static History getHistoryFromCM(String searchPath, BiBusHeader header)
	{
		// Element [0] is null when the history is missing or cannot be read, or on a client or
		// security error.
		return getHistoryFromCM(new String[] { searchPath }, header, HISTORY_PROPS)[0];
	}

	/**
	 * @return for each search path its history with the given properties, null where there is none
	 */
	public static History[] getHistoryFromCM(String[] searchPaths, BiBusHeader header, PropEnum[] props)
	{
		History[] histories = new History[searchPaths.length];
		ContentManagerServiceClientPort cm = null;
		try
		{
			cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
			// Decided once per call. The signature is applied before every query, because signing
			// covers only the next request.
			boolean trusted = header == null || header.getCAM() == null;
			for (int i = 0; i < searchPaths.length; i++)
			{
				if (searchPaths[i] == null)
				{
					// Null paths are skipped, and their entries stay null.
					continue;
				}
				if (trusted)
				{
					cm.signNextRequest("JSM"); //$NON-NLS-1$
				}
				BaseClass[] objects = cm.query(new SearchPathMultipleObject(searchPaths[i]), props, new Sort[0], new QueryOptions());
				// Only the first result is used, and only if it is a History.
				if (objects != null && objects.length > 0 && objects[0] instanceof History)
				{
					histories[i] = (History) objects[0];
				}
			}
		}
		catch (EMFSecurityException e)
		{
			// Errors are logged at debug level only. Histories read before the failure are
			// returned, and the rest stay null.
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
				// The port is closed in finally, including after unchecked exceptions.
				cm.close();
			}
		}
		return histories;
	}
}

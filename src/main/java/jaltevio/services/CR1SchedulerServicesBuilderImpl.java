/*
 * Builder that checks the repository status from UpgradeHandler before starting the scheduler, and
 * stops startup with a localized error when the status is not accepted.
 */
package jaltevio.services;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.version.UpgradeHandler;
import com.norbevia.jsmcommon.version.repository.RepositoryErrorCode;

final class CR1SchedulerServicesBuilderImpl extends CR1ServicesBuilder
{	
	@Override
	protected void initialiseServiceManager()
	{
	}
	
	@Override
	protected void buildLocalServices()
	{      
        startScheduler();
	}
	
    private void startScheduler()
    {
        RepositoryErrorCode status = UpgradeHandler.getRepositoryStatus();
        // Four statuses are accepted, including an unknown datastore version and one that needs an
        // update; any other status reaches the throw below.
        if (status == RepositoryErrorCode.OK || 
            status == RepositoryErrorCode.DONT_UPDATE_DATASTORE ||
            status == RepositoryErrorCode.UNKNOWN_DATASTORE_VERSION ||
            status == RepositoryErrorCode.UPDATE_DATASTORE)
        {
        }
        else
        {
            // The message carries the status code as a string and is built in the logger's locale.
            throw new RuntimeException(I18NUtil.getMessage(I18NCode.ERROR_STARTING_JSM_SERVICE_DB_FAILURE, status.getErrorCodeAsString(),SDSLogger.getLocale()));
        }
    }
	
}

/*
 * Builder whose basic-services step creates the properties manager and registers it with the
 * singleton service provider as the ConfigParserType service that LocalServices reads.
 */
package jaltevio.services;

import com.norbevia.jsmcommon.property.PropertiesException;

import jaltevio.property.PropertiesManagerImpl;
import jaltevio.services.types.BasicServiceType;
import jaltevio.starter.ServicesBuilder;
import jaltevio.starter.SingletonServiceProvider;
import jaltevio.starter.StartupException;

final class RepositoryServicesBuilderImpl extends ServicesBuilder
{
	//////////////////////////////////////////////////////////////////////
	// ServicesBuilder custom interface
	//////////////////////////////////////////////////////////////////////
    protected void buildBasicServices()
	{
		// Instantiate provider for config file
        PropertiesManagerImpl propsMan = null;
        try
        {
        	propsMan = new PropertiesManagerImpl();
        }
        catch (PropertiesException ex)
        {
            ex.printStackTrace (System.err);
            String errMsg = "failed to create config parser";

            // If the manager cannot be created, startup stops with a StartupException carrying
            // code 200, after the stack trace is written to standard error.
            throw new StartupException(errMsg,200);
        }

        SingletonServiceProvider.getInstance().setService(propsMan, BasicServiceType.ConfigParserType);
	}
}

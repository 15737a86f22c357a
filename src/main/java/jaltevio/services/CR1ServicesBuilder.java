/*
 * Shared base for the CR1 builders: the basic-services step hands off to the subclass's
 * initialiseServiceManager, and the remote-services step does nothing.
 */
package jaltevio.services;

import jaltevio.starter.ServicesBuilder;

public abstract class CR1ServicesBuilder
    extends ServicesBuilder
{
    private static final String m_cogx_dir_key = "cogx.server_dir";
    
    @Override
    protected void buildBasicServices()
    {
        initialiseServiceManager();
    }
    
    protected abstract void initialiseServiceManager();   
	                  
	@Override
    protected void buildRemoteServices()
	{
		// remote services
	}
}

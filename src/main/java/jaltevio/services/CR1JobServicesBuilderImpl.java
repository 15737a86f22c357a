/*
 * Builder whose initialiseServiceManager hook does nothing, so every other build step is inherited
 * unchanged.
 */
package jaltevio.services;

final class CR1JobServicesBuilderImpl extends CR1ServicesBuilder
{   
	@Override
	protected void initialiseServiceManager()
	{
	}
}

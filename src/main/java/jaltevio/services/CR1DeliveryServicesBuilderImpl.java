/*
 * Builder whose local-services step runs startJMSService, while the inherited basic-services step
 * calls an initialiseServiceManager hook left empty here.
 */
package jaltevio.services;

public class CR1DeliveryServicesBuilderImpl extends CR1ServicesBuilder {
    @Override
    protected void initialiseServiceManager() {
    }
    
    @Override
    protected void buildLocalServices() {
        startJMSService();
    }
    
    private void startJMSService() {
    }

    private void stopJMSService() {
    }
    
}

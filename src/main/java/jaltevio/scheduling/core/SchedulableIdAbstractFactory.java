/*
 * Base class for factories that produce unique schedulable ids, with a static lookup that returns
 * a factory for a class name, instantiating the class reflectively when the map has no entry for
 * it.
 */
package jaltevio.scheduling.core;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SchedulableIdAbstractFactory {
    
    public static final Logger logger = LogManager.getLogger (SchedulableIdAbstractFactory.class.getName ());
    private static Map m_factories = new HashMap();
    
    public static SchedulableIdAbstractFactory getFactory( String className ) {
    
        Object factory = m_factories.get( className );
        
        String errorMessage = null;
        
        
        // A class that cannot be found or instantiated is logged and leaves factory null, so null
        // is returned.
        if ( factory == null ) {
        
            try {
                
                Class factoryClass = Class.forName( className );
                factory = factoryClass.newInstance();
                
            } catch ( ClassNotFoundException ex ) {
            
                logger.log(Level.ERROR , SchedulableIdAbstractFactory.class, ex);
                
            } catch ( IllegalAccessException ex ) {
            
                logger.log(Level.ERROR , SchedulableIdAbstractFactory.class, ex);
                
            } catch ( InstantiationException ex ) {
                
                logger.log(Level.ERROR , SchedulableIdAbstractFactory.class, ex);
                
            }
        }
        
        SchedulableIdAbstractFactory returnFactory = null;
        try {
            // An object that is not a SchedulableIdAbstractFactory is logged and null is returned;
            // a null factory casts to null.
            returnFactory = (SchedulableIdAbstractFactory)factory;
        } catch ( ClassCastException ex ) {
            logger.log(Level.ERROR , SchedulableIdAbstractFactory.class, ex);
        }
        return returnFactory;
        
    }

    abstract public ISchedulableId getUniqueId();

}

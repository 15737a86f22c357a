/*
 * Process-wide singleton that picks the real queue factory once and forwards every IQueueFactory
 * call to it. Only in the CR1_scheduler process does the constructor read the factory class name
 * and poll interval from persisted properties; elsewhere it loads the default persist-queue class.
 * The class is loaded reflectively, and if loading fails the in-memory factory stays in place.
 * Every created queue receives the configured poll interval in milliseconds, or null when none was
 * set.
 */
package jaltevio.scheduling.core;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.Date;

import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.core.memoryqueue.MemoryQueueFactory;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.starter.ProcessType;
import jaltevio.starter.SingletonServiceProvider;

public class QueueFactory implements IQueueFactory
{

    private static final String QUEUE_FACTORY_CLASS_NAME = "scheduler.queue.factory.class";
    private static final String QUEUE_POLL_INTERVAL = "scheduler.queue.poll.interval.seconds";
    private static final String defaultQueueFactoryClassName = "jaltevio.scheduling.core.persistqueue.PersistQueueFactory";
    private static QueueFactory m_instance;
    /**
     * Fallback kept when no class name is configured or the named class cannot be loaded.
     */
    private IQueueFactory m_factory = new MemoryQueueFactory();

    /**
     * Stays null unless a positive number or an unparseable value was configured.
     */
    private Long m_queuePollInterval;

    /**
     * Lazy creation under the class lock, so the constructor runs once even with concurrent
     * callers.
     */
    public static synchronized QueueFactory instance()
    {
        if (m_instance == null)
        {
            m_instance = new QueueFactory();
        }
        return m_instance;
    }

    /* IQueueFactory */

    @Override
    public ISchedulerQueue createQueue()
    {
        ISchedulerQueue queue = getFactory().createQueue();

        queue.setPollInterval(m_queuePollInterval);

        return queue;
    }

    @Override
    public IQueueEntry createQueueEntry(ISchedulable schedulable, Date date)
    {
        return getFactory().createQueueEntry(schedulable, date);
    }

    @Override
    public boolean initializeOnRestart()
    {
        return getFactory().initializeOnRestart();
    }

    /* private methods */

    private QueueFactory()
    {
        String queueFactoryClassName = defaultQueueFactoryClassName;

        // The configured queue settings are only read in the CR1_scheduler process
        if (ProcessType.CR1_scheduler.equals(SingletonServiceProvider.getInstance().getProcessType()))
        {
            try
            {
                IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
                // If this yields null, loading is skipped below and the in-memory factory stays.
                queueFactoryClassName = pm.getProperty(QUEUE_FACTORY_CLASS_NAME);
                String pollIntervalString = pm.getProperty(QUEUE_POLL_INTERVAL);
                setQueuePollInterval(pollIntervalString);
            }
            catch (PersistManagerException ex)
            {
                // If the first property read throws, the default class name is kept; if the second
                // throws, the interval stays null.
                log(ex.getMessage());
            }
        }

        try
        {
            IQueueFactory queueFactory = null;

            if (queueFactoryClassName != null)
            {
                // Needs a public no-arg constructor; a class that does not implement IQueueFactory
                // fails the cast with ClassCastException, which the catches below do not handle.
                queueFactory = (IQueueFactory) Class.forName(queueFactoryClassName).newInstance();
                if (queueFactory != null)
                {
                    m_factory = queueFactory;
                }
            }
        }
        catch (ClassNotFoundException ex)
        {
            log(ex.getMessage());
        }
        catch (IllegalAccessException ex)
        {
            log(ex.getMessage());
        }
        catch (InstantiationException ex)
        {
            log(ex.getMessage());
        }
    }

    private IQueueFactory getFactory()
    {
        return m_factory;
    }

    private void log(String msg)
    {
        // Appending "" turns a null message into the text "null".
        SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR, new String[]
        { msg + "" });
    }

    // Method which will set the queue polling interval in millisecond based on user input (in seconds).  If the input is invalid default to 30 seconds 
    private void setQueuePollInterval( String pollIntervalString )
    {	
    	if ((pollIntervalString == null) || (pollIntervalString.equals("")))
    	{		
    		return;
    	}
    	else
    	{	
	    	try
	    	{
	    		// For example "45" gives 45000 ms, "0" or "-5" leaves the interval unset, and
	    		// "abc" gives 30000 ms.
	    		long queuePollInterval = Long.parseLong(pollIntervalString)  ;
	    		
	    		// Set queue poll interval if user enters a value greater than 0
	    		if (queuePollInterval > 0)
	    		{
	    			m_queuePollInterval = new Long(queuePollInterval * 1000);
	    		}
	    	}
	    	catch(NumberFormatException ex)
	    	{
	    		// Default to 30 seconds if there is an error 
	    		m_queuePollInterval = new Long(30000);	    		
	    	}		
    	}
    }
}

/*
 * Supplies one shared repository services object for the process. It owns a single persist manager
 * and passes scheduler, controller, schedule factory and runtime manager requests on to
 * RunTimeServicesImpl. instance() builds the object once under a class lock, creating the persist
 * manager before the object is published. A per-thread flag means each thread takes the lock only
 * on its first call.
 */
package jaltevio.services;

import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.persist.PersistManagerImpl;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.scheduling.core.ISchedulerController;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.nc.IScheduleFactory;

public class RepositoryServicesImpl implements IRepositoryServices
{
	/**
	 * Per-thread marker that is non-null once this thread has passed through the locked check in
	 * instance().
	 */
	private static ThreadLocal mInitHolder = new ThreadLocal();
	private static RepositoryServicesImpl mInstance = null;
				
	private IPersistManager m_localPM = null;
	
	private RepositoryServicesImpl()	{}
	

	private void initialise()
	{
		try
		{
			// A PersistManagerException is not rethrown; it is printed and reported through
			// LocalServices.exitWithError, so instance() never propagates it.
			m_localPM = new PersistManagerImpl();
		}
		catch(PersistManagerException ex)
		{
			final String errMsg = "Failed to generate persist manager";
			ex.printStackTrace(System.err);
			LocalServices.exitWithError(errMsg);
		}	
	}
	

	/**
	 * Returns the shared instance, creating it on first use. Each thread
	 * remembers in a thread local that it has already gone through the
	 * synchronized initialisation check.
	 */
	public static IRepositoryServices instance()
	{
		if(mInitHolder.get() == null)
		{
			synchronized (RepositoryServicesImpl.class)
			{
				if(mInstance == null)
				{
					final RepositoryServicesImpl theInstance = new RepositoryServicesImpl();
					// Initialised before assignment, so the shared field only ever holds an
					// instance on which persist manager creation has already been attempted.
					theInstance.initialise();
					mInstance = theInstance;
				}
			}
			
			// Set after leaving the lock, so every later call on this thread skips
			// synchronisation.
			mInitHolder.set(Boolean.TRUE);
		}
		
		return mInstance;
	}	
	
	
	public IPersistManager getPersistManager()
	{
		// A null manager hands control to LocalServices.exitWithError with a message before the
		// field is returned.
		if(m_localPM == null)
		{
			final String errMsg = "Persist manager is not available anymore";
			LocalServices.exitWithError(errMsg);
		}
		return m_localPM;
	}
	
	
	public Scheduler getScheduler()
	{
		return RunTimeServicesImpl.instance().getScheduler();
	}
	
	
	public ISchedulerController getSchedulerController()
	{
		return RunTimeServicesImpl.instance().getSchedulerController();
	}
	
	
	public IScheduleFactory getScheduleFactory()
	{
		return RunTimeServicesImpl.instance().getScheduleFactory();
	}
	
	
	public IRunTimeManager getRunTimeManager()
	{
		return RunTimeServicesImpl.instance().getRunTimeManager();
	}

}

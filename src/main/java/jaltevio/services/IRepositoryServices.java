package jaltevio.services;

import jaltevio.persist.IPersistManager;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.scheduling.core.ISchedulerController;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.nc.IScheduleFactory;

/**
 * Common functionality amongst persistent type services and the basic services 
 * created by the ServicesBuilder
 */
public interface IRepositoryServices
{	
	/**
	 * Offers the same four getters as IRuntimeServices plus the persist manager.
	 * NCRepositoryServer takes its run-time manager and scheduler controller from here.
	 */
	public IPersistManager getPersistManager () ;
	
	public Scheduler getScheduler() ;
	
	public ISchedulerController getSchedulerController() ;
	
    public IScheduleFactory getScheduleFactory() ;

    public IRunTimeManager getRunTimeManager() ;
    
}

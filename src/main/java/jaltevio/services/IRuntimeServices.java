package jaltevio.services;

import jaltevio.runtime.IRunTimeManager;
import jaltevio.scheduling.core.ISchedulerController;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.nc.IScheduleFactory;

/**
 * 
 * This interface defines the services which can be used by
 * the runtime section of Jaltevio, such as the schedule
 * factory, scheduler and runtimemanager.
 */
public interface IRuntimeServices {
    
    /**
     * Same getters as IRepositoryServices, without the persist manager.
     */
    public Scheduler getScheduler() ;
    
    public ISchedulerController getSchedulerController() ;
    
    public IScheduleFactory getScheduleFactory() ;
    
    public IRunTimeManager getRunTimeManager() ;
    
}

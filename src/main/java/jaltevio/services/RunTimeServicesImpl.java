/*
 * Lazily creates one shared runtime services object and returns the same one on later calls. It
 * wires together the scheduler singleton, a scheduler controller built on that scheduler, the
 * schedule factory singleton and the runtime manager singleton. Plain getters then hand out those
 * four references.
 */
package jaltevio.services;

import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.RunTimeManager;
import jaltevio.scheduling.core.ISchedulerController;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.core.SchedulerControllerImpl;
import jaltevio.scheduling.nc.IScheduleFactory;
import jaltevio.scheduling.nc.ScheduleFactoryImpl;

public final class RunTimeServicesImpl implements IRuntimeServices
{
	private static IRuntimeServices mInstance = null;
	private Scheduler mScheduler = null;
	private ISchedulerController mSchedulerController = null;
	private IScheduleFactory mScheduleFactory = null;
	private IRunTimeManager mRunTimeManager = null;
	
	
	public static final IRuntimeServices instance()
	{
		if(mInstance == null)
		{
			synchronized (RunTimeServicesImpl.class)
			{
				if(mInstance == null)
				{
					// init() runs before the object is stored, so the null check inside the lock
					// never finds an unwired instance.
					RunTimeServicesImpl service = new RunTimeServicesImpl();
					service.init();
					mInstance = service;
				}
			}
		}
		return mInstance;
	}
	
	
	private RunTimeServicesImpl()
	{
	}
	
	
	private void init()
	{
		mScheduler = Scheduler.getInstance();
		// Must come after the scheduler lookup, because the controller is built around mScheduler.
		mSchedulerController = new SchedulerControllerImpl(mScheduler);
		mScheduleFactory = ScheduleFactoryImpl.getInstance();
		mRunTimeManager = RunTimeManager.getInstance();
	}
	
	
	public Scheduler getScheduler() 
	{
		return mScheduler;
	}

	
	public ISchedulerController getSchedulerController() 
	{
		return mSchedulerController;
	}
	
	
	public IScheduleFactory getScheduleFactory() 
	{
		return mScheduleFactory;
	}
	
	
	public IRunTimeManager getRunTimeManager()
	{
		return mRunTimeManager;
	}
}

package jaltevio.scheduling.core.persistqueue;

import java.util.Date;

import jaltevio.debug.Debug;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.IQueueFactory;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulerQueue;
import jaltevio.services.RepositoryServicesImpl;

public class PersistQueueFactory implements IQueueFactory {
	private final static transient String LOAD_ON_START =
		"scheduler.queue.loadonstart";

	/**
	 * Returns an implementation of ISchedulerQueue that persists entries to the
	 * database.
	 */
	public ISchedulerQueue createQueue() {
		return PersistableSchedulerQueue.instance();
	}

	/**
	 * Create a PersistableSchedulerQueueEntry for this schedulable.
	 */
	public IQueueEntry createQueueEntry(ISchedulable schedulable, Date runDate) {
		return new PersistableSchedulerQueueEntry(schedulable.getId(), runDate);
	}


	/**
	 * If the load on start property is set to true
	 * then return true and change the value to false. 
	 */
	public boolean initializeOnRestart() {
		boolean loadOnStart = false;

		try {
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			String load = pm.getProperty(LOAD_ON_START);
			if (load != null && load.equalsIgnoreCase("true")) {
				// Report true only once the property has been switched to "false". The reload then
				// happens on one restart, and later calls read "false".
				if (pm.updateProperty(LOAD_ON_START, load, "false"))
					loadOnStart = true;
			}
		}
		catch (PersistManagerException ex) {
			// Persistence failures are swallowed, so the method returns false and no reload is
			// done.
			if (Debug.debug) {
				ex.printStackTrace(System.err);
			}
		}

		return loadOnStart;
	}
}

/*
 * Declares creation of scheduler queues and their entries, and whether to initialize on restart.
 */
package jaltevio.scheduling.core;

import java.util.Date;

public interface IQueueFactory {
   public ISchedulerQueue createQueue();
   public IQueueEntry createQueueEntry( ISchedulable schedulable, Date date );
   public boolean initializeOnRestart();
   
}

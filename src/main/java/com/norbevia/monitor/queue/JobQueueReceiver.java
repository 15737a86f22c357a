package com.norbevia.monitor.queue;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;

/**
 * Database queue polling thread
 */
public class JobQueueReceiver implements Runnable {
    
    	/**
    	 * 30000 ms, or 30 s, is the longest the main loop waits between passes when no
    	 * notification arrives.
    	 */
    	private static final int POLL_INTERVAL_IN_MILLISECONDS = 30000;  // Delay between database polls.
    	private static final String BATCH_REPORT_SERVICE = "batchReportService";
        
        /**
         * One pending receive() call. The queue thread sets obj and the caller clears waiting,
         * both under this object's lock.
         */
        class Receiver {
                String service;
                String group;
                Object obj;
                boolean waiting;
                
                Receiver(String service, String group) {
                        this.service = service;
                        this.group = group;
                        obj = null;
                        waiting = true;
                }
                
                Object getObject() { return obj; }
                
                boolean isWaiting() { return waiting; }
                
                void setNotWaiting() { waiting = false; }
                
                void setObject(Object obj) { this.obj = obj; }
                                
        }
        
        
        IMonitorService monitor;
        
        ArrayList receivers;
        
        boolean enabled;        
        
        /**
         * Set under this object's monitor by notifyNewQueueEntries and consumed by the run loop.
         */
        volatile boolean queueNotified;
        
        Thread runThread;
        
        /**
         * Holds the task given to each calling thread. receive() returns it again until release()
         * clears it.
         */
        ThreadLocal tasks;

        /* 
         * The number of tasks that have been processed in this pass with respect to 
         * yielding.
         */
        private int m_yieldCounter = 0;
        
        /*
         * This indicates when we should begin yielding.
         */
        private boolean m_yield = false;
        
        public void start() {
        		runThread = new Thread( this, "JobQueueReceiver" );
        		// Daemon, so this thread does not keep the JVM alive.
        		runThread.setDaemon( true );
        		runThread.start();
        }
        
        public void stop() {
        	if ( runThread != null ) {
        		// The interrupt ends the main loop through InterruptedException. This does nothing
        		// if start() was never called.
        		runThread.interrupt();
        	}
        }
        
        public JobQueueReceiver(IMonitorService m) {
                monitor = m;
                receivers = new ArrayList();
                tasks = new ThreadLocal();
        }
        
        public int getPollInterval() {
        		return POLL_INTERVAL_IN_MILLISECONDS;
        }
               
        public boolean haveReceivers() {
                synchronized (receivers) {
                        return !receivers.isEmpty();
                }
        }
                
        /**
         * The monitor must be held to call notify. This wakes the run loop's 2 s wait or its poll
         * wait early.
         */
        public synchronized void notifyNewQueueEntries() {
                queueNotified = true;
                notify();
        }
        
        public Object receive(String service, String group, int timeout) throws InterruptedException {                
                // Do not need to synchronize on tasks. Lifetime of an instance is limited to 
                // a particular thread.
                
                if( tasks.get() != null ) {
                        return tasks.get();
                }                                                       
                
                Receiver r = new Receiver(service, group);
                
                Object obj = null;                

	                InterruptedException ex = null;
		        synchronized(receivers) {
		                receivers.add(r);
		                
		                // The run loop waits on receivers only while the list is empty, so only
		                // the first addition needs to wake it.
		                if (receivers.size() == 1) {
		                        receivers.notify(); // we added the first receiver, there is a processor waiting to notify us
		                }
		        }
		                
		        ZipiTimer receiveTimer = ZipiBridge.startTimer("JobQueueReceiver.WaitForReceiver");
		        try {
		                // Asks for an immediate queue pass so a new receiver does not wait out the
		                // poll interval.
		                this.notifyNewQueueEntries();
		
			        synchronized (r) {
			                // processQueue may already have set the object after the add above.
			                // Checking under r's lock avoids waiting for a notify that has already
			                // happened.
			                if( r.getObject() == null ) {
			                        try {
				                        // A timeout of 0 waits without limit. A timeout or an
				                        // early wakeup leaves the object null.
				                        r.wait(timeout);
			                        } catch (InterruptedException e) {	
			                            // The interrupt is held back so removal and timer stop
			                            // still run. It is rethrown after the finally block.
			                            ex = e;		                                                    
			                        }
			                }    	                                
			                obj = r.getObject();
				                // Stored even when null. A null here means the next receive()
				                // waits again.
				                tasks.set(obj);
			                // Cleared under r's lock. processQueue checks isWaiting under the same
			                // lock, so it never hands a task to a caller that has stopped waiting.
			                r.setNotWaiting();
			        }
		        } finally {

		        	synchronized(receivers) {
		        		// Removed in every outcome, including timeout and interrupt.
		        		receivers.remove(r);
		        	}
		        	receiveTimer.stop();  		
		        }

                if (ex != null)
                    throw ex;
                
                return obj;                                             
                                        
        }
        
        
        // Releases the task held by the current thread so the next receive() waits for a new one.
        public void release( Object task ) {
                // Only the exact task held by the current thread may be released; the check
                // compares identity.
                Validate.isTrue( task == tasks.get());
                tasks.set( null );        		
        }
                                
        /*
         * Main loop.
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
        	
        		boolean interrupted = false;
        		boolean checkQueue = true;
        		
        		// The main loop starts only once the state map processor is idle, rechecked every
        		// 2 s. An interrupt does not end this wait; it only keeps the main loop from
        		// running afterwards.
        		while ( !TSEStateMapProcessor.getInstance().isIdle() ) {  

        			ZipiTimer cleanupTimer = ZipiBridge.startTimer("JobQueueReceiver.CleaningUpBeforeStarting");  // Does the TSE still have cleanup to do. If so wait. Pause and check again.  

        			try {
        				Thread.sleep(2000);
        			}
        			catch ( InterruptedException ie ) {
        				interrupted = true;  // If the thread is interrupted then skip the main loop.
        			}	
        			finally {
        				cleanupTimer.stopAndClear();
        			}
        		}
        		
        		while( !interrupted ) {
        			try {  
        				synchronized( receivers ) {                        		
        					if( receivers.size() == 0 ) {  // Nothing waiting to process. Go to sleep for a while.
        						ZipiTimer waitReceiversTimer = ZipiBridge.startTimer("JobQueueReceiver.WaitingForReceivers");
        						try {  
        							TSE.trace(this, "entering wait");  
        							// Woken by receive() when the first receiver is added. The
        							// receivers lock is released while waiting.
        							receivers.wait(); // Wait for a new receiver to be added.
        							checkQueue = true;  // If new receivers are added then immediately start processing the queue.
        						} 
        						finally {  
        							waitReceiversTimer.stopAndClear();
        						}
        					}  
        				}  

        				while(checkQueue) {  // Get and process the queue.
        					ZipiTimer checkQueueTimer = ZipiBridge.startTimer("JobQueueReceiver.checkQueue");
        					try {  
        						String[] servicesReady = null;
        						servicesReady = NCTaskQueueTable.getInstance().getServicesForReadyTasks();  // Look in the database for the services with queued tasks.
        						// A null result and an empty result both mean no service has ready
        						// tasks.
        						if ( null != servicesReady && servicesReady.length > 0 ) {
        							processQueue(servicesReady); 
        						}
        						checkQueue = false;  // Once the queue has been processed wait for a notification.
        					}  
        					finally {  
        						checkQueueTimer.stopAndClear();
        					}  
        					// Pauses up to 2 s between passes. A notification that arrives during
        					// the pass or the pause triggers another pass, unless yielding is on.
        					synchronized( this ) {
        						if ( !queueNotified ) {
        							ZipiTimer smallWaitTimer = ZipiBridge.startTimer("JobQueueReceiver.QueueEmptyOrCapacityReachedSmallWait");
        							try {
        								this.wait( 2000 );
        							} 
        							finally {
        								smallWaitTimer.stopAndClear();
        							}
        						}
        						if ( queueNotified && !m_yield ) {
        							checkQueue = true;  // If we were notified and we aren't yielding then go back in and process the queue.
		        				}
            					// The notification is consumed whether or not it caused another
            					// pass.
            					queueNotified = false;
                            }  
        				}
	        			checkQueue = true;  // After the wait or a new receiver event start processing the queue.                		
        				synchronized( this ) {  // Wait for a notification of a new queue entry or for POLL_INTERVAL_IN_MILLISECONDS to have elapsed.
        					// Yielding forces this wait even when a notification is pending.
        					// notifyNewQueueEntries can still end the wait early.
        					if ( !queueNotified || m_yield ) {  // If a notification is already pending and we aren't yielding then go back and process the queue.
        						if ( m_yield ) {
        							TSE.trace(this, "Yielding");
        						}
        						TSE.trace(this, "entering poll wait");  
        						ZipiTimer pollWaitTimer = ZipiBridge.startTimer("JobQueueReceiver.QueueEmptyOrCapacityReachedWaitPollInterval");
        						try {	
        							this.wait( getPollInterval() );	
								} finally {
									// The yield count is reset only after a poll wait, so it
									// counts batch report tasks handed out since the last one.
									resetYield();  // Reset the counter.
									pollWaitTimer.stopAndClear();
                                }
        					}  
            				queueNotified = false;  // Allow a new notification to arrive.
        				}
        			} catch( InterruptedException e ) {
        				trace(e.getMessage());
        				interrupted = true;  // Thread has been interrupted, get out of the while loop.
        			} catch (Throwable t) {
        				trace(t.getMessage());
        				// Avoid spinning in case of database access error.
        				try {
        					Thread.sleep(1000);
        				} catch (InterruptedException e) {
        				}
						checkQueue = true;  // After the wait or a new receiver event start processing the queue.                		
        			} 
        		}  // end while                                                                                                                                                                                      	     
        } // end run					         
        
        /*
         * Hand ready tasks to the waiting receivers. Returns true if any task was handed out.
         */
        boolean processQueue(String[] servicesReady) {

                Receiver r = null;
                boolean received = false;
                
                TSE.trace(this, "processQueue");  // Entry to the job queue receiver.
                
                Object[] items; 
                
                synchronized( receivers ) {
                        // Works on a snapshot so receive() can add or remove receivers without
                        // waiting for task fetches. The isWaiting check covers receivers that have
                        // since gone.
                        items = receivers.toArray();
                }
                
                for( int i = 0; i != items.length; i++ ) {  // Check each receiver.

                        r = (Receiver)items[i];
                        if ( taskReadyForService( r.service, servicesReady ) ) {  
                        // Did this receiver/server relationship have a task in the queue? If not skip it. Rather than hit the database for each service just see which ones the query returned.  
                        		try {
                                        synchronized( r ) {
                                                // Skips receivers that already hold a task or whose
                                                // caller has given up waiting.
                                                if(( r.getObject() == null ) && ( r.isWaiting() )) {  
                                                // Got a receiver and have a task. So give the task to the receiver.
                                                		Object record = TSE.getInstance().receiveTaskToRun( r.service, r.group) ;
                                                		if( record != null) { 
                                                				r.setObject( record );
                                                				TSE.trace(this, "notify " + record.toString());
                                                				r.notify();
                                                				// If we're processing a report service then 
                                                				// we need to processYield.
                                                				
                                                				if ( r.service.equalsIgnoreCase( BATCH_REPORT_SERVICE ) ) {
                                                						processYield();
                                                				}
                                                				received = true;
                                                		}
                                                }
                                        }
                        		} catch (TSEException e) {
                        			try {
                        				TSE.trace("Job queue reciever caught exception:" + e.getStackTrace());
                        				// On a TSEException, the loop pauses 10 s before trying
                        				// the next receiver.
                        				Thread.sleep(10000);
                        			} catch (InterruptedException ie2) {
									}	
                        			e.printStackTrace();
                                }
                        }
                }
                return received;
        }
        
        private void processYield() {
				// A value of 0 or less turns yielding off. For example, with 5, m_yield turns on
				// at the 5th batch report task, but it takes effect only after the current pass
				// ends.
				int yieldChunk = CRNProperties.getInstance().getIntProperty( "ms.loadbalance.yield.chunk", 0 );
				if ( yieldChunk > 0 ) {
						m_yieldCounter++;
						m_yield = ( m_yieldCounter >= yieldChunk );
						TSE.trace( this, "Yield counter now at : " + m_yieldCounter );
		        }
        }
        
        private void resetYield() {
                m_yieldCounter = 0;
                m_yield = false;
        }
        
        /**
         * Requires an exact, case-sensitive match. A null service or a null list never matches.
         */
        private boolean taskReadyForService( String service, String[] servicesReady ) {
        		if ( (null == service) || (null == servicesReady) ) return false;
        		for ( String readyService : servicesReady ) {
        			if ( readyService.equals(service) ) return true;
        		}
        		return false;
        }
        
        private void trace( String msg ) {
    		SDSLogger.getLogger( MonitorCategory.TRACE ).debug(this, msg);
    	}
        
}

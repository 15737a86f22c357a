package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.paging.MonitorQueueQuery;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

/**
 * Monitor Service Inactive task clean service
 * 
 */

public class InactiveTaskCleanUp implements Runnable {

	/**
	 * Handle on the running thread, so stop() can interrupt it.
	 */
	Thread runThread;
	IMonitorService monitorSvc;
	boolean stopped = true;

	public InactiveTaskCleanUp(IMonitorService monitor) {
		this.monitorSvc = monitor;
	}

	/**
	 * Start the inactive task cleanup service.
	 */
	public synchronized void start(){
		// A second start() while running does nothing; after stop() a fresh thread is created,
		// since a finished Thread cannot be restarted.
		if (stopped == true) {
			stopped = false;
			
			// Daemon, so this thread never keeps the JVM alive on shutdown.
			this.runThread = new Thread(this, "InactiveTaskCleanup");
			this.runThread.setDaemon(true);
			this.runThread.start();
		}
	}
	
	/**
	 * Stop the inactive task cleanup service.
	 */
	public synchronized void stop() {
		if (stopped == false) {
			this.stopped = true;
			
			SDSLogger.getLogger(MonitorCategory.RUNTIME)
				.debug("InactiveTaskCleanup stopped.");
			// Interrupting wakes the thread from its sleep, so stop takes effect without waiting
			// out the check interval.
			runThread.interrupt();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Log start
		SDSLogger.getLogger(MonitorCategory.RUNTIME)
		        .debug("InactiveTaskCleanup Started.");
		
		// the checkInterval is in ms - this is how often the cleanup runs,
		// defaulted to 30 seconds
		int checkInterval = 30000;  // in ms
		
		// Any exception in a pass is logged by the outer catch and the loop carries on; only the
		// stopped flag ends it.
		while ( !isStopped() ) {
			try {
				// loop through the queued records, find tasks that stayed inactive
				// longer than the configured duration and cancel them
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
					.debug("InactiveTaskCleanup Checking....");
				
				// the default tasks duration in seconds 
				int duration = 300;  // in seconds
				// the flag to turn on and turn off the cleanup service 
				boolean cleanupEnabled = false;
				
				// The sleep comes before the properties are read, so the first check runs one
				// default interval (30 s) after start. A changed interval only applies from the
				// next sleep.
				Thread.sleep(checkInterval);
				
				// read the configured value 
				String durationValue = CRNProperties.getInstance().getProperty("inactive.task.cleanup.duration");
				// A zero or negative value keeps the 300 s default. A non-numeric value throws
				// NumberFormatException, and the outer catch skips the whole pass.
				if(durationValue!= null){
					// the property is in seconds
					int newValue = Integer.valueOf(durationValue);
					if(newValue > 0 ){
						duration = newValue;
					}
				}
				
				// read the configured value 
				String cleanupEnabledValue = CRNProperties.getInstance().getProperty("inactive.task.cleanup.enabled");
				if(cleanupEnabledValue!= null){
					cleanupEnabledValue = cleanupEnabledValue.trim().toUpperCase(); 
					// Only "true", in any case and with surrounding blanks ignored, turns cleanup
					// on; a missing or any other value leaves it off.
					if(cleanupEnabledValue.equals("TRUE")){
						cleanupEnabled = true;
					}
				}
				
				// read the configured value 
				String checkIntervalValue = CRNProperties.getInstance().getProperty("inactive.task.cleanup.check.interval");
				if(checkIntervalValue!= null){
					int newValue = Integer.valueOf(checkIntervalValue);
					if(newValue > 0 ){
						// convert to ms
						checkInterval = newValue * 1000;
					}
				}	
				
				SDSLogger.getLogger(MonitorCategory.RUNTIME)
				    .debug("cleanUpEnabled[" + cleanupEnabled + "] duration[" + duration  + "] checkInterval[" + checkInterval/1000 + "]"); 
				
				if (cleanupEnabled) {
					// get the inactive task records from the queue 
					MonitorQueueQuery m_query = new MonitorQueueQuery(null);
					m_query.setInactiveTaskCleanupFlag(true);
					m_query.executeQuery(null);
					m_query.numRows();
					
					ResultSet rs = m_query.getResultSet();
					
					// now loop thru the records 
					ArrayList eventArray = new ArrayList();
					
					while(rs.next()) {
						int status = rs.getInt("STATUS");
						String taskId = rs.getString("TASK_ID");
						long taskStarted = rs.getLong("DATE_ENTERED");
						String storeId = rs.getString("STOREID");
						Date date = new Date(taskStarted);
						
						// if the task did not get picked up for longer than the duration,
						// it is considered hung
						if (isInactiveStatus(status)) {
							// With duration 300, a task entered at time T is cancelled once the
							// current time passes T + 300000 ms.
							if (isTaskInActiveOverDuration(taskStarted, duration)) {
								// building an Events to be cancelled 
								Event event = new Event(EventStatus.CANCELLED, EventId.valueOf (taskId ) );
								eventArray.add(event);
								
								SDSLogger.getLogger(MonitorCategory.RUNTIME)
								    .debug  ("Found inactive task - StoreId[" + storeId + "] status[" + status +
							            "], Task ID[" + taskId + "] date_enter[" + taskStarted + "] timestamp[" + date.toString() + "]" );
							 
							}
						}
					}
					
					// be sure to close the query to prevent any more leaks 
					m_query.close();
					
					IMonitorService service = MonitorService.instance();
					EventsResult result = null;
					try {
						// No cancel call is made when no task qualified.
						if (eventArray.size() > 0) {
							Event events[] = new Event[eventArray.size()];
							events = (Event[]) eventArray.toArray(events);
							result = service.cancelEvents(events, "");
							SDSLogger.getLogger(MonitorCategory.RUNTIME)
							         .debug("[" + eventArray.size() + "] inactive task(s) were cleaned up.");
						}
					} catch (MonitorServiceException e) {
						SDSLogger.getLogger(MonitorCategory.RUNTIME)
                        	     .log(SDSLevel.ERROR, e);
					}
				} 
			} catch (Exception e) {
				SDSLogger.getLogger(MonitorCategory.RUNTIME).log(
						SDSLevel.ERROR, e);
			}
		}
		// Harmless when stop() already ran, because stop() does nothing once stopped is true.
		stop();
	}
	
	/**
	 * Check if the task is in inactive state
	 * @param status
	 * @return true if it is inactive status
	 */
	private boolean isInactiveStatus(int status) {
		boolean result = false ;
		
		if (status == TaskStatus.INACTIVE.hashCode()){
			result = true; 
		}
		
		return result; 
	}
	
	/**
	 * Check if the task has been inactive over the given duration
	 * @param taskStarted
	 * @param duration - in seconds
	 * @return true or false 
	 */
	private boolean isTaskInActiveOverDuration(long taskStarted, int duration ) {
		boolean result = false; 
		
		long currentTime = System.currentTimeMillis();
		// Strictly less than: a task at exactly the limit is not yet counted as inactive.
		if ((taskStarted + (duration*1000)) < currentTime ) {
			result = true;    // look at milli seconds 
		}
		
		return result;
	}
	
	/**
	 * Synchronized so this thread sees the flag written by stop() on another thread.
	 */
	private synchronized boolean isStopped() {
		return this.stopped;
	}
}

/*
 * Finds completed task records in persistent state whose history no longer exists and deletes
 * their task state, working in small batches so the persistence layer is not flooded. A single
 * shared instance holds all state: the candidate queue m_unknowns, the m_moreToCheck and m_exit
 * flags and the one pending TimerTask. start launches a thread that waits 30 seconds and then
 * calls run. run reloads its settings and loops: it refills the queue from completed records,
 * checks one batch through CommonHistoryHelper.getHistoryFromCM, and deletes the records with no
 * matching history inside a transaction. Between batches it sleeps the short interval; when the
 * system is busy or nothing is left, it schedules itself again through CommonTimerTasks after the
 * long interval.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;
import com.norbevia.jsmcommon.tse.NCTSEStateMapTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.tse.TaskTable;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * Checks persistent state and the cm to see if someone has deleted a History record inadvertently. If so, it will purge
 * the state from persistent cache.
 * 
 */
public class HistoryConsistencyThread {
	/**
	 * Seconds. After a failed clean this replaces m_shortPollInterval; run reloads that field from
	 * SHORT_POLL_INTERVAL, and when the property is absent the 120 is kept.
	 */
	private static final int m_ForceWait = 120;
	
	/**
	 * Compared against the count of ready tasks in isSystemBusy. With threshold 4, five ready
	 * tasks make the system busy and four do not. The constructor uses 4 when the property is
	 * absent.
	 */
	private int m_busyThreshold = 2;
	
	/**
	 * A per-thread flag. Once a thread has passed through getInstance, its later calls skip the
	 * synchronized block.
	 */
	private static ThreadLocal<Boolean> initHolder = new ThreadLocal<Boolean>();
	private static HistoryConsistencyThread instance;
	/**
	 * The most completed records fetched by one candidate refill in getConsistencyCandidates.
	 */
	private static int MAX_BATCH = 100;

	private static final String DELETE_COMPLETE_TREE = "historyConsistencyThread.deleteCompleteTree";
	private static final String FINAL_HISTORY_GRACE_PERIOD = "historyConsistencyThread.finalHistoryGracePeriod";

	/**
	 * These keys are read again at the start of every run, so a changed value takes effect on the
	 * next scheduled pass.
	 */
	private static final String BUSY_THRESHOLD = "event.historyconsistencycheck.threshold";
	private static final String SHORT_POLL_INTERVAL = "event.historyconsistencycheck.batch.interval";
	private static final String LONG_POLL_INTERVAL = "event.historyconsistencycheck.interval";
	private static final String CHECK_BATCH_SIZE = "event.historyconsistencycheck.batch.size";
	private static final String FORCED_CLEAN = "event.historyconsistencycheck.enable.forced.clean";
	private static final String REQUEST_OPERATION = "HistoryConsistencyThread.run";
	
	/**
	 * The number of candidates taken from the tail of m_unknowns for each check against the
	 * history store.
	 */
	private int m_checkBatchSize = 10;
	private boolean m_deleteCompleteTree = true;
	/**
	 * Seconds. The default of 43200 is 12 hours; rescheduleCleaningThread converts it to
	 * milliseconds.
	 */
	private int m_LongPollInterval = 43200;
	private int m_shortPollInterval = 60;
	/**
	 * Milliseconds, because it is subtracted directly from the current time in
	 * getConsistencyCandidates. 180000 is 3 minutes.
	 */
	private int m_finalHistoryGracePeriod = 180000;
	/**
	 * True while another batch should run in the current loop. cleanRecords and
	 * findInvalidTseHistoriesAndClean set it; rescheduleCleaningThread clears it, which ends the
	 * loop.
	 */
	private boolean m_moreToCheck = true;
	private boolean m_isActive = true;
	private boolean m_isForcedCleanEnabled = false;
	/**
	 * Set by stop. It ends the run loop only once m_unknowns is empty, because of how the loop
	 * condition groups its operators.
	 */
	private boolean m_exit = false;
	/**
	 * The candidate queue. getConsistencyCandidates adds each record at the head and batches
	 * remove from the tail, so records are checked in the order the fetch returned them.
	 */
	private LinkedList<TaskTable.StoreInfo> m_unknowns = new LinkedList<TaskTable.StoreInfo>();
	/**
	 * The single pending timer task. resetTimerTask cancels it before creating a replacement, so
	 * this instance has at most one scheduled at a time.
	 */
	private TimerTask m_timer_task = null;
	private static final int MILLIS_IN_SECOND = 1000;
	/**
	 * Constructor. Not to be used directly (singleton) - use {@link #getInstance()}
	 */
	private HistoryConsistencyThread() {
		//set defaut properties
        try {
            
            // is the thread active
            String isActiveStr = CRNProperties.getInstance().getProperty("event.historyconsistencycheck.active");
            // If the property is absent the check stays active. Any value other than a
            // case-insensitive "true" disables it.
            m_isActive = isActiveStr != null ? Boolean.valueOf(isActiveStr).booleanValue() : true;
            String isActiveThrStr = CRNProperties.getInstance().getProperty(BUSY_THRESHOLD);
            m_busyThreshold = isActiveThrStr != null ? Integer.valueOf(isActiveThrStr).intValue() : 4;
        } catch (PropertiesException e) {
            // only if there is an error reading the properties
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("Error reading tse history poll isActive: " + e.getMessage());
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("tse history check isActive [" + m_isActive + "] will be used.");
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[] {e.getLocalizedMessage()});
        }
        TSE.trace("HistoryConsistencyChecker is active = " + m_isActive);
        
		//long poll interval
		try {
            // "event.check.interval" is read first, and LONG_POLL_INTERVAL overrides it when set.
            // With values 600 and 900 the result is 900; with only the first set it is 600.
            String pollInterval = CRNProperties.getInstance().getProperty("event.check.interval");
            if (pollInterval != null && !"".equals(pollInterval)) {
                int newPollInterval = Integer.valueOf(pollInterval);
                m_LongPollInterval = newPollInterval;
            }
            pollInterval = CRNProperties.getInstance().getProperty(LONG_POLL_INTERVAL);
            if (pollInterval != null && !"".equals(pollInterval)) {
                int newPollInterval = Integer.valueOf(pollInterval);
                m_LongPollInterval = newPollInterval;
            }                
        } catch (PropertiesException e) {
            // only if there is an error reading poll interval
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[] {e.getLocalizedMessage()});
		} catch (Throwable e) {
            // any other error, e.g. an invalid number
			SDSLogger.getLogger(MonitorCategory.TRACE).debug("Error reading poll interval: " + e.getMessage());
            TSE.trace("Error reading poll interval:  " + e.getMessage());
            e.printStackTrace();
        }

		TSE.trace("HistoryConsistencyChecker thread polling interval = " + m_LongPollInterval);
	}

	public void run() {
        // Each getProperty call passes the current field as its default, so a missing or
        // unparsable property keeps the value already in effect.
        m_isActive = getProperty("event.historyconsistencycheck.active", true);
        m_isForcedCleanEnabled = getProperty(FORCED_CLEAN, false);
        m_checkBatchSize = getProperty(CHECK_BATCH_SIZE, m_checkBatchSize);
        m_checkBatchSize = getProperty(CHECK_BATCH_SIZE, m_checkBatchSize);
        m_LongPollInterval = getProperty(LONG_POLL_INTERVAL, m_LongPollInterval);
        m_shortPollInterval = getProperty(SHORT_POLL_INTERVAL, m_shortPollInterval);
        m_busyThreshold = getProperty(BUSY_THRESHOLD, m_busyThreshold);
	    m_finalHistoryGracePeriod = getProperty(FINAL_HISTORY_GRACE_PERIOD, m_finalHistoryGracePeriod);
	    m_deleteCompleteTree = getProperty(DELETE_COMPLETE_TREE,m_deleteCompleteTree);
		
        // While disabled, no batch work happens. The pass only reschedules itself for the long
        // interval, so the property is re-read later.
        if (!m_isActive) {
            TSE.trace("HistoryConsistencyChecker is disabled. will try again after " + m_LongPollInterval + " sec");
			rescheduleCleaningThread(m_LongPollInterval);
            return;
        }

		ThreadProperties.setProperty("componentID", "MS");
		ThreadProperties.setProperty("requestOperation", REQUEST_OPERATION);

		TSE.trace("History consistency run()");
		// Forces at least one pass through the loop unless stop has already been called and the
		// queue is empty.
		m_moreToCheck = true;
		boolean allOk = true;
		// && binds tighter than ||, so a non-empty m_unknowns keeps the loop running regardless of
		// m_exit.
		while (!m_unknowns.isEmpty() || m_moreToCheck && !m_exit) {
			// Starts as true so that if isSystemBusy throws, the pass takes the long-interval
			// reschedule rather than the short sleep.
			boolean systemBusy = true;
			SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryconsistencyChecker: checking items to clean allOk = " + allOk);
			try {
				systemBusy = isSystemBusy();
              // allOk is true here on every pass, because a false result is reset to true before
              // the next iteration.
              if (!systemBusy && allOk) {
					allOk = findInvalidTseHistoriesAndClean();
                } else {
                    TSE.trace("History consistency checking is pausing while the system is busy or last run had errors");
                }
            } catch (Throwable t) {
                SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[0]);
                TSE.trace("Fatal Error checking tse history consistency " + t.getMessage());
                t.printStackTrace();
            }

			long delay = m_LongPollInterval;
			
			// Resetting allOk so as to not to let this thread come over and over abusing access to the persistence layer
			if (!allOk){
				allOk = true;
				m_shortPollInterval = m_ForceWait;
			}
			

			// rescheduleCleaningThread empties the queue and clears m_moreToCheck, so this branch
			// also ends the loop. Example with batch size 10 and 25 clean candidates: two passes
			// of 10 with short sleeps, then a pass of 5 that empties the queue and reschedules.
			if (systemBusy || !m_moreToCheck) {
				// system is busy or nothing left, so put this task back at normal progress checking rate
				rescheduleCleaningThread(delay);
			} else {
				//we're not busy, so reschedule the work using the short interval				
	            SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryConsistencyChecker Thread reschedule shortinterval set at " + m_shortPollInterval + " seconds");
				sleep(m_shortPollInterval);
			}
		}
	}
	
	/**
	 * @param delay delay in seconds before the next run
	 */
	private void rescheduleCleaningThread(long delay) {
		// Dropping leftover candidates makes the next scheduled run fetch a fresh list from the
		// task table.
		m_unknowns.clear();
		m_moreToCheck = false;
        try {
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryConsistencyChecker Thread schedule interval set at " + delay + " seconds");
            // The delay is in seconds. The default 43200 becomes 43,200,000 ms.
            CommonTimerTasks.getInstance().schedule(resetTimerTask(), delay * MILLIS_IN_SECOND);
        } catch (IllegalStateException e) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[0]);
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("Error scheduling tse history consistency thread" + e.getMessage());
            TSE.trace("Error scheduling tse history consistency thread" + e.getMessage());
        } catch (IllegalArgumentException e) {
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("Error scheduling tse history consistency thread" + e.getMessage());
			TSE.trace("UNEXPECTED ERROR scheduling tse history consistency thread" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes seconds. An interrupt calls stop, which sets m_exit and cancels any pending timer
	 * task.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time * MILLIS_IN_SECOND);
		} catch (InterruptedException e) {
			stop();
			
		}
	}

	/**
	 * @return false if cleaning the invalid records failed
	 */
	private boolean findInvalidTseHistoriesAndClean() {
        boolean allOk = true;
        ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryConsistencyThread.checkTseHistories");
        try {

            PerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.DEBUG, "BEGIN");
            PerfLog perfCheck = null;
            PerfLog perfUpdate = null;

            try {
                perfCheck = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.DEBUG, "BEGIN", "Checking tse history consitency.");
                TSE.trace("Checking tse history consitency");

                // The queue is refilled only after the previous candidates are used up, so one
                // fetch can feed several batches.
                if (m_unknowns.size() == 0) {
                    getConsistencyCandidates(m_unknowns);
                }

                ArrayList<TaskTable.StoreInfo> checkers = new ArrayList<TaskTable.StoreInfo>();

                //get a list of some length and remove the last elements from the linked list
                //check them in bulk against the cm to see if they exist.
                for (int count = 0; !m_unknowns.isEmpty() && count < m_checkBatchSize; count++) {
                    checkers.add(m_unknowns.removeLast());
                }
                m_moreToCheck = !m_unknowns.isEmpty();
                //send them all to check.
                TaskTable.StoreInfo[] invalids = areHistoriesValid((TaskTable.StoreInfo[]) checkers.toArray(new TaskTable.StoreInfo[0]));
                if (invalids != null && invalids.length > 0) {

                    // Forcing m_moreToCheck to true keeps the loop going after deletions. If the
                    // queue is now empty, the next pass refetches candidates.
                    allOk = cleanRecords(invalids);
					m_moreToCheck = true;
					SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryconsistencyChecker: CleanRecords returned with allok = " + allOk);
                } else {
                    // When forced cleaning is on, the whole checked batch is deleted even though
                    // every history was found.
                    if (m_isForcedCleanEnabled) {
						// force-delete the checked records even though their histories exist
                        invalids = (TaskTable.StoreInfo[]) checkers.toArray(new TaskTable.StoreInfo[0]);
                        if (invalids != null && invalids.length > 0) {
                            allOk = cleanRecords(invalids);
                        }
                    }
                    // The remaining unchecked candidates are discarded. Clearing m_moreToCheck
                    // ends the loop after this pass.
                    m_unknowns = null;
                    m_unknowns = new LinkedList<TaskTable.StoreInfo>();
					m_moreToCheck = false;
					SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryconsistencyChecker: CleanRecords unknown entries reset as nothing was to be cleaned.");
				}
                perfCheck.stop();
                perfUpdate = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.DEBUG, "BEGIN", "Updating tse record state.");

                perfUpdate.stop();

            } catch (Exception e) {
				// Disables further batches until the next run reloads the active property. allOk
				// keeps its prior value, so this path does not trigger the 120-second wait.
				m_isActive = false;
				SDSLogger.getLogger(MonitorCategory.TRACE).debug("general error checking tse record history consistency.");
				SDSLogger.getLogger(MonitorCategory.TRACE).debug(e.getMessage());
				SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[0]);
                TSE.trace("UNEXPECTED ERROR checking tse record history consistency:  " + e.toString());
                e.printStackTrace();
            } finally {
                perf.stop();
                if (perfCheck != null) {
                    perfCheck.stop();
                }
                if (perfUpdate != null) {
                    perfUpdate.stop();
                }
            }

        } finally {
            // Runs whether or not the inner block threw, so the zipi timer is always stopped and
            // cleared.
            zipiTimer.stopAndClear();
        }
        return allOk;
    }

	/**
	 * @param info records to check against the cm
	 * @return the records whose history could not be found
	 */
	private TaskTable.StoreInfo[] areHistoriesValid(TaskTable.StoreInfo[] info) throws SDKClientException, EMFSecurityException {

		// Builds one search path per record using the first identifier present: store id, then
		// restart id, then the event id derived from the task id. Each record is keyed in checkMap
		// by that same identifier. Records that share a key collapse into one map entry.
		String[] paths = new String[info.length];
		HashMap<String, TaskTable.StoreInfo> checkMap = new HashMap<String,TaskTable.StoreInfo>();

		for (int i = 0; i < info.length; i++) {
			if (info[i].storeId != null){
				paths[i] = "storeID('" + info[i].storeId +"')";
				checkMap.put(info[i].storeId, info[i]);
			}else if (info[i].restartId != null){
				paths[i] = "//history[@eventID = '" + info[i].restartId + "']";
				checkMap.put(info[i].restartId.getID(), info[i]);
			} else {
				String eventId = info[i].taskId.toEventId();
				paths[i] = "//history[@eventID = '" + info[i].taskId.toEventId() + "']";
				checkMap.put(eventId, info[i]);
			}			
		}
		SDSLogger.getLogger(MonitorCategory.TRACE).debug("HistoryconsistencyChecker: getHistoryFromCM call");
		// A single call looks up every path in the batch and requests only the three identifiers
		// needed for matching.
		History[] histories = CommonHistoryHelper.getHistoryFromCM(paths, new BiBusHeader(), new PropEnum[]{ PropEnum.storeID,PropEnum.eventID,PropEnum.restartEventID });

		// Each history found removes its store id, event id and restart event id from checkMap,
		// whichever the record was keyed by. Example: records keyed A, B and C with histories
		// returned for A and C leave only B, which is returned as invalid.
		for (int i = 0; i < histories.length; i++) {
            if (histories[i] != null && histories[i].getStoreID() != null) {
				checkMap.remove(histories[i].getStoreID().getValue().get_value());
				checkMap.remove(histories[i].getEventID().getValue());
				// also remove by restart event id when present
				if (histories[i].getRestartEventID().getValue()!= null) {
					checkMap.remove(histories[i].getRestartEventID().getValue());
				}
			}
		}
		return (TaskTable.StoreInfo[]) checkMap.values().toArray(new TaskTable.StoreInfo[0]);
	}

    /**
	 * @param info records to delete
	 */
    private boolean cleanRecords(final TaskTable.StoreInfo[] info) throws TSEException {
		// The deletion runs as an SQLExecute inside a transaction handled by
		// SQLTransactionExecuteHandler. Its result is the Boolean from the delete call.
		SQLExecute sqlExecute = new SQLExecute() {
            boolean allOk = false;
			public Object execute() throws TaskPersistLayerException {
				TSE.trace("HistoryconsistencyChecker: number of records to clean: " + info.length);
				TaskID[] toDelete = new TaskID[info.length];
				for (int i = 0; i < info.length; i++) {
					toDelete[i] = info[i].taskId;
					TSE.trace("HistoryconsistencyChecker cleaning for taskId: " + info[i].taskId);
				}
                // Either the records and their children are deleted together, or the children are
                // detached first and only these records are removed.
                if (m_deleteCompleteTree) {
                    allOk = TaskPersistLayer.getInstance().deleteRecordsIncludingChildren(toDelete);
                } else {
                    try {
                        // Children are detached by setting their parent to null, with TERMINATED
                        // passed along. If any children were detached, m_moreToCheck is set so the
                        // loop continues and they can be considered on a later fetch.
                        int orphaned = NCTSEStateMapTable.getInstance().setParentToNullOnChildren(toDelete, TaskStatus.TERMINATED);
                        if(orphaned >0) {
                            m_moreToCheck = true;
                        }
                        allOk = TaskPersistLayer.getInstance().deleteRecords(toDelete);
                        TSE.trace("HistoryconsistencyChecker: number of records cleaned: " + info.length + " : " + allOk);
                    } catch (SQLException e) {
                        // Marks the work as failed and ends the loop. The SQLException is rethrown
                        // as TaskPersistLayerException so the transaction handler sees the
                        // failure.
                        m_moreToCheck = false;
                        allOk = false;
                        SDSLogger.getLogger(MonitorCategory.TRACE).log(SDSLevel.ERROR, e);
                        throw new TaskPersistLayerException(e);
                    }
                }
				return allOk;

			}

		};
        boolean allok = true ;

		SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
		try {
            allok = (Boolean) transHandler.execute(sqlExecute);
		} catch (Exception e) {
			TSE.throwException(e);
        }
        return allok ;
	}

	/**
	 * The first run happens on this new thread after a 30-second wait. Later runs scheduled
	 * through the timer execute on the timer's thread.
	 */
	public void start() {
		m_exit = false;
		new Thread(new Runnable() {
			public void run() {
				HistoryConsistencyThread.getInstance().sleep(30);
				HistoryConsistencyThread.getInstance().run();
			}
		}).start();
	}

	/**
	 * Returns the default when the property is missing, cannot be read, or does not parse. For
	 * example, "abc" throws NumberFormatException, which is caught as Throwable and logged.
	 */
	private int getProperty(String propName, int defaultValue) {
		int result = defaultValue;
		try {
			String property = CRNProperties.getInstance().getProperty(propName);
			if (property != null){
				result = Integer.valueOf(property);
			}
		} catch (PropertiesException ex) {		
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, ex);
		} catch (Throwable t) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, t);
		}
		TSE.trace("HistoryConsistencyChecker : " + propName + "=" + result);
		return result;
	}
	
	/**
	 * Boolean.valueOf does not throw. A value such as "yes" becomes false rather than the default.
	 */
	private boolean getProperty(String propName, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			String property = CRNProperties.getInstance().getProperty(propName);
			if (property != null){
				result = Boolean.valueOf(property);
			}
		} catch (PropertiesException ex) {		
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, ex);
		} catch (Throwable t) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, t);
		}
		TSE.trace("HistoryConsistencyChecker : " + propName + "=" + result);
		return result;
	}

	/**
	 * A run loop already in progress sees m_exit only when it next evaluates its loop condition.
	 */
	public void stop() {
		m_exit = true;
		if (m_timer_task != null ){
			m_timer_task.cancel();
		}
		m_timer_task = null;
	}
	/**
	 * @return true if the failed instance listener is running or too many tasks are ready
	 * @throws TaskPersistLayerException
	 */
	private boolean isSystemBusy() throws TaskPersistLayerException {
		ZipiTimer zipiTimer = ZipiBridge.startTimer("HistoryConsistencyThread.isSystemBusy");
		try {
			boolean isBusy = TSE.getInstance().failedInstanceListener.isRunning();
			if (isBusy) {
				return isBusy;
			}
			int readyTasks = TaskPersistLayer.getInstance().getCountReadyTasks();
			isBusy = readyTasks > m_busyThreshold;
			return isBusy;
		} finally {
			zipiTimer.stopAndClear();
		}
	}
	
	/**
	 * @param unknowns receives the StoreInfo records for possible check
	 */
	private void getConsistencyCandidates(LinkedList<TaskTable.StoreInfo> unknowns) throws TSEException {
		try {
            TaskTable.StoreInfo[] purgerers = TaskTable.getCompletedStoreInfo(null, MAX_BATCH);
            Date graceDate = new Date(new Date().getTime() - m_finalHistoryGracePeriod);
            for (int i = 0; i < purgerers.length; i++) {
            	// past the grace period, or recent but without history details
            	if (purgerers[i].executionTime == null || !purgerers[i].executionTime.after(graceDate)
            			|| new TaskHistoryDetailRecord(purgerers[i].taskId).count() <= 0){
            		unknowns.addFirst(purgerers[i]);
            	}
            }
        } catch (Exception e) {
        	SDSLogger.getLogger(MonitorCategory.TRACE).debug("SQL Error when retrieving events from the datastore.");
        	SDSLogger.getLogger(MonitorCategory.TRACE).debug(e.getMessage());
			// Any failure, including a failed detail count, is handed to TSE.throwException. The
			// records added so far remain in the caller's list.
			TSE.throwException(e);
		}
	}

    /**
     * Cancels any existing timer task and returns a new one.
     * @return the new timer task
     */
    private TimerTask resetTimerTask() {
        if (m_timer_task != null) {
            m_timer_task.cancel();
            m_timer_task = null;
        }
        return getTimerTask();
	}

	/**
	 * Creates the task only when none is held. Its run calls run on the shared instance and logs
	 * any Exception rather than letting it propagate to the timer.
	 */
	private TimerTask getTimerTask(){
		if (m_timer_task == null) {
			m_timer_task = new TimerTask() {
				public void run() {
                    try {
						HistoryConsistencyThread.getInstance().run();
                    } catch (Exception e) {
                        SDSLogger.getLogger(MonitorCategory.TRACE).debug("Error trying to run the History Consistency Thread.");
                        SDSLogger.getLogger(MonitorCategory.TRACE).debug(e);
                        SDSLogger.getLogger(MonitorCategory.AUDIT).log( SDSLevel.ERROR, MonitorI18NCode.MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED, new Object[] {e.getLocalizedMessage()});
                    }
                }
            };
        }
		return m_timer_task;
	}
	
	/**
	 * @return the single instance of the HistoryConsistencyChecker.
	 */
	public static HistoryConsistencyThread getInstance(){
		if (initHolder.get() == null) {
			synchronized (HistoryConsistencyThread.class) {
				if (instance == null){
					instance = new HistoryConsistencyThread();
				}
			}
			initHolder.set(Boolean.TRUE);
		}
		return instance;
	}
}

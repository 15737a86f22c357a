/*
 * Detects and repairs batch report tasks whose NC_TASK_QUEUE row disagrees with NC_TSE_STATE_MAP,
 * where the queue row shows STATUS 11 and the state map shows STATUS 10 with EXECUTING 0. start()
 * launches a thread that waits 30 seconds and then calls run(). Each run() reloads its properties,
 * recomputes the entry-time cutoff, counts and logs the mismatched rows, and resets them to STATUS
 * 10 when the count reaches the threshold. It then schedules a TimerTask that calls run() again
 * after the poll interval. stop() sets the exit flag and cancels the pending task; the singleton
 * instance, the pending task and the static cutoff are shared across these calls.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLExecuteHandler;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TimerTask;

public class TaskStateConsistencyCheckThread {

    /**
     * m_done ends the loop in run() after one pass, and m_exit, set by stop(), keeps run() from
     * entering the loop at all.
     */
    private boolean m_done = false;
    private boolean m_exit = false;
    // cutoff time: only tasks entered before it are reset, so recently started tasks are left alone
    private static long DATE_ENTERED_TIME_GAP = 0L;
    /**
     * Lists batchReportService queue rows with STATUS 11 whose task id appears in NC_TSE_STATE_MAP
     * with STATUS 10 and EXECUTING 0; the rows are only counted and logged, never changed.
     */
    String listOfHungTasksSQL = "SELECT TASK_ID, status, ACTUAL_COMPLETION_TIME, ACTUAL_EXECUTION_TIME, SDS_INSTANCE_ID"
            + " FROM NC_TASK_QUEUE where STATUS = 11 and TASK_ID in (SELECT TASK_ID FROM NC_TSE_STATE_MAP where STATUS = 10 and EXECUTING = 0 ) and SERVICE_NAME = 'batchReportService' ";
    /**
     * Uses the same row filter as listOfHungTasksSQL plus DATE_ENTERED below the bound cutoff, so
     * a pass can count rows that this update then leaves alone because they were entered too
     * recently.
     */
    String cleanHungStatus = "UPDATE NC_TASK_QUEUE set status = 10, ACTUAL_COMPLETION_TIME = 0, ACTUAL_EXECUTION_TIME = 0,"
            + " SDS_INSTANCE_ID = null"
            + " where STATUS = 11 and TASK_ID in (SELECT TASK_ID FROM NC_TSE_STATE_MAP where STATUS = 10 and EXECUTING = 0 ) and SERVICE_NAME = 'batchReportService'"
            + " and DATE_ENTERED <"
            + " ? ";
    private static final String REQUEST_OPERATION = "TSE.TaskStateConsistencyCheckThread.run";
    private static final int MILLIS_IN_SECOND = 1000;
    /**
     * Minimum number of listed rows before the update runs; with the default 0 the update runs on
     * every active pass, since any count is at least 0.
     */
    private int m_minThreshold = 0;

    /** Singleton holder */
    private static ThreadLocal<Boolean> initHolder = new ThreadLocal<Boolean>();
    /** Singleton Instance of the class */
    private static TaskStateConsistencyCheckThread instance;

    private int m_PollInterval = 60 * 60; // 1 hr default polling in seconds
    private boolean m_isActive = true;
    /**
     * The currently scheduled next pass, which resetTimerTask() and stop() cancel.
     */
    private TimerTask m_timer_task = null;

    /**
     * A missing or empty interval property keeps the 3600-second default, and a non-numeric value
     * throws NumberFormatException, which the Throwable branch logs while leaving the default in
     * place.
     */
    private TaskStateConsistencyCheckThread() {
        // Load the Parameter from the Property to continue
        m_isActive = CRNProperties.getProperty("event.state.check.active", true);
        TSE.trace("TSE.TaskStateConsistencyCheckThread isActive = " + m_isActive);
        try {
            String pollInterval = CRNProperties.getInstance().getProperty("event.state.check.interval");
            if (pollInterval != null && !"".equals(pollInterval)) {
                int newPollInterval = Integer.valueOf(pollInterval);
                m_PollInterval = newPollInterval;
            }
        } catch (PropertiesException e) {
            SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED, new Object[]{e.getLocalizedMessage()});
        } catch (Throwable e) {
            SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED, new Object[]{e.getLocalizedMessage()});
            TSE.trace("TSE.TaskStateConsistencyCheckThread Error reading poll interval:  " + e.getMessage());
            e.printStackTrace();
        }
        TSE.trace("TSE.TaskStateConsistencyCheckThread polling interval = " + m_PollInterval);
    }
    
    private void setTimeParamForUpdateScript(){
        long now = System.currentTimeMillis();
        int userDefinedConst = CRNProperties.getProperty("autorecover.hungtasks.threshold", 10);
        TSE.trace("TSE.TaskStateConsistencyCheckThread : autorecover.hungtasks.threshold="+userDefinedConst);
        // Converts minutes to milliseconds: the default 10 gives 600000, so only tasks entered
        // more than ten minutes before this pass are reset.
        long maxDelay = userDefinedConst*60*1000;
        DATE_ENTERED_TIME_GAP = now-maxDelay;
    }

    /**
     * One check pass, invoked first from the thread made by start() and afterwards from each
     * TimerTask it schedules.
     */
    public void run() {

        // Load the Parameters from property file again to cover property update
        m_isActive = CRNProperties.getProperty("event.state.check.active", true);
        // Falls back to the current interval when the property is absent, so a value read by the
        // constructor or start() carries over.
        m_PollInterval = CRNProperties.getProperty("event.state.check.interval", m_PollInterval);
        m_minThreshold = CRNProperties.getProperty("event.state.check.threshold", 0);
        m_done = false;
        String readyStatus = "TSE.TaskStateConsistencyCheckThread is enabled:" + m_isActive;
        TSE.trace(readyStatus);
        logtoCogserver(readyStatus, null);
        // The cutoff is recomputed from the clock on every pass, so it moves forward with each
        // run.
        this.setTimeParamForUpdateScript();

        ThreadProperties.setProperty("componentID", "MS");
        ThreadProperties.setProperty("requestOperation", REQUEST_OPERATION);

        TSE.trace("TSE.TaskStateConsistencyCheckThread run()");

        // The normal path and both caught scheduling errors set m_done, so the body runs once per
        // call, and repetition comes only from the scheduled task calling run() again.
        while ((!m_exit && !m_done)) {
            if (m_isActive) {
                try {
                    // For example, with a threshold of 3 and two rows listed the update is skipped
                    // this pass, and with three rows it runs.
                    if (getConsistencyCandidates() >= m_minThreshold) {
                        fixConflictedItems();
                    }
                } catch (Throwable t) {
                    SDSLogger.getLogger(MonitorCategory.RUNTIME)
                            .log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED, new Object[0]);
                    TSE.trace("TSE.TaskStateConsistencyCheckThread Fatal Error " + t.getMessage());
                    t.printStackTrace();
                }
            }
            // The interval is in seconds, so the default 3600 becomes a delay of 3600000 ms.
            long delay = m_PollInterval;
            try {
                // resetTimerTask() cancels any earlier task and returns a new one whose run()
                // calls this method again on the timer's thread.
                CommonTimerTasks.getInstance().schedule(resetTimerTask(), delay * MILLIS_IN_SECOND);
                m_done = true;
            } catch (IllegalStateException e) {
                m_done = true;
                SDSLogger.getLogger(MonitorCategory.RUNTIME)
                        .log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED, new Object[0]);
            } catch (IllegalArgumentException e) {
                m_done = true;
                SDSLogger.getLogger(MonitorCategory.RUNTIME)
                        .log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
                        new Object[]{"Error scheduling TaskStateConsistencyCheckThread" + e.getMessage()});
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes seconds, and an interrupt calls stop(), so the run() that follows in start() skips its
     * loop and schedules nothing.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time * MILLIS_IN_SECOND);
        } catch (InterruptedException e1) {
            stop();
        }
    }

    /**
     * Clears m_exit so that a previously stopped instance can run again, then delays the first
     * pass by 30 seconds on a new thread.
     */
    public void start() {
        m_PollInterval = CRNProperties.getProperty("event.state.check.interval", m_PollInterval);
        m_exit = false;
        Thread t = new Thread(new Runnable() {

            public void run() {
                // Sleep 30 seconds to allow other threads to come up...
                TaskStateConsistencyCheckThread.getInstance().sleep(30);
                TaskStateConsistencyCheckThread.getInstance().run();
            }
        }
        );
        t.start();
    }

    /**
     * Stop the consistency thread so it can exit.
     */
    public void stop() {
        m_exit = true;
        // Cancelling the pending task prevents the next scheduled pass from firing.
        if (m_timer_task != null) {
            m_timer_task.cancel();
        }
        m_timer_task = null;
    }

    /**
     * Counts the rows returned by listOfHungTasksSQL and audits each one; the count decides in
     * run() whether fixConflictedItems() is called.
     */
    private int getConsistencyCandidates() throws TSEException,
            TaskPersistLayerException {
        SQLExecute sqlExecute = new SQLExecute() {

            public Object execute() throws TaskPersistLayerException {
                PreparedStatement ps = null;
                ResultSet rs = null;
                int count = 0;
                try {
                    ps = TaskPersistLayer.prepareStatement(listOfHungTasksSQL.toString());
                    rs = ps.executeQuery();

                    while (rs.next()) {
                        String taskId = rs.getString(1);
                        String status = rs.getString(2);
                        String completionTime = rs.getString(3);
                        String execTime = rs.getString(4);
                        String sdsInstId = rs.getString(5);
                        logtoCogserver("TSE.TaskStateConsistencyCheckThread conflicted tasks found- "
                                + "TaskId:" + taskId
                                + ", status:" + status
                                + ", completionTime:" + completionTime
                                + ", execTime:" + execTime
                                + ", sdsInstId:" + sdsInstId, null);
                        count++;
                    }
                    if(count > 0){
                        logtoCogserver("TSE.TaskStateConsistencyCheckThread total conflicted tasks found:"+count, null);
                    }
                } catch (Exception e) {
                    TSE.getRTLogger().log(SDSLevel.WARN,
                            MonitorI18NCode.MSG_TSE_GENERAL_ERROR,
                            new Object[]{"TSE.TaskStateConsistencyCheckThread " + e.getMessage()});
                } finally {
                    TaskPersistLayer.closeStatement(ps, rs);
                }
                return count;
            }
        };
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TSE.TaskStateConsistencyCheckThread.logConflictedItems");
        try {
            SQLExecuteHandler handler = new SQLExecuteHandler(MonitorCategory.RUNTIME,
                    true);
            // The handler runs the anonymous SQLExecute, whose Object result is the boxed row
            // count.
            return ((Integer) handler.execute(sqlExecute)).intValue();
        } finally {
            zipiTimer.stop();
        }

    }

    /**
     * Applies cleanHungStatus with the cutoff from setTimeParamForUpdateScript() and returns the
     * number of rows reset.
     */
    public int fixConflictedItems() throws TaskPersistLayerException {
        SQLExecute sqlExecute = new SQLExecute() {

            public Object execute() throws TaskPersistLayerException {
                PreparedStatement ps = null;
                ResultSet rs = null;
                int count = 0;
                try {
                    ps = TaskPersistLayer.prepareStatement(cleanHungStatus.toString());
                    // Binds the cutoff, current time minus the threshold in milliseconds, to the
                    // DATE_ENTERED comparison.
                    ps.setLong(1, DATE_ENTERED_TIME_GAP);

                    String dbg = "TSE.TaskStateConsistencyCheckThread.fixConflictedItems " + cleanHungStatus.toString() + DATE_ENTERED_TIME_GAP;
                    SDSLogger.getLogger(JSMCommonCategory.TRACE)
                            .debug(dbg);
                    logtoCogserver(dbg, null);

                    // The update count becomes the result; if anything before or during the update
                    // throws, count stays 0 and no total is logged.
                    count = ps.executeUpdate();
                } catch (Exception e) {
                    TSE.getRTLogger().log(SDSLevel.WARN,
                            MonitorI18NCode.MSG_TSE_GENERAL_ERROR,
                            new Object[]{e.getMessage()});
                } finally {
                    TaskPersistLayer.closeStatement(ps, rs);
                }
                if(count > 0){
                    logtoCogserver("TSE.TaskStateConsistencyCheckThread.fixConflictedItems total fixed tasks:"+count, null);
                }
                return count;
            }
        };
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TSE.TaskStateConsistencyCheckThread.fixConflictedItems");
        try {
            SQLExecuteHandler handler = new SQLExecuteHandler(MonitorCategory.RUNTIME,
                    true);
            return ((Integer) handler.execute(sqlExecute)).intValue();
        } finally {
            zipiTimer.stop();
        }
    }

    /**
     * A TimerTask that has been scheduled or cancelled cannot be scheduled again, so each pass
     * gets a fresh instance after the old one is cancelled.
     */
    private TimerTask resetTimerTask() {
        if (m_timer_task != null) {
            m_timer_task.cancel();
            m_timer_task = null;
        }
        return getTimerTask();
    }

    private TimerTask getTimerTask() {
        if (m_timer_task == null) {
            m_timer_task = new TimerTask() {

                public void run() {
                    TaskStateConsistencyCheckThread.getInstance().run();
                }
            };
        }
        return m_timer_task;
    }

    /**
     * The per-thread flag lets a thread skip the lock after its first call, while the lock ensures
     * the instance is created once.
     */
    public static TaskStateConsistencyCheckThread getInstance() {
        if (initHolder.get() == null) {
            synchronized (HistoryConsistencyThread.class) {
                if (instance == null) {
                    instance = new TaskStateConsistencyCheckThread();
                }
            }
            initHolder.set(Boolean.TRUE);
        }
        return instance;
    }

    /**
     * Wraps the message as an INFO audit record, adding the exception's message when one is given;
     * every call in this class passes null, and logging failures are swallowed so they never
     * interrupt a pass.
     */
    private static void logtoCogserver(String msg, Exception e) {
        try {
            AuditProperties props = new AuditProperties("Run", msg, "", "Run");
            if (e != null) {
                props = new AuditProperties("Run", msg, e.getMessage(), "Run");
            }
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.INFO, props);
        } catch (Exception ex) {
        }
    }
}

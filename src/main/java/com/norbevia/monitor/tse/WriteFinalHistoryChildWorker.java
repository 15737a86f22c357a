/*
 * Drains the child final-history queue on its own thread, writing child task histories for objects
 * that the parent worker has already handled. Each pass takes one object under the queue's lock,
 * waiting up to 60 seconds for a notify when the queue is empty. Objects carrying a task id are
 * processed inside perf-log and timer measurements. The loop keeps running while the service's
 * stop flag is 0, and while it is 1 only until this queue is empty.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.logging.IPerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public class WriteFinalHistoryChildWorker implements Runnable {

    private static final String REQUEST_OPERATION = "WriteFinalHistoryChildWorker.run";
    private FinalHistoryQueue childFinalHistoryQueue = null;

    public WriteFinalHistoryChildWorker(FinalHistoryQueue childFinalHistoryQueue) {
        this.childFinalHistoryQueue = childFinalHistoryQueue;
    }

    @Override
    public void run() {
        ThreadProperties.setProperty("componentID", "MS");
        ThreadProperties.setProperty("requestOperation", REQUEST_OPERATION);
        WriteFinalHistoryObject wfho = null;

        // With the stop flag at 1 the worker finishes what is queued before exiting, and any other
        // value ends it at once.
        while (WriteFinalHistoryService.getInstance().getStopThreads() == 0
                || (WriteFinalHistoryService.getInstance().getStopThreads() == 1 && !childFinalHistoryQueue.isEmpty())) {
            IPerfLog perf = null;
            try {
                synchronized (childFinalHistoryQueue) {
                    wfho = (WriteFinalHistoryObject) childFinalHistoryQueue.get();

                    if (wfho == null) {
                        // Waiting releases the queue's lock so producers can put items; after a
                        // notify or 60 seconds the loop re-checks the stop flag, and the next pass
                        // calls get() again.
                        childFinalHistoryQueue.wait(60000L);
                    }
                }

                // Objects without a task id are dropped without processing.
                if (wfho != null && wfho.getTaskId() != null) {
                    perf = SDSLogger.getLogger(MonitorCategory.PERF).start(
                            getClass(),
                            SDSLevel.ERROR,
                            "BEGIN",
                            wfho.getTaskId().getID());

                    ZipiTimer zipiTimer = ZipiBridge.startTimer("JSM Child Task History");
                    try {
                        processTask(wfho);
                    } finally {
                        zipiTimer.stopAndClear();
                    }
                }
            } catch (java.lang.InterruptedException e) {

            } catch (Exception ex) {
                TSE.trace(
                        this,
                        "TSE_WFH ERROR: There was an error writing final history. EXCEPTION: "
                        + ex);
            } finally {
                if (perf != null) {
                    perf.stop();
                }
            }
        }
    }

    /**
     * Catches every exception and only traces it, so one failing task never stops the worker from
     * taking the next object.
     */
    private void processTask(WriteFinalHistoryObject wfho) {
        try {
            WriteFinalHistoryTask wfht = new WriteFinalHistoryTask();
            wfht.writeFinalHistoryForChildTasks(wfho);
        } catch (TSEException ex) {
            TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + wfho.getTaskId() + "]. " + "TSEException: "
                    + ex.getMessage());
        } catch (TaskPersistLayerException ex) {
            TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + wfho.getTaskId() + "]. "
                    + "TaskPersistLayerException: " + ex.getMessage());
        } catch (Exception ex) {
            TSE.trace(
                    this,
                    "TSE_WFH ERROR: There was an error writing the final history for task with id ["
                    + wfho.getTaskId() + "]. " + "EXCEPTION:" + ex.getMessage());
        }
    }
}

/*
 * Drains the parent final-history queue on its own thread, writing the root task's history for
 * each object and then passing the same object to the child queue for the child worker. Taking and
 * waiting work as in the child worker: one object per pass under the queue's lock, and a wait of
 * up to 60 seconds when the queue is empty. The loop keeps running while the stop flag is 0, and
 * while it is 1 only until the parent queue is empty; the child queue is not checked.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.logging.IPerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public class WriteFinalHistoryParentWorker implements Runnable {

    private static final String REQUEST_OPERATION = "WriteFinalHistoryParentWorker.run";
    private FinalHistoryQueue parentFinalHistoryQueue = null;
    private FinalHistoryQueue childFinalHistoryQueue = null;

    public WriteFinalHistoryParentWorker(FinalHistoryQueue parentFinalHistoryQueue, FinalHistoryQueue childFinalHistoryQueue) {
        this.parentFinalHistoryQueue = parentFinalHistoryQueue;
        this.childFinalHistoryQueue = childFinalHistoryQueue;
    }

    @Override
    public void run() {
        ThreadProperties.setProperty("componentID", "MS");
        ThreadProperties.setProperty("requestOperation", REQUEST_OPERATION);
        WriteFinalHistoryObject wfho = null;

        while (WriteFinalHistoryService.getInstance().getStopThreads() == 0
                || (WriteFinalHistoryService.getInstance().getStopThreads() == 1 && !parentFinalHistoryQueue.isEmpty())) {

            IPerfLog perf = null;
            try {
                synchronized (parentFinalHistoryQueue) {

                    wfho = (WriteFinalHistoryObject) parentFinalHistoryQueue.get();

                    if (wfho == null) {
                        parentFinalHistoryQueue.wait(60000L);
                    }
                }

                if (wfho != null && wfho.getTaskId() != null) {
                    perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.ERROR, "BEGIN", wfho.getTaskId().getID());

                    ZipiTimer zipiTimer = ZipiBridge.startTimer("JSM Parent Task History");
                    try {
                        processTask(wfho);
                    } finally {
                        zipiTimer.stopAndClear();
                    }
                    // Child histories are queued only after the root write succeeds, because a
                    // throw from processTask skips this line and goes to the catch below.
                    childFinalHistoryQueue.put(wfho);
                }
            } catch (java.lang.InterruptedException e) {
            } catch (Exception ex) {
                TSE.trace(this, "TSE_WFH ERROR: There was an error writing final history. EXCEPTION: " + ex);
            } finally {
                if (perf != null) {
                    perf.stop();
                }
            }
        }
    }

    /**
     * Traces the failure and then rethrows it, wrapping any non-TSEException in a TSEException, so
     * that run() can skip the handoff to the child queue.
     */
    private void processTask(WriteFinalHistoryObject wDFHO) throws TSEException {
        try {
            WriteFinalHistoryTask wDFHT = new WriteFinalHistoryTask();
            wDFHT.writeFinalHistoryForRootTask(wDFHO);
        } catch (TSEException ex) {
            TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + wDFHO.getTaskId() + "]. " + "TSEException: "
                    + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            TSE.trace(this, "TSE_WFH ERROR: There was an error writing the final history for task with id [" + wDFHO.getTaskId() + "]. "
                    + "EXCEPTION:" + ex.getMessage());
            throw new TSEException(ex);
        }
    }
}

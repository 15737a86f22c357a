/*
 * Carries one task's final-history request between the parent and child workers: the task id,
 * whether the write follows a failover, an optional array of task ids, and snapshots of two
 * child-history properties. The snapshots are read when the object is built, so a later property
 * change does not affect objects already queued.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.tse.TaskID;

public class WriteFinalHistoryObject {

    private TaskID taskId = null;
    private String writeChildHistories = "";
    private String writeChildHistoriesDuringFailover = "";
    private boolean historyWriteAfterFailover = false; // true when history writing after failover to another CRN server
    String[] taskIDs = null;

    public WriteFinalHistoryObject() {
        writeChildHistories = loadPropertyWriteChildHistories();
        writeChildHistoriesDuringFailover = loadPropertyWriteChildHistoriesDuringFailover();
    }

    public WriteFinalHistoryObject(TaskID taskId, boolean historyWriteAfterFailover) {
        // Runs the no-argument constructor first so that both property snapshots are loaded before
        // the id and failover flag are set.
        this();
        this.taskId = taskId;
        this.historyWriteAfterFailover = historyWriteAfterFailover;
    }

    public TaskID getTaskId() {
        return taskId;
    }

    public void setTaskId(TaskID tid) {
        this.taskId = tid;
    }

    public String getWriteChildHistories() {
        return writeChildHistories;
    }

    public String getWriteChildHistoriesDuringFailover() {
        return writeChildHistoriesDuringFailover;
    }

    public void setHistoryWriteAfterFailover(boolean historyWriteAfterFailover) {
        this.historyWriteAfterFailover = historyWriteAfterFailover;
    }

    public boolean getHistoryWriteAfterFailover() {
        return historyWriteAfterFailover;
    }

    public void setTaskIDs(String[] taskIDs) {
        this.taskIDs = taskIDs;
    }

    public String[] getTaskIDs() {
        return taskIDs;
    }

    /**
     * Returns "TRUE" or "FALSE" when the trimmed property matches either case-insensitively, and
     * "" when it is missing, holds other text, or cannot be read.
     */
    private static String loadPropertyWriteChildHistories() {
        String writeChildHistories = "";
        String propertyValue = null;

        try {
            propertyValue = CRNProperties.getInstance().getProperty("write.child.histories");
            // For example, " true " gives "TRUE", while "yes" or a missing property gives "".
            if (propertyValue != null && propertyValue.trim().equalsIgnoreCase("FALSE")) {
                writeChildHistories = "FALSE";
            } else if (propertyValue != null && propertyValue.trim().equalsIgnoreCase("TRUE")) {
                writeChildHistories = "TRUE";
            }
        } catch (Exception ex) {
            TSE.trace("TSE_WFH ERROR: Unable to load the value of the property WRITE_CHILD_HISTORIES");
        }

        return writeChildHistories;
    }

    private static String loadPropertyWriteChildHistoriesDuringFailover() {
        String writeChildHistoriesDuringFailover = "";
        String propertyValue = null;

        try {
            propertyValue = CRNProperties.getInstance().getProperty("write.child.histories.during.failover");
            if (propertyValue != null && propertyValue.trim().equalsIgnoreCase("FALSE")) {
                writeChildHistoriesDuringFailover = "FALSE";
            } else if (propertyValue != null && propertyValue.trim().equalsIgnoreCase("TRUE")) {
                writeChildHistoriesDuringFailover = "TRUE";
            }
        } catch (Exception ex) {
            TSE.trace("TSE_WFH ERROR: Unable to load the value of the property WRITE_CHILD_HISTORIES_DURING_FAILOVER");
        }

        return writeChildHistoriesDuringFailover;
    }
}

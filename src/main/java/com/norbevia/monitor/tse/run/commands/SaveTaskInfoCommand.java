/*
 * Handles the reply of a Save Task Info command by storing a combined identifier instead of a bare
 * path. postConversation takes the first ReportVersion with a search path from the reply's report
 * output details, found by getReportVersion, and converts its store ID to a search path. It then
 * reads the running task's agentTaskDefinitionName property. From these it writes
 * "eventId:definitionName:path" under the spec's reportVar on the task named by the spec's taskID.
 * Nothing is written or logged when the reply is null, no version is found, reportVar is null or
 * the definition name is absent.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveTaskInfoCmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.tse.TaskRunContext;

/**
 * This handler class implements the Save Task Info run command.
 */
public final class SaveTaskInfoCommand extends RunCommand {

    /**
     * Passes SaveTaskInfoCmdSpec to RunCommand; postConversation casts its spec argument to this
     * class.
     */
    SaveTaskInfoCommand() {
        super(SaveTaskInfoCmdSpec.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norbevia.monitor.tse.run.commands.RunCommand#postConversation(com.norbevia.monitor.tse.TaskRunContext,
     * com.norbevia.jsmcommon.tse.run.commands.CmdSpec, com.norbevia.developer.schemas.bibus._3.AsynchReply)
     */
    public void postConversation(TaskRunContext task, CmdSpec arg, AsynchReply asynchReply) throws SDKClientException,
            TaskPersistLayerException {
        if (asynchReply != null) {
            SaveTaskInfoCmdSpec cmd = (SaveTaskInfoCmdSpec) arg;

            ReportVersion version = getReportVersion(asynchReply);

            if (version != null && cmd.reportVar != null) {
                SearchPathSingleObject storeID =
                        ObjectModelUtil.getSearchPath(version.getStoreID().getValue());

                // Get the taskID of the currently running task.
                TaskID currentTaskID = task.getTaskId();

                // Get the taskDefinitionID from this tasks properties.
                Object[] vals = TaskPropertyRecord.getValues(currentTaskID, "agentTaskDefinitionName");
                // Only the first stored value is used; with no values or a null first value the
                // write is skipped without logging, so the target property keeps whatever it held.
                if (vals != null && vals.length > 0 && vals[0] != null) {
                    String taskDefinitionID = vals[0].toString();
                    // Joins three parts with colons: the running task's event ID, the definition
                    // name and the search path; event ID E1, definition D1 and path P1 give
                    // "E1:D1:P1".
                    String value =
                            task.getTaskId().toEventId() + ":" + taskDefinitionID + ":" + storeID.get_value();
                    // The value describes the running task but is stored on the task named in the
                    // spec, which may be a different task.
                    TaskPropertyRecord.setProperty(new TaskID(cmd.taskID), cmd.reportVar, value);
                }
            }
        }
    }

    /**
     * Returns the first ReportVersion with a non-null search path, scanning details and then their
     * output objects in order, or null when the details are null or empty or nothing matches.
     */
    private ReportVersion getReportVersion(AsynchReply reply) {
        BaseClass baseClass = null;
        if (null != reply.getDetails() && reply.getDetails().length > 0) {
            for (int i = 0; i < reply.getDetails().length; i++) {
                AsynchDetail detail = reply.getDetails()[i];
                if (detail instanceof AsynchDetailReportOutput) {
                    BaseClass[] bc = ((AsynchDetailReportOutput) detail).getOutputObjects();
                    for (int j = 0; j < bc.length; j++) {
                        baseClass = bc[j];
                        if (baseClass instanceof ReportVersion && baseClass.getSearchPath() != null) {
                            return (ReportVersion) baseClass;
                        }
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Handles the reply that comes back after a Save Report Path command's asynchronous conversation.
 * postConversation asks getReportVersion for the first ReportVersion with a search path among the
 * reply's report output details. It converts that version's store ID into a search path and stores
 * the path string as a task property. The property's name comes from the spec's reportVar, and the
 * task is the one named by the spec's taskID. A null reply does nothing; a missing version or a
 * null reportVar only logs a debug message.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.tse.TaskRunContext;

/**
 * This handler class implements the Save Report Path run command.
 */
public final class SaveReportPathCommand extends RunCommand {

    /**
     * Passes SaveReportPathCmdSpec to RunCommand; postConversation casts its spec argument to this
     * class, so a spec of any other class fails with ClassCastException.
     */
    SaveReportPathCommand() {
        super(SaveReportPathCmdSpec.class);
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
            SaveReportPathCmdSpec cmd = (SaveReportPathCmdSpec) arg;

            ReportVersion version = getReportVersion(asynchReply);

            // Both values are needed for the write: the version supplies the store ID and
            // reportVar supplies the property name.
            if (version != null && cmd.reportVar != null) {
                SearchPathSingleObject storeID =
                        ObjectModelUtil.getSearchPath(version.getStoreID().getValue());

                // The value stored is the search-path string built from the store ID, not the raw
                // store ID, and it goes to the task named in the spec, which need not be the
                // running task.
                TaskPropertyRecord.setProperty(new TaskID(cmd.taskID), cmd.reportVar, storeID.get_value());
            } else {
                SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("SaveReportPathCommand: ReportVersion is null"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Walks the details in order and, inside each AsynchDetailReportOutput, walks its output
     * objects, returning the first ReportVersion whose search path is non-null. For details
     * [other, output{X, RV}] it returns RV. Null or empty details, or no match, yield null.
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

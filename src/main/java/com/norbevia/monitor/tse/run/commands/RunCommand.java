/*
 * Defines the base for run-command handlers, each bound to one CmdSpec class and offering three
 * hooks, preRun, postConversation and postRun, which receive the task context and the spec;
 * postConversation also receives the asynchronous reply. The hooks do nothing here, so a subclass
 * overrides only those it needs. getCommands builds the set of handlers, one of each kind, with
 * the log-job handler wired to an audit logger.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogTypedLogger;
import com.norbevia.jsmcommon.logging.JobServiceLogUtil;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.monitor.MonitorVersionInfo;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;

public abstract class RunCommand {

    /* package */final Class<? extends CmdSpec> type; // the command spec type

    /* package */RunCommand(Class<? extends CmdSpec> type) {
        this.type = type;
    }

    /**
     * Lets a caller match a handler to the spec class it was built for.
     */
    public Class<? extends CmdSpec> getType() {
        return type;
    }

    public void preRun(TaskRunContext task, CmdSpec cmd) throws SDKClientException, TSEException,
            TaskPersistLayerException, RecordableException {}

    public void postConversation(TaskRunContext task, CmdSpec cmd, AsynchReply reply) throws SDKClientException,
            TSEException, TaskPersistLayerException {}

    public void postRun(TaskRunContext task, CmdSpec cmd) throws SDKClientException, TSEException,
            TaskPersistLayerException {}

    /**
     * Builds new handler instances on every call rather than sharing one set.
     */
    public static RunCommand[] getCommands() {
        RunCommand[] commands =
                { new SaveReportPathCommand(), new SetParameterCommand(), new SetHistoryParametersCommand(),
                        new AddHistoryParametersCommand(), new SetTaskStateCommand(), new SaveTaskInfoCommand(),
                        new LogJobCommand(new JobServiceLogUtil(LogTypedLogger.getInstance("Audit.RTUsage.JS", //$NON-NLS-1$
                                LogAuditAccessIndication.class), MonitorVersionInfo.instance())) };
        return commands;
    }

}

/*
 * Writes job and step audit entries around a task run through the injected IJobLogger: preRun
 * records a step start and/or a job submission, and postRun records the matching step end and/or
 * job end with the final status. Both hooks act only on a BiBusRunContext and choose the entry
 * type by the same two tests. A non-null parent task id marks the task as a step, and a service
 * name equal to JOB_SERVICE_STRING marks it as a job, so one run can produce both entries.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.IJobLogger;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.LogJobCmdSpec;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.BiBusRunContext;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;

import java.util.Locale;

/**
 * This handler class implements the Log Job, Log Job Start and Log Job Complete run commands.
 */
public class LogJobCommand extends RunCommand {

    // name of the job service
    public final static String JOB_SERVICE_STRING = "jobService";

    /**
     * Receives every log entry; it is supplied by the constructor and never replaced.
     */
    private IJobLogger _logger;

    public LogJobCommand(IJobLogger logger) {
        super(LogJobCmdSpec.class);
        _logger = logger;
    }

    public void postRun(TaskRunContext task, CmdSpec cmd) throws SDKClientException, TSEException,
            TaskPersistLayerException {
        super.postRun(task, cmd);
        if (task instanceof BiBusRunContext) {
            BiBusRunContext context = (BiBusRunContext) task;
            String error = null;
            // An error text is produced only for a FAILED status; any other status passes a null
            // error to the logger.
            if (TaskStatus.FAILED.equals(context.getStatus())) {
                error = context.getFault();
                // With no recorded fault text, a generic step-error message is looked up in the
                // product locale taken from the request header.
                if (error == null) {
                    // get the product locale from the header
                    Locale locale = context.getHeader().getProductLocale();
                    // get the message
                    error = I18NUtil.getMessage(I18NCode.MSG_STEP_ERROR, null,
                        LocaleUtil.createProductLocale(locale.toString()));
                }
            }
            if (context.getParentTaskId() != null) {
                _logger.logStepEnd(context.getTaskId(), context.getParentTaskId(), context.getBiBusRunSpec().searchPath,
                    context.getHeader().getBiBusHeader(), context.getStatus(), error);
            }
            if (JOB_SERVICE_STRING.equals(context.getServiceName())) {
                _logger.logJobEnd(context.getTaskId(), context.getBiBusRunSpec().searchPath,
                    context.getHeader().getBiBusHeader(), context.getStatus(), error);
            }
        }
    }

    public void preRun(TaskRunContext task, CmdSpec cmd) throws SDKClientException, TSEException,
            TaskPersistLayerException, RecordableException {
        super.preRun(task, cmd);
        if (task instanceof BiBusRunContext) {
            BiBusRunContext context = (BiBusRunContext) task;
            // Parameters and options are logged as they stand in the run spec at the moment this
            // hook is called.
            ParameterValue[] params = context.getBiBusRunSpec().parameters;
            Option[] options = context.getBiBusRunSpec().options;

            if (context.getParentTaskId() != null) {
                _logger.logStepStart(context.getTaskId(), context.getParentTaskId(),
                    context.getBiBusRunSpec().searchPath, context.getHeader().getBiBusHeader(), params, options);
            }
            // This is tested independently of the step check above, so a job that also has a
            // parent logs both a step start and a job submission.
            if (JOB_SERVICE_STRING.equals(context.getServiceName())) {
                _logger.logJobSubmit(context.getTaskId(), context.getBiBusRunSpec().searchPath,
                    context.getHeader().getBiBusHeader(), params, options);
            }
        }
    }
}

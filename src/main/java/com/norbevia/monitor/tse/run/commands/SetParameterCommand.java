/*
 * Before a run, fills a report parameter from the values stored in a task property, or from the
 * spec's default, and merges the result into the run spec's parameters.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetParameterCmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.tse.TaskRunContext;

/**
 * This handler class implements the Set Parameter run command.
 */
public class SetParameterCommand extends RunCommand {

    SetParameterCommand() {
        super(SetParameterCmdSpec.class);
    }

    /**
     * Set the parameter values specified by the command spec.
     * 
     * @see com.norbevia.monitor.tse.run.commands.RunCommand#preRun(com.norbevia.monitor.tse.TaskRunContext,
     *      com.norbevia.jsmcommon.tse.run.commands.CmdSpec)
     */
    public void preRun(TaskRunContext task, CmdSpec arg) throws TaskPersistLayerException {
        BiBusRunSpec runSpec = (BiBusRunSpec) task.getTaskRecord().getRunSpec();
        // The spec carries the task ID and variable to read, plus the parameter name and default
        // value.
        SetParameterCmdSpec cmd = (SetParameterCmdSpec) arg;

        // use the stored variable values, falling back to the default value
        ParameterValue[] values =
                TaskPropertyRecord.getParameterValues(new TaskID(cmd.taskID), cmd.variable);
        // The default is used only when the property holds no values, so any stored value wins.
        // The default becomes a single value for the parameter named in the spec; for example,
        // parameter p with default 5 gives one value p=5.
        if ((values == null || values.length == 0) && cmd.defaultValue != null) {
            values =
                    new ParameterValue[] { ObjectModelUtil.makeParameterValue(cmd.parameter,
                        cmd.defaultValue) };
        }
        runSpec.parameters = ObjectModelUtil.mergeParameters(runSpec.parameters, values);
    }
}

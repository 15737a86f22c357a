package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.run.commands.AddHistoryParametersCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;

/**
 * This handler class implements the Add History Parameters run command.
 */
public final class AddHistoryParametersCommand extends RunCommand {

    AddHistoryParametersCommand() {
        super(AddHistoryParametersCmdSpec.class);
    }

    /**
     * Add the TSEParameter values that correspond to the report parameters in the run spec.
     * 
     * @see com.norbevia.monitor.tse.run.commands.RunCommand#preRun(com.norbevia.monitor.tse.TaskRunContext,
     *      com.norbevia.jsmcommon.tse.run.commands.CmdSpec)
     */
    public void preRun(TaskRunContext task, CmdSpec arg) throws TSEException, TaskPersistLayerException,
            RecordableException {
        // The cast assumes the task record holds a BiBusRunSpec; any other run spec type throws
        // ClassCastException.
        BiBusRunSpec runSpec = (BiBusRunSpec) task.getTaskRecord().getRunSpec();

        ParameterValue[] values = task.getTseParameters();

        // The task's TSE parameter values are merged into the run spec's existing parameters, and
        // the merged array replaces the old one.
        runSpec.parameters = ObjectModelUtil.mergeParameters(runSpec.parameters, values);
    }
}

/*
 * Before a run that has a history writer, rewrites each report parameter's simple values with the
 * display and use values of a matching TSEParameter. preRun walks the run spec's parameters, and
 * doParam picks the TSEParameter named by the display text of a parameter's first value.
 * doSetValues then copies that TSEParameter's values into every simple item.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetHistoryParametersCmdSpec;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEParameter;
import com.norbevia.monitor.tse.TaskRunContext;

/**
 * This handler class implements the Set History Parameters run command.
 */
public final class SetHistoryParametersCommand extends RunCommand {

    SetHistoryParametersCommand() {
        super(SetHistoryParametersCmdSpec.class);
    }

    /**
     * Set the report parameters from the TSEParameter values that correspond to them.
     * 
     * @see com.norbevia.monitor.tse.run.commands.RunCommand#preRun(com.norbevia.monitor.tse.TaskRunContext,
     *      com.norbevia.jsmcommon.tse.run.commands.CmdSpec)
     */
    public void preRun(TaskRunContext task, CmdSpec arg) throws TSEException, TaskPersistLayerException,
            RecordableException {
        // Without a history writer the parameters are left untouched.
        if (task.getHistoryWriter() != null) {
            BiBusRunSpec runSpec = (BiBusRunSpec) task.getTaskRecord().getRunSpec();

            for (int i = 0; i != runSpec.parameters.length; i++) {
                doParam(task, runSpec.parameters[i]);
            }
        }
    }

    public void doParam(TaskRunContext task, ParameterValue param) throws TSEException, RecordableException {
        if (param.getValue() != null && param.getValue().length > 0) {
            ParmValueItem[] paramValues = (ParmValueItem[]) param.getValue();
            // the display of the first value names the history topic
            TSEParameter tseParam = null;
            // Only a simple first value can name the topic; otherwise doSetValues looks one up
            // from the first simple item it meets.
            if (paramValues[0] instanceof SimpleParmValueItem) {
                String displayHistoryTopic = ((SimpleParmValueItem) paramValues[0]).getDisplay();
                tseParam = task.getTseParameterValue(displayHistoryTopic);
            }
            doSetValues(task, param.getValue(), tseParam);
        }
    }

    public void doSetValues(TaskRunContext task, ParmValueItem[] items, TSEParameter tseParam) throws TSEException,
            RecordableException {
        for (int i = 0; i != items.length; i++) {
            if (items[i] instanceof SimpleParmValueItem) {
                SimpleParmValueItem simpleVal = (SimpleParmValueItem) items[i];
                // Once found, the same TSEParameter is reused for every later item, so all simple
                // values in the parameter get identical display and use text; for example, items A
                // and B, with A naming topic T, both take T's values.
                if (tseParam == null) {
                    tseParam = task.getTseParameterValue(simpleVal.getDisplay());
                }
                // If no TSEParameter matches, this item and the remaining ones are left unchanged.
                if (tseParam == null) {
                    return;
                }
                simpleVal.setDisplay(tseParam.getDisplayValue());
                simpleVal.setUse(tseParam.getUseValue());
            }
        }
    }
}

/*
 * Before a run, builds a report parameter named taskStatus that lists the status of related tasks,
 * one simple value per task, and merges it into the run spec's parameters. preRun decides which
 * tasks to gather by whether the parent task's object class is humanTask. Two helpers turn
 * task-state records into entries of the form eventId:definitionName:status, used as both the
 * display and the use value. Entries are appended in the order the queries run, with no
 * de-duplication.
 */
package com.norbevia.monitor.tse.run.commands;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskPropertyRecord;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetTaskStateCmdSpec;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;

import java.util.ArrayList;

/**
 * This handler class implements the Set Task State run command.
 */
public final class SetTaskStateCommand extends RunCommand {

    SetTaskStateCommand() {
        super(SetTaskStateCmdSpec.class);
    }

    /**
     * Add the state of the tasks in our job as returned by the TaskQueue to the report parameters in the run spec.
     * 
     * @see com.norbevia.monitor.tse.run.commands.RunCommand#preRun(com.norbevia.monitor.tse.TaskRunContext,
     *      com.norbevia.jsmcommon.tse.run.commands.CmdSpec)
     */
    public void preRun(TaskRunContext task, CmdSpec arg) throws TSEException, TaskPersistLayerException,
            RecordableException {

        BiBusRunSpec runSpec = (BiBusRunSpec) task.getTaskRecord().getRunSpec();

        SetTaskStateCmdSpec cmdSpec = (SetTaskStateCmdSpec) arg;

        // Looks up the parent's task record to read its object class; the parent state record
        // below supplies its sequence, its status and the grandparent ID.
        TaskRecord parentTaskRecord = NCTaskQueueTable.getInstance().find(task.getParentTaskId(), false);

        TaskStateRecord parentTaskStateRecord = new TaskStateRecord();
        // This record also serves as the cursor for the ancestor walk below, so after that loop it
        // no longer holds the parent's state.
        parentTaskStateRecord.find(task.getParentTaskId());
        TaskID topParentId = parentTaskStateRecord.getParentId();
        TaskStateTable.StepInfoProperties[] stepInfoProp = null;
        ArrayList<ParmValueItem> parmValueItemArray = new ArrayList<ParmValueItem>();

        // For a human task the sequence cut-off is the parent's sequence, and the list is widened
        // to the parent itself, the parent's children and the children of every ancestor.
        if (parentTaskRecord.getObjectClass().equals("humanTask")) {
            // Children of the spec's task ID that come before this sequence are listed first.
            short ourSequence = parentTaskStateRecord.seq;

            // Add the states of the children that completed before the parent's sequence.
            stepInfoProp =
                    TaskStateTable.getChildrenPropertiesBeforeSequence(cmdSpec.taskID, null,
                        "agentTaskDefinitionName", ourSequence);
            addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);

            // Add the state of our parent to the list.
            Object[] propertyRecords = TaskPropertyRecord.getValues(task.getParentTaskId(), "agentTaskDefinitionName");
            // The parent's own entry comes from its state record and its first
            // agentTaskDefinitionName value; without such a value it is skipped.
            addStatusParamsFromObjectProperties(parentTaskStateRecord, propertyRecords, parmValueItemArray);

            // Add the states of the current task's children.
            stepInfoProp =
                    TaskStateTable.getChildrenProperties(task.getTaskId(), null, "agentTaskDefinitionName");
            addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);

            // Add the states of the parent task's children.
            stepInfoProp =
                    TaskStateTable.getChildrenProperties(task.getParentTaskId(), null, "agentTaskDefinitionName");
            addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);

            // now do the same for the ancestors of this task.
            while (topParentId != null) {
                stepInfoProp =
                        TaskStateTable.getChildrenProperties(topParentId, null, "agentTaskDefinitionName");
                addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);
                // Each pass moves one level up and stops after the ancestor whose parent ID is
                // null; for example, with the chain task, parent P, grandparent G and top T, the
                // loop reads the children of G and then those of T.
                parentTaskStateRecord.find(topParentId);
                topParentId = parentTaskStateRecord.getParentId();
            }
        } else {
            // Add the states of the children that completed before our own sequence.
            short ourSequence = task.getTaskState().seq;
            // Otherwise the cut-off is the running task's own sequence, and only the spec task's
            // earlier children and the running task's children are listed.
            stepInfoProp =
                    TaskStateTable.getChildrenPropertiesBeforeSequence(cmdSpec.taskID, null,
                        "agentTaskDefinitionName", ourSequence);
            addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);

            // Add the states of the current task's children.
            stepInfoProp =
                    TaskStateTable.getChildrenProperties(task.getTaskId(), null, "agentTaskDefinitionName");
            addStatusParamsFromStepInfoProperties(stepInfoProp, parmValueItemArray);
        }

        ParameterValue parameterValue = new ParameterValue();
        parameterValue.setName("taskStatus");
        // With no qualifying tasks, the parameter is still merged, holding an empty value array.
        parameterValue.setValue(parmValueItemArray.toArray(new ParmValueItem[0]));
        runSpec.parameters =
                ObjectModelUtil.mergeParameters(runSpec.parameters, new ParameterValue[] { parameterValue });

    }

    /**
     * Adds one entry per step that has at least one property value, taking the first value as the
     * definition name; steps without properties are skipped. For example, event ID E3, definition
     * load and status FAILED give E3:load:FAILED.
     */
    private void addStatusParamsFromStepInfoProperties(TaskStateTable.StepInfoProperties[] stepInfoProp,
                                                       ArrayList<ParmValueItem> parmValueItemArray) {
        for (int i = 0; i < stepInfoProp.length; i++) {
            TaskStateTable.StepInfo stepInfo = stepInfoProp[i].stepInfo;
            Object[] propertyRecords = stepInfoProp[i].properties;
            String childEventId = stepInfo.taskId.toEventId();
            String childStatus = stepInfo.getStatus().toString();
            if (propertyRecords != null && propertyRecords.length > 0) {
                String taskDefinitionID = (String) propertyRecords[0];
                SimpleParmValueItem simpleParmValueItem = new SimpleParmValueItem();
                parmValueItemArray.add(simpleParmValueItem);
                simpleParmValueItem.setDisplay(childEventId + ":" + taskDefinitionID + ":" + childStatus);
                simpleParmValueItem.setUse(childEventId + ":" + taskDefinitionID + ":" + childStatus);

            }
        }
    }

    /**
     * Builds the single entry for a task whose state record is passed in directly rather than
     * returned by a table query, again using only the first property value.
     */
    private void addStatusParamsFromObjectProperties(TaskStateRecord taskState, Object[] propertyRecords,
                                                     ArrayList<ParmValueItem> parmValueItemArray) {
        if (propertyRecords.length > 0) {
            String eventId = taskState.taskID.toEventId();
            String status = taskState.status.toString();
            String taskDefinitionID = (String) propertyRecords[0];
            SimpleParmValueItem simpleParmValueItem = new SimpleParmValueItem();
            parmValueItemArray.add(simpleParmValueItem);
            simpleParmValueItem.setDisplay(eventId + ":" + taskDefinitionID + ":" + status);
            simpleParmValueItem.setUse(eventId + ":" + taskDefinitionID + ":" + status);

        }
    }

}

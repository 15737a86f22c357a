/*
 * Finds the sibling steps that read variables a given step saves. retrieveDependencies builds the
 * step's saved-variable keys from its run commands, looks up the step's parent in its state
 * record, and then scans the run commands of every other child of that parent for
 * SetParameterCmdSpec reads that match a key. Commands come from the queue record, read with its
 * run spec.
 */
package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveTaskInfoCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetParameterCmdSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Dependencies between the steps of a task: a step depends on another step when it reads a
 * variable (SetParameterCmdSpec) that the other step saves (SaveReportPathCmdSpec,
 * SaveTaskInfoCmdSpec).
 */
public class TaskDependencies
{
	private TaskDependencies()
	{
	}

	/**
	 * @return the steps of the same parent that depend on the given step
	 */
	public static TaskID[] retrieveDependencies(TaskID stepID) throws TaskPersistLayerException
	{
		List<TaskID> dependents = new ArrayList<TaskID>();
		List<String> saved = getSavedVariables(stepID);
		TaskStateRecord step = new TaskStateRecord();
		// Saved variables are checked first, so a step that saves nothing returns at once without
		// its state being read. A step that is not found, or has no parent, has no siblings.
		if (saved.isEmpty() || !step.find(stepID) || step.parentID == null)
		{
			return new TaskID[0];
		}
		TaskStateTable.StepInfo[] siblings = TaskStateTable.getChildren(step.parentID, null);
		for (int i = 0; i < siblings.length; i++)
		{
			// The step itself is skipped, so its own reads never list it as its own dependent.
			if (siblings[i].taskId.equals(stepID))
			{
				continue;
			}
			CmdSpec[] commands = getCommands(siblings[i].taskId);
			for (int c = 0; c < commands.length; c++)
			{
				if (commands[c] instanceof SetParameterCmdSpec)
				{
					SetParameterCmdSpec read = (SetParameterCmdSpec) commands[c];
					// The contains check adds each sibling once, even when it reads several of the
					// saved variables.
					if (saved.contains(read.taskID + '/' + read.variable) && !dependents.contains(siblings[i].taskId))
					{
						dependents.add(siblings[i].taskId);
					}
				}
			}
		}
		return dependents.toArray(new TaskID[dependents.size()]);
	}

	/**
	 * @return the variables (task id/name) a step saves
	 */
	private static List<String> getSavedVariables(TaskID stepID) throws TaskPersistLayerException
	{
		List<String> saved = new ArrayList<String>();
		CmdSpec[] commands = getCommands(stepID);
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i] instanceof SaveReportPathCmdSpec)
			{
				SaveReportPathCmdSpec save = (SaveReportPathCmdSpec) commands[i];
				saved.add(save.taskID + '/' + save.reportVar);
			}
			else if (commands[i] instanceof SaveTaskInfoCmdSpec)
			{
				SaveTaskInfoCmdSpec save = (SaveTaskInfoCmdSpec) commands[i];
				saved.add(save.taskID + '/' + save.reportVar);
			}
		}
		return saved;
	}

	private static CmdSpec[] getCommands(TaskID taskID) throws TaskPersistLayerException
	{
		TaskRecord record = NCTaskQueueTable.getInstance().find(taskID, true);
		// A missing record, run spec or command array gives an empty array, so both callers can
		// loop without null checks.
		if (record == null || record.getRunSpec() == null || record.getRunSpec().runCommands == null)
		{
			return new CmdSpec[0];
		}
		return record.getRunSpec().runCommands;
	}
}

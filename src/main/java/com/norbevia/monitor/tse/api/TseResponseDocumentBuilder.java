/*
 * Turns a flat array of step records into an XmlBeans task description. The constructor does all
 * the work: a first pass indexes steps by task id and collects root steps and parent-to-child id
 * lists, and a second pass links each node to its parent and children. Then a single root becomes
 * one Task and several roots become a CompoundTask. Each task is filled from its persisted queue
 * record and recurses into its children. Afterwards at most one of getTask and getCompoundTask is
 * non-null, and neither is set when every step has a parent id.
 */
package com.norbevia.monitor.tse.api;

import com.norbevia.jsmcommon.tse.BiBusRequestSpec;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskRunSpec;
import com.norbevia.jsmcommon.tse.TaskStateTable.StepInfo;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.util.HashList;
import com.ibm.norbevia.internal.tse.ChildTasksDocument.ChildTasks;
import com.ibm.norbevia.internal.tse.CompoundTaskDocument;
import com.ibm.norbevia.internal.tse.CompoundTaskDocument.CompoundTask;
import com.ibm.norbevia.internal.tse.OnRunDocument;
import com.ibm.norbevia.internal.tse.OnRunDocument.OnRun;
import com.ibm.norbevia.internal.tse.TaskDocument;
import com.ibm.norbevia.internal.tse.TaskDocument.Task;
import com.ibm.norbevia.internal.tse.TaskGroupDocument.TaskGroup;
import com.ibm.xmlns.prod.norbevia.internal.tse.bus.InvokeBusDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.dom4j.Element;

public class TseResponseDocumentBuilder
{
	public TseResponseDocumentBuilder(StepInfo[] steps) throws TaskPersistLayerException 
	{
		this.steps = steps;
		process();	
	}

	private void process() throws TaskPersistLayerException
	{
		Map<TaskID, StepInfoNode> idMap = new HashMap<TaskID, StepInfoNode>();
		// Parent id to child ids, read back below as one list per parent.
		HashList childMap = new HashList();
		List<StepInfoNode> roots = new ArrayList<StepInfoNode>();
		for (StepInfo info : steps)
		{
			StepInfoNode node = new StepInfoNode(info);
			// A repeated task id keeps only the later node in this map, yet the root list and the
			// child id lists keep an entry for each occurrence.
			idMap.put(info.taskId, node);
			if (info.parentId == null)
			{
				roots.add(node);
			}
			else
			{
				childMap.put(info.parentId, info.taskId);
			}
		}

		// Linking runs after indexing so that a child listed before its parent still finds it. A
		// step whose parent id matches no step gets a null parent and is reachable from no root,
		// so it does not appear in the result.
		for (StepInfoNode infoNode : idMap.values())
		{
			if (infoNode.info.parentId != null)
			{
				StepInfoNode parent = idMap.get(infoNode.info.parentId);
				infoNode.parent = parent;
			}
			
			List childIds = null;
			if ((childIds = childMap.get(infoNode.info.taskId)) != null)
			{
				for (Object childId : childIds)
				{
					StepInfoNode child = idMap.get((TaskID)childId);
					infoNode.children.add(child);
				}
			}
		} 
		 
		// Zero roots leaves both task and compoundTask null.
		if (roots.size() > 1)
		{
			CompoundTaskDocument compoundTaskDoc = CompoundTaskDocument.Factory.newInstance();
			compoundTask = compoundTaskDoc.addNewCompoundTask();
			populateCompoundTask(compoundTask, roots);
		}
		else if (roots.size() == 1)
		{
			task = makeTask(roots.get(0));
		}
	}

	private Task makeTask(StepInfoNode node) throws TaskPersistLayerException
	{
		TaskDocument taskDoc = TaskDocument.Factory.newInstance();
		Task task = taskDoc.addNewTask();
		populateTask(task, node);
		return task;
	}

	
	/**
	 * Groups the nodes by seq and walks seq values 1, 2, 3 and so on until one has no nodes, so
	 * nodes with other seq values, or beyond a gap, are not emitted. Consecutive single-node
	 * sequences collect into one SERIAL group, and each multi-node sequence first flushes that
	 * pending run, then becomes its own PARALLEL group. Example: seq 1 A, 2 B, 3 C and D, 4 E
	 * gives SERIAL[A,B], PARALLEL[C,D], SERIAL[E].
	 */
	private CompoundTask populateCompoundTask(CompoundTask compoundTask, List<StepInfoNode> nodes) throws TaskPersistLayerException
	{
		HashList sequences = new HashList();
		for (StepInfoNode stepInfoNode : nodes)
		{
			sequences.put(stepInfoNode.info.seq, stepInfoNode);
		}

		short seq = 1;
		List stepInfoNodes = sequences.getList(seq);
		List<StepInfoNode> serialSteps = new ArrayList<StepInfoNode>();
		while (stepInfoNodes != null && stepInfoNodes.size() > 0)
		{
			if (stepInfoNodes.size() == 1)
			{
				serialSteps.add((StepInfoNode)stepInfoNodes.get(0));
			}
			else
			{
				if (serialSteps.size() > 0)
				{
					makeTaskGroup(compoundTask, serialSteps, true);
					// Reusing the list is fine because makeTaskGroup has already written its tasks
					// into the XML.
					serialSteps.clear();
				}
				
				makeTaskGroup(compoundTask, stepInfoNodes, false);
			}

			stepInfoNodes = sequences.getList(++seq);
		}

		// serial steps left over after the last sequence
		if (serialSteps.size() > 0)
		{
			makeTaskGroup(compoundTask, serialSteps, true);
		}

		return compoundTask;
	}


	private void makeTaskGroup(CompoundTask compoundTask, List<StepInfoNode> nodes, boolean serial) throws TaskPersistLayerException
	{
		TaskGroup group = compoundTask.addNewTaskGroup();
		group.setMode(serial ? TaskGroup.Mode.SERIAL: TaskGroup.Mode.PARALLEL);
		addTasks(group, nodes);
	}

	private void addTasks(TaskGroup taskGroup, List<StepInfoNode> nodes) throws TaskPersistLayerException
	{
		for (StepInfoNode stepInfoNode : nodes)
		{
			Task task = taskGroup.addNewTask();
			populateTask(task, stepInfoNode);
		}
	}

	/**
	 * Fills id and status, then loads the task's persisted record and builds the on-run element
	 * from its run spec type; run spec types other than the two checked leave OnRun empty.
	 * Children are nested recursively through populateChildTasks, so the whole subtree is written
	 * before this returns.
	 */
	private void populateTask(Task task, StepInfoNode node) throws TaskPersistLayerException
	{
		task.setId(node.info.taskId.getID());
		task.setStatus(TaskStatus.fromId(node.info.status).toString());
		TaskRecord record = NCTaskQueueTable.getInstance().find(node.info.taskId, true);
		
		TaskRunSpec runSpec = record.getRunSpec();
		OnRunDocument onRunDoc = OnRunDocument.Factory.newInstance();
		OnRun onRun = onRunDoc.addNewOnRun();
		
		try
		{
			if (runSpec instanceof BiBusRunSpec)
			{
				onRun.addNewInvokeMs();
			}
			else if (runSpec instanceof BiBusRequestSpec)
			{
				InvokeBusDocument.InvokeBus busInvoke = onRun.addNewInvokeBus();
				//Body
				BiBusRequestSpec requestSpec = (BiBusRequestSpec)runSpec;
				com.ibm.xmlns.prod.norbevia.internal.tse.bus.TExtensibleElements body = busInvoke.addNewBody();
				// The stored request body text must parse as XML; a parse failure is rethrown
				// below as TaskPersistLayerException.
				XmlObject bodyObj = XmlObject.Factory.parse(requestSpec.requestBody);
				body.set(bodyObj);
				//Headers
				List<Element> headers = requestSpec.headers.getExtraHeaders();
				// One headers element is added per extra header, in list order, each parsed from
				// the header's serialized XML.
				for (Element header : headers)
				{
					XmlObject headerObj = XmlObject.Factory.parse(header.asXML());
					com.ibm.xmlns.prod.norbevia.internal.tse.bus.TExtensibleElements h = busInvoke.addNewHeaders();
					h.set(headerObj);
				}				
			}
		}
		catch (XmlException e)
		{
			throw new TaskPersistLayerException(e);
		}
		
		task.setOnRun(onRun);
		CmdSpec[] specs = runSpec.runCommands;
		
		for (int i = 0; specs != null && i < specs.length; i++)
		{
			//TODO: Convert cmd specs (on completion, on failure) into relevant output elements
		}
		
		if (node.children != null && node.children.size() > 0)
		{
			populateChildTasks(task, node.children);
		}
	}

	/**
	 * One child is written as a plain Task; several children go through populateCompoundTask, so
	 * their seq values decide the serial and parallel grouping.
	 */
	private void populateChildTasks(Task task, List<StepInfoNode> nodes) throws TaskPersistLayerException
	{
		ChildTasks childTasks = task.addNewChildTasks();
		if (nodes.size() == 1)
		{
			Task child = childTasks.addNewTask();
			populateTask(child, nodes.get(0));
		}
		else
		{
			CompoundTask compuntTask = childTasks.addNewCompoundTask();
			populateCompoundTask(compuntTask, nodes);
		}
	}

	public TaskDocument.Task getTask()
	{
		return task;
	}

	public CompoundTaskDocument.CompoundTask getCompoundTask()
	{
		return compoundTask;
	}
	
	/**
	 * Tree node wrapping one StepInfo; parent and children are filled in during the second pass of
	 * process().
	 */
	private class StepInfoNode
	{
		StepInfoNode(StepInfo stepInfo)
		{
			info = stepInfo;
		}
		
		StepInfo info;
		StepInfoNode parent;
		List<StepInfoNode> children = new ArrayList<StepInfoNode>();
	}
	
	private StepInfo[] steps;
	/**
	 * Results of process(); at most one is non-null.
	 */
	private Task task;
	private CompoundTask compoundTask;
}

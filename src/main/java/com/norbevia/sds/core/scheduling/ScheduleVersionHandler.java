package com.norbevia.sds.core.scheduling;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.HashList;
import com.norbevia.sds.adapter.ScheduleSynchInputAdapter;
import com.norbevia.sds.adapter.ScheduleSynchOutputAdapter;
import com.norbevia.sds.core.DatatierRecovery;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jaltevio.accesscontrol.CMVersion;
import jaltevio.logictier.base.INCFeatherWeight;

/**
 * Reconciles the tasks the datatier knows (featherweights) with the synchronization list (input
 * adapters) and emits delete, update and add outputs.
 */
public class ScheduleVersionHandler implements ProcessHandler
{
	private static ScheduleVersionHandler instance = new ScheduleVersionHandler();
	
	/**
	 * Default Constructor.
	 */
	private ScheduleVersionHandler()
	{
	}
	
	/**
	 * Gets the singleton instance of ScheduleVersionHandler.
	 * 
	 * @return The singleton instance of ScheduleVersionHandler.
	 */
	public static ScheduleVersionHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Invokes the ScheduleVersionHandler. Maps the NC featherweight tasks
	 * by their NC object IDs and maps the NC task IDs to the
	 * ScheduleSynchInputAdapters. Schedules that are no longer in the
	 * synchronization list are deleted, new ones are added and ones with
	 * a different version are updated; the resulting output adapters are
	 * stored in the context.
	 * 
	 * @param ctx the context to be processed; must not be null.
	 * @throws ProcessHandlerException thrown for any error processing the
	 * ScheduleVersionHandler.
	 */
	public void invoke(ProcessContext ctx) throws ProcessHandlerException 
	{
		HashMap featherweight_map = null;
		HashMap synchinfo_map = null;
		
		try 
		{
			// Known tasks are keyed by NC object id. If an id appears twice, the later
			// featherweight replaces the earlier one.
			featherweight_map = mapNCFeatherweightTasks(ctx.getFeatherWeights());
			ScheduleSynchInputAdapter[] scheduleSynchInputAdapters = ctx.getScheduleSynchInputAdapters();
			// This must run before the add/update pass. It sets the NC task id on each input
			// adapter that matches a known task, and that id decides add versus update.
			synchinfo_map = mapCMScheduleList(ctx.getConnection(), scheduleSynchInputAdapters, featherweight_map);

			HashList action_list = new HashList();
			
			// Deletes are computed from the known tasks, while adds and updates come from the
			// input adapters.
			getSchedulesForDelete(ctx.getFeatherWeights(), synchinfo_map, action_list, ctx);
			getSchedulesForAddOrUpdate(scheduleSynchInputAdapters, featherweight_map, action_list);
						
			processActionList(action_list, ctx);
		}
		catch (Exception ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).debug("Error in synchronize schedules.");
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.SCHD_RETRIEVE_ERROR);
			// Every failure in the steps above, including a ProcessHandlerException from a helper,
			// ends as this retrieve error, and the original exception is not attached.
			throw new ProcessHandlerException(I18NCode.SCHD_RETRIEVE_ERROR);
		}
	}
	
	/**
	 * Creates a delete output array.
	 * 
	 * @param deletes the list of deletes
	 * @param ctx the context
	 * @param outputs the output array being created
	 * @throws ProcessHandlerException
	 */
	private void createDeleteOutput(List deletes, ProcessContext ctx, List outputs) throws ProcessHandlerException
	{
		// Each delete needs the published guid of its task. A task whose guid lookup fails is left
		// out of both the outputs and the task ids, and its records are repaired instead.
		Iterator deletes_iter = deletes.iterator();
		ArrayList delete_guids = new ArrayList();
		int i = 0;
		while (deletes_iter.hasNext()) 
		{
			INCFeatherWeight fw = (INCFeatherWeight) deletes_iter.next();
			String delete_guid = null;
			try
			{
				delete_guid = PublishedGuidPersist.getInstance().getGuid(ctx.getConnection(), fw.getNCObjectId());
				delete_guids.add(delete_guid);
				outputs.add(ScheduleSynchOutputAdapter.createAdapter(delete_guid,"delete")) ;
			}
			catch (PublishedGuidException pex)
			{
				// Ignore the failure but clean up the orphaned records
				
				DatatierRecovery.instance().repairTaskAndTaskSchedule(fw.getNCObjectId());
			}
			i++;
		}
		
		String[] task_ids = new String[delete_guids.size()];
		delete_guids.toArray(task_ids);
		// Task ids hold only the guids that resolved, in delete order.
		ctx.setTaskIds(task_ids);
	}

	/**
	 * Creates an add or update output array.
	 * 
	 * @param updateAdd the add or update list
	 * @param outputs the output array being created
	 * @param action the action, "add" or "update"
	 */
	private void createAddUpdateOutput(List updateAdd, List outputs, String action)
	{
		Iterator update_add_iter = updateAdd.iterator();
		
		while (update_add_iter.hasNext()) 
		{
			ScheduleSynchInputAdapter input = (ScheduleSynchInputAdapter)update_add_iter.next();
			outputs.add(ScheduleSynchOutputAdapter.createAdapter(input,action)) ;
		}
	}

	/**
	 * Creates an output array from the HashList of actions.
	 * 
	 * @param action_list the HashList of actions
	 * @param ctx the context
	 * @throws ProcessHandlerException
	 */
	private void processActionList(HashList action_list, ProcessContext ctx) throws ProcessHandlerException
	{
		action_list.keySet().iterator();

		ArrayList full_list = new ArrayList();

		// The output array keeps this order: deletes, then updates, then adds.
		createDeleteOutput(action_list.get("delete"), ctx, full_list);
		createAddUpdateOutput(action_list.get("update"), full_list, "update");
		createAddUpdateOutput(action_list.get("add"), full_list, "add");
		
		ScheduleSynchOutputAdapter[] outputs = new ScheduleSynchOutputAdapter[full_list.size()];
		full_list.toArray(outputs);
		ctx.setScheduleSynchOutputAdapter(outputs);
	}

	/**
	 * Builds a map of the deletes and adds them to the HashList.
	 * 
	 * @param nc_feathers the array of INCFeatherWeight objects
	 * @param synchinfo_map the HashMap of NC object ids
	 * @param action_list the HashList of actions
	 * @param ctx the context
	 * @throws ProcessHandlerException
	 */
	private void getSchedulesForDelete(INCFeatherWeight[] nc_feathers, HashMap synchinfo_map, HashList action_list, ProcessContext ctx) throws ProcessHandlerException
	{
		// A known task is deleted when no input adapter resolved to its id in mapCMScheduleList.
		for (int i = 0; i < nc_feathers.length; i++)
		{
			NCObjectId id = nc_feathers[i].getNCObjectId();
			
			if (!synchinfo_map.containsKey(id))
			{
				action_list.put("delete", nc_feathers[i]);
			}	
		}
	}

	/**
	 * Builds a map of the adds and updates and adds them to the HashList.
	 * 
	 * @param scheduleSynchInputAdapters the ScheduleSynchInputAdapters
	 * @param featherweight_map the featherweight map
	 * @param action_list the HashList of actions
	 */
	private void getSchedulesForAddOrUpdate(ScheduleSynchInputAdapter[] scheduleSynchInputAdapters, HashMap featherweight_map, HashList action_list)
	{
		for (int i = 0; i < scheduleSynchInputAdapters.length; i++) 
		{
			// No task id, or no matching featherweight task - need to add
			// Task id and different versions - need to update
			
			NCObjectId task_id = scheduleSynchInputAdapters[i].getNCTaskId();
			
			// mapCMScheduleList sets a task id only when it matched a featherweight, so this check
			// separates existing tasks from new ones. An adapter with no task id is an add.
			if(task_id != null && featherweight_map.containsKey(task_id))
			{
				INCFeatherWeight fw = (INCFeatherWeight)featherweight_map.get(scheduleSynchInputAdapters[i].getNCTaskId());
				CMVersion ourVersion = null;
				
				// A null here can only come from a null value stored for this id. A fresh
				// CMVersion is then compared instead.
				if(fw != null)
					ourVersion = fw.getCMVersion();
				else
					ourVersion = new CMVersion();
				
				// Equal versions need no action. A version that differs, in either direction,
				// produces an update.
				if(!ourVersion.equals(scheduleSynchInputAdapters[i].getVersion()))
				{
					action_list.put("update", scheduleSynchInputAdapters[i]);
				}
			}
			else
			{
				action_list.put("add", scheduleSynchInputAdapters[i]);
			}
		}
	}

	/**
	 * Builds a map of NC object IDs.  The INCFeatherWeight objects are stored in the map
	 * along with their NC object IDs.
	 * 
	 * @param feathers the array of NC featherweight tasks
	 * @return the map of NC object IDs and their featherweight tasks
	 */
	private HashMap mapNCFeatherweightTasks(INCFeatherWeight[] feathers)
	{
		HashMap feathernap = new HashMap();
		
		// The array must not be null.
		for (int i = 0; i < feathers.length; i++)
		{
			feathernap.put(feathers[i].getNCObjectId(), feathers[i]);
		}
		
		return feathernap;
	}

	/**
	 * Maps the NC task ID of each known task to its
	 * {@link com.norbevia.sds.adapter.ScheduleSynchInputAdapter}, and sets the
	 * NC task ID on that adapter.
	 * The {@link com.norbevia.sds.adapter.ScheduleSynchInputAdapter} is a
	 * placeholder for information from the Content Manager corresponding to a
	 * schedule that is being synchronized.
	 * 
	 * @param connection the datatier connection.
	 * @param scheduleSynchInputAdapters the information obtained from the Content Manager.
	 * @param featherweightmap the map of known NC tasks by NC object ID.
	 * @return a mapping of NC task IDs to
	 *         {@link com.norbevia.sds.adapter.ScheduleSynchInputAdapter}; empty
	 *         if there is no {@link com.norbevia.sds.adapter.ScheduleSynchInputAdapter}.
	 * @throws ProcessHandlerException thrown if anything goes wrong with the
	 *                Datatier.
	 */
	private HashMap mapCMScheduleList(Connection connection, ScheduleSynchInputAdapter[] scheduleSynchInputAdapters, HashMap featherweightmap) throws ProcessHandlerException
	{
		HashMap synchinfo_z = new HashMap();

		// A null or empty list gives an empty map, so every known task is then marked for delete.
		if ((scheduleSynchInputAdapters != null) && (scheduleSynchInputAdapters.length != 0))
		{
			String[] guids = new String[scheduleSynchInputAdapters.length];

			for (int i = 0; i < scheduleSynchInputAdapters.length; i++)
				guids[i] = scheduleSynchInputAdapters[i].getTaskId();

			NCObjectId[] ncids = null;
			try
			{
				// ncids is read by the same index as guids. A null entry means the guid has no NC
				// object, and that adapter becomes an add.
				ncids = PublishedGuidPersist.getInstance().getNCObjectIds(connection, guids);
			}
			catch (PublishedGuidException e)
			{
				SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GEN_RETRIEVE_ERROR);
				throw new ProcessHandlerException(I18NCode.GEN_RETRIEVE_ERROR, e);
			}

			for (int i=0; i<scheduleSynchInputAdapters.length; ++i)
			{
				// A guid that resolves to a task not among the featherweights is also left
				// unmatched, so it too becomes an add.
				if((ncids[i] != null) && featherweightmap.containsKey(ncids[i]))
				{
					// Setting the task id here is what marks this adapter as an existing task for
					// getSchedulesForAddOrUpdate.
					scheduleSynchInputAdapters[i].setNCTaskId(ncids[i]);
					synchinfo_z.put(ncids[i], scheduleSynchInputAdapters[i]);
				}
			}
		}
		return synchinfo_z;
	}
}

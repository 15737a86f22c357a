package com.norbevia.sds.event.handlers;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.ems.util.EMSUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.security.UserIdentity;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.event.QueryEventAdapter;
import com.norbevia.sds.event.QueryEventResponse;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.FutureEventSecurityHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.logictier.NCObjectType;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.core.SchedulableQuery;
import jaltevio.scheduling.core.SchedulableQueryResponse;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.core.SchedulerQueueException;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NCSchedulable;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.services.soap.cm.CMRunnablePathResolver;
import jaltevio.services.soap.cm.CMSearchPathGenerator;

/**
 * This class queries the Scheduler for "future" events and returns the results.
 */
public class QueryEventScheduledHandler implements ProcessHandler 
{

	/** stores data to process this request */
	QueryEventAdapter m_adapter;
        /** ECS header */
        BiBusHeader m_header;
        /** Flags if the caller has the capabilty to see all scheduled reports */
        boolean hasCanUseMonitorActivityToolCapability = false;
        /** flags if the Scheduler must filter the semdules by object permissions of the caller */
        boolean mustCheckPermissions = false;
	
	/**
	 * this is the interface implementation for the QueryEvent handler. The response is stored in the
	 * events context of the given process context via setQueryEventSDSResponse.
         *
	 * @param ctx the process context
	 * @throws ProcessHandlerException if the request data is invalid or the scheduler or CM query fails
	 * @see ProcessHandler#invoke(ProcessContext) 
	 */
	@Override
	public void invoke(ProcessContext ctx) throws ProcessHandlerException
        {
            EventsContext eventsContext = ctx.getEventsContext();
            QueryEventResponse queryEventsResponse = new QueryEventResponse();
            // The response is attached before any early return, so a request whose end date has
            // passed still gets an empty response rather than none.
            eventsContext.setQueryEventSDSResponse(queryEventsResponse);
            m_adapter = eventsContext.getQueryEventAdapter();

            m_header = ctx.getBiBusHeader();
            try{
                // If either lookup throws, the flags keep their earlier values and the query still
                // proceeds. With the initial values, the caller filter is applied and no "unknown"
                // placeholders are added.
                hasCanUseMonitorActivityToolCapability = 
                    AuthenticatorFactory.getInstance().hasCapability(m_header, UserCapabilityEnum.canUseMonitorActivityTool);
                FutureEventSecurityHandler fesh = new FutureEventSecurityHandler();
                mustCheckPermissions = fesh.isObjectPermissionsRequired();
            } catch (Exception e) {
                /* this is not fatal */
            }

            Date now = new Date();

            try{

                // A window that ends in the past holds no future runs. The return happens before
                // the perf log starts, so there is nothing to stop.
                if (m_adapter.getEndDate().before(now))
                {
                    return;
                }
            } catch (MonitorServiceException mse){
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, mse);
                throw new ProcessHandlerException(I18NCode.IO_INVALID_XML, mse);
            }
            
            // Everything after this point must reach the finally block so the perf entry is always
            // stopped.
            PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
                SDSLevel.DEBUG,
                "BEGIN");

            try{
                // The window start is never earlier than now. For example, a requested start of
                // yesterday with now at 10:00 gives start = 10:00, while a requested start of
                // tomorrow is kept.
                Date start = now;
                try{
                    if (m_adapter.getStartDate().after(now)){
                        start = m_adapter.getStartDate();
                    }
                } catch (MonitorServiceException mse){
                    SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, mse);
                    throw new ProcessHandlerException(I18NCode.IO_INVALID_XML, mse);
                }
                
                Collection schedulables;
                try
                {
                    schedulables = getSchedulables(start, m_adapter.getEndDate());
                } catch (MonitorServiceException mse){
                    SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, mse);
                    throw new ProcessHandlerException(I18NCode.IO_INVALID_XML, mse);
                } catch (SchedulerQueueException sqe) {
                    SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, sqe);
                    throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, 
                            new Object[] { sqe.getMessage() }, 
                            sqe);
                }

                // let's just freakin filter out the ones that aren't allowed
                if (!hasCanUseMonitorActivityToolCapability){
                    // use EMSUtil filter
                    EMSUtil emsUtil = new EMSUtil();
                    // Any result of filterOnCaller is not read here. Only changes it makes to the
                    // schedulables collection itself affect what is returned.
                    emsUtil.filterOnCaller(m_header, schedulables);

                }
                
                // An empty collection leaves the response with no events and no skipped count.
                if (schedulables.size() > 0)
                {
                    
                    // get the runnable references for the schedulables
		    Map runable_map = getRunableMap(schedulables.iterator());
		    // Only schedulables that got an entry in runable_map are queried, so a schedule whose
		    // parent was not found and got no placeholder never yields run dates. HashMap key
		    // order is unspecified, and ordering of results is left to doQuery and isAscending.
		    ISchedulable[] schedulableArray = new ISchedulable[runable_map.size()];
		    runable_map.keySet().toArray(schedulableArray);

		    SchedulableQueryResponse schedulableQueryResponse;
                    try{
                         schedulableQueryResponse = SchedulableQuery.doQuery(schedulableArray,
                                start, 
		                m_adapter.getEndDate(),
                                m_adapter.getMaxReturn(),
                                m_adapter.getSkipCount(),
                                m_adapter.isAscending(),
                                m_adapter.getStatuses());
                    } catch (LocalizableException le){
                        SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, le);
                        // Only the code and parameters of the localized exception are kept; it is
                        // not attached as the cause.
                        throw new ProcessHandlerException(le.getI18NCode(), le.getParams());
                    }
		    Event[] runDates = schedulableQueryResponse.getRunDates();
                    Event[] events = new Event[runDates.length];
                    
		    for (int i = 0; i < runDates.length; i++)
                    {
			Date requestRunDate = runDates[i].getRunDate();
			NCSchedulable ncSchedulable = (NCSchedulable)runDates[i].getSchedulable();
			// The id combines task id and run date, so several runs of one schedule give distinct
			// event ids.
			IEventId eid = new EventId(ncSchedulable.getTaskSchedule().getTaskId(), requestRunDate);
			// get returns null unless the schedulable in the reply equals a key put in
			// runable_map, and the event then carries no runnable.
			BaseClass runable = (BaseClass)runable_map.get(ncSchedulable);
                        events[i] = new Event(runDates[i].getStatus(), eid);
                        events[i].setRequestedStartDate(requestRunDate);
                        events[i].setRunnable(runable);
		    }
                    
		    // Skipped count comes from the scheduler query so the caller can page with skipCount
		    // and maxReturn.
		    queryEventsResponse.updateSkipped(schedulableQueryResponse.getSkipped());
		    queryEventsResponse.addEvents(events);
                }
            } finally {
                perf.stop();
            }
	}
	
	/**
	 * returns all schedulables in the Scheduler queue that run between the given range.
	 * @throws SchedulerQueueException if there is an unexpected error while getting the schedulables.
	 */
	private Collection getSchedulables(Date start, Date end) throws SchedulerQueueException
	{
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
			SDSLevel.DEBUG,
			"ENTER");

		Iterator contentsIter;
                /* contents must be tenent id filtered as well */
                try{
                    // Tenant-filtered callers only see queue entries for their tenant ids. If
                    // reading the identity fails, the error is logged and the queue is read with a
                    // one-element tenant array holding an empty string instead of the unfiltered
                    // call.
                    UserIdentity userIdentity = AuthenticatorFactory.getInstance().getUserIdentity(m_header);
                    if (userIdentity.doTenantFiltering()){
                        contentsIter = Scheduler.getInstance().schedulerQueueContents(userIdentity.getTenantIDsForFiltering(), end).iterator();
                    } else {
			contentsIter = Scheduler.getInstance().schedulerQueueContents(end).iterator();
                    }
                } catch (Exception e){
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, e);
                        contentsIter = Scheduler.getInstance().schedulerQueueContents(new String[]{""}, end).iterator();
                }
                
		// Entries are keyed by schedulable id; for a duplicate id the later entry replaces the
		// earlier one, so ids holds each id once.
		Map schedulableIdEntryMap = new HashMap();
		while (contentsIter.hasNext())
		{
			IQueueEntry entry = (IQueueEntry) contentsIter.next();
			schedulableIdEntryMap.put(entry.getSchedulableId(), entry);
		}
		ISchedulableId[] ids = new ISchedulableId[schedulableIdEntryMap.keySet().size()];
		schedulableIdEntryMap.keySet().toArray(ids);
		Collection schedulables = getSchedulablesFromPersistManager(ids);
		Iterator schedulablesIter = schedulables.iterator();
		while (schedulablesIter.hasNext())
		{
			ISchedulable schedulable = (ISchedulable) schedulablesIter.next();
			IQueueEntry entry = (IQueueEntry)schedulableIdEntryMap.get(schedulable.getId());
			// A queue entry dated before the window start is only kept if the schedule runs again
			// inside the window. For example, with an entry at 09:00 and a window of 10:00 to
			// 12:00, a next run at 11:00 is kept, while a next run at 13:00 or none is removed.
			// Entries dated at or after start are kept without this check.
			if (entry.getDate().before(start))
			{
				//find when it should run after start
				Event runDate = schedulable.getNextExecuteInclusive(start);
				if (runDate != null)
				{
					Date nextExecute = runDate.getRunDate();
					if ((nextExecute != null) && !nextExecute.after(end))
					{
						continue;
					}
					else
					{
						schedulablesIter.remove();
					}
				}
				else
				{
					schedulablesIter.remove();
				}
			}
		}

		perf.stop();

		return schedulables;
	}

        private Collection getSchedulablesFromPersistManager(ISchedulableId[] ids)
	{
		// LinkedList gives cheap removal through the iterator in getSchedulables.
		Collection schedulables = new LinkedList();
		HelperOption helperOption = HelperOptionImpl.getHelperOptionForIds(NCObjectType.TASK_SCHEDULE, ids);
		if (helperOption != null)
		{
			IPersistManager persistManager = RepositoryServicesImpl.instance().getPersistManager();
			try
			{
				// A persist failure is swallowed, so the result holds whatever was read before it,
				// possibly nothing. A null helper option also gives an empty list.
				Iterator schedulableIter = persistManager.getObjectList(NCObjectType.TASK_SCHEDULE, null, helperOption);
				while (schedulableIter.hasNext())
				{
					ITaskSchedule taskSchedule =(ITaskSchedule) schedulableIter.next();
					ISchedulable schedulable = new NCSchedulable(taskSchedule);
					schedulables.add(schedulable);
				}
			}
			catch (PersistManagerException pme)
			{
				//this may not be fatal (historically has not been)
			}
		}
		return schedulables;
	}

	/**
	 * returns a map of schedulables to their corresponding runnable references
	 * @param schedule_itr an iterator of schedulables
	 * @return a map of Schedules to BaseClasses (they _should_ be any of the CM classes, 
         *   but we don't know anything about them except ref class and ref path)
         *   This should also contain the results of any search against CM for the run path.
	 * @throws ProcessHandlerException if there is an unexpected error while getting task parents (this method is in a
	 * place where all faults that may have already occured are lost, so this is the only way to communicate this).
	 */
	private Map getRunableMap(Iterator schedule_itr) throws ProcessHandlerException
	{
		Map runable_map = new HashMap();
                ArrayList task_id_array = new ArrayList();
                ArrayList schedulable_array = new ArrayList();

		if (schedule_itr == null)
		{
			return runable_map;
		}

		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
			SDSLevel.DEBUG,
			"ENTER");

                try {
                    // PERFORMANCE: THIS IS A GOOD SPOT TO TRACK A REFCLASS 
                    while (schedule_itr.hasNext())
                    {
                            // Entries that are not NCSchedulable are skipped and never reach the
                            // map, so they are never queried.
                            Object next = schedule_itr.next();

                            /*Workaround for Composite pattern*/
                            if (next instanceof NCSchedulable)
                            {
                                    // obtain list of task ids to search for
                                    NCObjectId task_id = ((NCSchedulable)next).getTaskSchedule().getTaskId();
                                    task_id_array.add(task_id);
                                    schedulable_array.add(next);
                            }
                    }

                    // convert our arrays into response mappings
                    NCObjectId[] task_ids = (NCObjectId[]) task_id_array.toArray(new NCObjectId[0]);
                    NCSchedulable[] schedulables = (NCSchedulable[]) schedulable_array.toArray(new NCSchedulable[0]);
                    BaseClass[] parents = getTaskParents(task_ids);

                    // FIXME - I18N is all whacked out here. For consumers with no objread
                    //  permission,  we can't look in CM for the schedule object, so it looks
                    //  like we cannot drawn in a localized string.

                    Locale locale = null;
                    // parents, schedulables and task_ids are parallel arrays, so index i ties a
                    // schedule to its runnable. A found parent is always mapped. A missing one
                    // gets a Nil placeholder named with the localized "unknown" text, but only for
                    // callers who have the monitor capability and need no object-permission check.
                    // For any other caller the schedule is left out of the map, and its runs do
                    // not appear.
                    for (int i=0; i<parents.length; i++){
                        if (parents[i] != null){
                            runable_map.put(schedulables[i], parents[i]);
                        } else {
                            if (hasCanUseMonitorActivityToolCapability && !mustCheckPermissions){
                                // just draw in "unknown"
                                BaseClass runnable = new com.norbevia.developer.schemas.bibus._3.Nil();
                                // The locale is read once, and only when a placeholder is first
                                // needed.
                                if (locale == null){
                                    locale = new JobBiBusHeaders(m_header).getProductLocale();
                                }
                                String unknown = I18NUtil.getMessage(I18NCode.KEY_UNKNOWN,
                                    null,
                                    LocaleUtil.createProductLocale(locale.toString()));
                                TokenProp nameProp = new TokenProp();
                                nameProp.setValue(unknown);
                                runnable.setDefaultName(nameProp);

                                runable_map.put(schedulables[i], runnable);
                            }
                        }

                    }

                }  finally {
                    perf.stop();
                }

                return runable_map;
	}

	/**
	 * Given a collection of task ids, this method returns a corresponding list of BiBusClasses of the parents of
	 * those tasks.
	 * @param task_ids an array of task ids to get parents
	 * @exception ProcessHandlerException if there is an unexpected error getting the parents
	 * @return an array of BaseClass objects representing the path of the artifact corresponding to the given taskid
	 * note: uses a "batch" mode for maximum performance. Changing this code to retrieve one id at a time means you
	 * only need to modify this method to perform a single query, rather than one per remote call
	 */
	private BaseClass[] getTaskParents(NCObjectId[] task_ids) throws ProcessHandlerException
	{
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
			SDSLevel.DEBUG,
			"ENTER");

		// look-up PATH for the task_ids
		String [] paths = new String[task_ids.length];
		for (int i = 0; i < task_ids.length; i++){
			try {
				// A failed guid lookup leaves the path null, and the task is then resolved by id
				// below.
				paths[i] = PublishedGuidPersist.getInstance().getGuid(task_ids[i], NCObjectType.NOTIFICATION_AGENT);
			} catch (PublishedGuidException pge){
                            // no published path; resolved by ID below
			}
		}

		// if we succeeded, convert to PARENT path
		// otherwise, use ID-search path
		for (int i = 0; i < paths.length; i++){
			// A published guid is turned into its schedule parent path; otherwise the runnable
			// path is derived from the task id.
			if (paths[i] != null){
				// publisher?
				paths[i] = CMSearchPathGenerator.getScheduleParent(paths[i]);
			} else {
				// report?
				paths[i] = CMRunnablePathResolver.getRunnablePath(task_ids[i]);
			}
		}


		// Index i of the result must match task_ids[i]. This relies on the CM reply array having
		// the same length and order as the requests. An empty or null query result leaves that
		// slot null, which the caller treats as "parent not found".
		BaseClass[] ret_value = new BaseClass[task_ids.length];
                try {

                        // should handle this better in the future, but let's wrape the code
                        //  to query CM using our paths
                        // ultimately, will need to refactor so that we return an array of QueryReply
                        //  elements?
                        QueryReply[] cm_responses = getRunnablesFromCM(paths);

                        BaseClass[] response;
                        for (int i=0; i<task_ids.length; i++){

                            // would probably prefer to handle this logic outside the
                            //  body of the forloop, but we'll deal with that later
                            response = cm_responses[i].getQueryResult();

                            // look for the first result in the querReply
                            if (response != null && response.length >= 1){
                                // use the first one!
                                ret_value[i] = response[0];
                            } else {
                                ret_value[i] = null;
                            }

                        }

		} finally {
			perf.stop();
		}
		
		return ret_value;
	}

        /*
         * We want to centralize the logic for issuing CM queries. Revising
         *  code so that we send an array of paths to query against.
         * 
         * @param searchPaths paths to resolve
         * 
         * @return an array of QueryReply objects
         */

        private QueryReply[] getRunnablesFromCM(String[] searchPaths) throws ProcessHandlerException{
            PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
                SDSLevel.DEBUG,
                "ENTER");


            QueryRequest [] requests = new QueryRequest[searchPaths.length];
            QueryReply[] ret_value = null;
            QueryOptions qo = new QueryOptions();
            qo.setPermission("read");
            // only return objects the caller can read
            String sPermissionFlag = "[permission('read')]";
            
            for (int i=0; i<searchPaths.length; i++){
                requests[i] = new QueryRequest();

                // A null path is replaced in the caller's array rather than skipped, so every
                // index still gets a request and the replies stay aligned with the task ids.
                if (searchPaths[i] == null){
                    // just use a search path that won't match anything
                    searchPaths[i] = "~/report[@name='data']";
                }

                // Every search is suffixed with the read-permission predicate, so objects the
                // caller cannot read come back empty and their tasks count as having no parent.
                requests[i].setSearch(searchPaths[i] + sPermissionFlag);

		requests[i].setProperties(m_adapter.getRunnableRefProps());
            }

            ContentManagerServiceClientPort cm = null;
            try {
                // The client is closed in the finally block even when the query fails. A security
                // failure is reported as a connection failure without its cause, while SDK
                // failures keep both message and cause.
                cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(m_header));
                ret_value = cm.queryMultiple(requests);
            } catch (EMFSecurityException e) {
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_CONNECT_CM);
                throw new ProcessHandlerException(I18NCode.MSG_UNABLE_CONNECT_CM);
            } catch (SDKClientException e){
              SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, e);
              ProcessHandlerException phe = new ProcessHandlerException(I18NCode.GEN_3RD_PARTY_FAULT,
                      new String[]{e.getMessage()},
                      e);
              throw phe;
            } finally {
                if (cm != null){
                  cm.close();
                }
                perf.stop();
            }

            return ret_value;
        }
}

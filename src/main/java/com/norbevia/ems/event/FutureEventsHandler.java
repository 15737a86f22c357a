/*
 * Answers a query for upcoming scheduled runs: invokeImpl gathers task schedules from the
 * scheduler queue that can fall inside the requested window, narrows them by caller, scope search
 * path and parent owner, then has FutureEventsSchedulableQuery expand them into run dates. Each
 * run date becomes an AsynchDetailEventRecord joined, through its NCSchedulable, with the runnable
 * from getRunableMap and the owner account from getScheduledByAccountsMap. The records are sorted
 * as the specification asks, numbered, paged by skip count and maximum size, and stored on the
 * ProcessContext's FutureEventsContext; an empty response is stored instead when the window is
 * over or nothing qualifies.
 */
package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.NonNegativeIntegerProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.ems.event.query.SchedulerQueueQuery;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.ems.util.EMSUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectCopyUtil;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.spec.queryEvent.castor.Summary;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.core.SchedulerQueueException;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NCSchedulable;
import jaltevio.services.RepositoryServicesImpl;

/*
 * Implementation class for the future events query
 *
 * Takes the schedules returned from the scheduling layer and applies to
 * them the filters and sort order specified in the QueryEventSpecification
 */
public class FutureEventsHandler extends FutureEventsHandlerBase {

	/**
	 * Execute the query
	 * 
	 * @throws ProcessHandlerException
	 */
	@Override
	public void invokeImpl(ProcessContext pc)
			throws ProcessHandlerException {

		// The context supplies the paging sizes and receives the response; every path that returns
		// normally sets one on it.
		FutureEventsContext futureEvent = pc.getFutureEventsContext();

		// Validation comes before any filter access; the start and end dates read next are used
		// below without null checks.
		validateSpecification(m_spec);

		Date startDate = m_spec.getFilters().getStartTime();
		Date endDate = m_spec.getFilters().getEndTime();
		PriorityEnum priorityMod = m_spec.getFilters().getPriority();
		// No priority filter means ANY, so the run-date query never receives a null priority.
		if (priorityMod == null) {
			priorityMod = PriorityEnum.ANY;
		}
		String tenantID = m_spec.getFilters().getTenantID();

		// get sizing information
		int maxReturn = futureEvent.getMaxObjects();
		int skipCount = futureEvent.getSkipCount();

		// obtain the status fields
		String[] statuses = FutureEventsUtil.getStatuses(m_spec);
		// The suspended count is fetched once and attached to the response on every path, empty or
		// not.
		int suspendedCount = FutureEventsUtil.getSuspendedCount();

		Date now = new Date();

		// Sanity Check the input dates:
		// If the input start date is before 'now' replace it w/ 'now'.
		// The summary range is clamped the same way and widens the query
		// bounds.
		Date start = (startDate.after(now)) ? startDate : now;
		// minStart and maxEnd begin as the clamped filter window and are widened below to cover
		// the summary window, so one scheduler fetch serves both; for example, a filter of 10:00
		// to 12:00 with a summary of 09:00 to 14:00 and now at 08:00 fetches 09:00 to 14:00.
		Date minStart = start;
		Date maxEnd = endDate;
		SummaryResponse summaryResponse = null;
		Summary summary = m_spec.getSummary();

		if (summary != null) {
			// The summary window is clamped in place on the specification: a past start moves to
			// now, and an end before the start is raised to the start, so the range is never
			// inverted.
			if (summary.getStartTime().before(now))
				summary.setStartTime(now);
			if (summary.getEndTime().before(summary.getStartTime()))
				summary.setEndTime(summary.getStartTime());

			summaryResponse = new SummaryResponse(summary);

			minStart = summary.getStartTime().before(minStart) ? summary
					.getStartTime() : minStart;
			maxEnd = summary.getEndTime().after(maxEnd) ? summary.getEndTime()
					: maxEnd;
		} else {
			// Without a summary, summary figures cover the clamped filter window.
			summaryResponse = new SummaryResponse(start, endDate);
		}

		// Only the filter end decides emptiness; a later summary end does not keep the query
		// going.
		if (endDate.before(now)) {
			// If the ending date is before NOW then return an empty response.
			FutureEventsResponse response = createEmptyResponse(summaryResponse,
					skipCount, maxReturn, suspendedCount);
			futureEvent.setFutureEventsResponse(response);
		} else {
			// Log Perf infor
			PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(
					this.getClass(), SDSLevel.DEBUG, "BEGIN");
			// The perf timing started above is stopped in the finally block on every exit,
			// including the rethrows.
			try {
				// Step 1: Get the valid time schedules; apply the sanity checks.
				java.util.Collection schedulables;
				try {
					// The minStart and maxEnd are the min and final max query
					// bounds....
					schedulables = getSchedulables(minStart, maxEnd);
				} catch (SchedulerQueueException se) {
					SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(
							SDSLevel.WARN, se);
					// Scheduler queue failures are logged and surfaced as a general EMS error
					// carrying the scheduler's message.
					throw new ProcessHandlerException(
							EmsI18NCode.MSG_EMS_GENERAL_ERROR, new Object[] { se
									.getMessage() }, se);
				}

				// For callers without the monitor-activity capability, EMSUtil filters the
				// collection against the request header; its return value is not used, so any
				// filtering acts on the collection passed in.
				if (!hasCanUseMonitorActivityToolCapability) {
					//Filter on caller
					EMSUtil emsUtil = new EMSUtil();
					emsUtil.filterOnCaller(m_header, schedulables);
				}

				// An empty collection skips the run-date query and stores an empty response.
				if (schedulables.size() > 0) {
					// pairs of schedulable and runnable
					Map runable_map = getRunableMap(schedulables.iterator());

					// Step 2: Create the response records
					// Step 2.1 Perform the optional CMManager Search Path filter
					filterOnScopeSearchPath(runable_map);
					
					// Step 2.2 Perform the optional parent owner filter 
					filterOnParentOwner(runable_map);

					// The run-date query and the owner lookup use the map keys left after the two
					// filters, not the original collection.
					NCSchedulable schedulables4run[] = new NCSchedulable[runable_map
							.size()];
					runable_map.keySet().toArray(schedulables4run);

					// Step 2.3: Query the Scheduler for the Schedulable Run Date
					// Information
					FutureEventsResponse schedulableQueryResponse = FutureEventsSchedulableQuery
							.doQuery(schedulables4run, summaryResponse, start,
									endDate, maxReturn, skipCount, statuses,
									priorityMod, tenantID);

					// Step 2.4 Complete the inputs to the schedulabed query
					schedulableQueryResponse.setSuspendedCount(suspendedCount);

					// Run dates are filtered again on event ID scope before records are built, so
					// the record arrays are sized from the filtered array.
					Event runDates[] = schedulableQueryResponse.getRunDates();
					// Additional filtering on Event ID status.
					runDates = filterOnScopeEventID(runDates);
					
					AsynchDetailEventRecord requiredRunDates[] = new AsynchDetailEventRecord[runDates.length];

					// Convert reponses to AsynchEventRecords ......
					IEventId futureEventIDs[] = new IEventId[runDates.length];

					// Retrieve the running accounts
					Map scheduledByMap = getScheduledByAccountsMap(schedulables4run);
					
					// Builds one record per run date; a schedulable that runs several times in the
					// window yields several records sharing its runnable and account.
					for (int ii = 0; ii < runDates.length; ii++) {

						Date requestDate = runDates[ii].getRunDate();
						Date scheduledTime = runDates[ii].getScheduledStartDate();
						NCSchedulable schedulable = (NCSchedulable) runDates[ii]
								.getSchedulable();

						// The event ID pairs the task ID with the scheduled start, which tells
						// repeated runs of one task apart; its XML form becomes the record's
						// eventID.
						futureEventIDs[ii] = new EventId(schedulable
								.getTaskSchedule().getTaskId(), scheduledTime);

						// The runnable is looked up by schedulable. The copy made next is needed
						// because setPosition later changes it, and records of the same
						// schedulable would otherwise share one object and all end with the last
						// position.
						BaseClass runnable = (BaseClass) runable_map
								.get(schedulable);

						// each record gets its own copy of the runnable
						BaseClass cp = (BaseClass) ObjectCopyUtil.deepCopy(runnable);

						requiredRunDates[ii] = new AsynchDetailEventRecord();
						requiredRunDates[ii].setEventID(futureEventIDs[ii]
								.toXMLString());

						// Both times become UTC calendars; the comparator's default sort reads the
						// requested time's milliseconds.
						Calendar requested = TimeUtils.dateToUTCJavaCalendar(requestDate);
						requiredRunDates[ii].setRequestedStartTime(requested);
						Calendar scheduled = TimeUtils.dateToUTCJavaCalendar(scheduledTime);
						requiredRunDates[ii].setScheduledStartTime(scheduled);
						requiredRunDates[ii]
								.setRunnable(new BaseClass[] { cp });
						requiredRunDates[ii].setStatus(runDates[ii].getStatus()
								.statusName());

						// Priority and tenant are copied only when the run date has them,
						// otherwise the record keeps its defaults.
						if (runDates[ii].getPriority() != null) {
							requiredRunDates[ii].setPriority(runDates[ii]
									.getPriority());
						}
						if (runDates[ii].getTenantID() != null) {
							requiredRunDates[ii].setTenantID(runDates[ii]
									.getTenantID());
						}

				        // Merge running-by values keyed by schedulable
						Account account = (Account)scheduledByMap.get(schedulable);
				    	// A schedulable whose owner lookup found nothing gets no user on its
				    	// record.
				    	if (account!=null) {
							requiredRunDates[ii].setUser(new BaseClass[]{account});
						}
					}

					// Sort them ......
					EvntRcdComparator mcomp = new EvntRcdComparator(
							m_spec.getSort().getOrder(), m_spec.getSort()
									.getSortItem());

					// Arrays.sort on objects is stable, so records that compare equal keep the
					// order the run-date query produced.
					Arrays.sort(requiredRunDates, mcomp);

					// Positions are 1-based and assigned over the whole sorted array before
					// paging, so each is the record's rank in the full result whatever the skip
					// count and page size.
					for (int ii = 0; ii < requiredRunDates.length; ii++) {
						NonNegativeIntegerProp nonNegativeIntegerProp = new NonNegativeIntegerProp();
						nonNegativeIntegerProp.setValue(new BigInteger(new Integer(
								ii + 1).toString()));
						requiredRunDates[ii].getRunnable()[0]
								.setPosition(nonNegativeIntegerProp);
					}
					// prune to the send out size.....

					requiredRunDates = makePages(requiredRunDates, skipCount,
							maxReturn);

					// Step 3: Package the response.....
					schedulableQueryResponse.setEventRecords(requiredRunDates);

					// The schedulable query's response object is reused, keeping its summary data
					// alongside the paged records.
					futureEvent.setFutureEventsResponse(schedulableQueryResponse);
				} else {
					FutureEventsResponse response = createEmptyResponse(
							summaryResponse, skipCount, maxReturn, suspendedCount);
					futureEvent.setFutureEventsResponse(response);
				}
			} catch (Exception e) {
				// Localizable failures keep their message code and parameters; any other exception
				// becomes a general EMS error with its localized message.
				if (e instanceof LocalizableException) {
					LocalizableException le = (LocalizableException) e;
					throw new ProcessHandlerException(le.getI18NCode(),
							le.getParams());
				}
				throw new ProcessHandlerException(
						EmsI18NCode.MSG_EMS_GENERAL_ERROR,
						new String[] { e.getLocalizedMessage() });
			} finally {
				perf.stop();
			}
		}
	} // invokeImpl

	/**
	 * Finds the owner account of each schedulable that has an owner store ID with one
	 * queryMultiple call to the content manager, and maps the schedulable to the single result;
	 * schedulables with no owner ID, or without exactly one match, are absent from the map.
	 */
	private Map getScheduledByAccountsMap(NCSchedulable[] ncSchedulables) throws ProcessHandlerException {
		// The QueryMultiple() may return 0, 1 or n query reply objects.
		ContentManagerServiceClientPort port = null;
		Collection<QueryRequest> queries = null;
		QueryRequest[] queryRequests = null;
		QueryReply[] replies = null;
		// backIdx[k] holds the schedulables index of the k-th query; for inputs A with no owner,
		// then B and C, backIdx begins 1, 2 and reply 0 belongs to B.
		int[] backIdx = new int[ncSchedulables.length]; // back-ptrs to replies[]
														// indices
		int bISz = 0;

	       // owner accounts keyed by schedulable
	       Map SchedulableAccountsMap = new HashMap();

	       queries = new ArrayList<QueryRequest>();
		   for (int i=0; i<ncSchedulables.length; i++) {
		   	
		       NCSchedulable ncSchedulable = ncSchedulables[i];
			   
		       String ownerStoreId = ncSchedulable.getTaskSchedule().getOwnerStoreID();

		       if (ownerStoreId!=null){
			  	    backIdx[bISz++] = i;
			    	QueryRequest qr = new QueryRequest();
					// Each request searches by store ID and asks only for the default name and
					// user name.
					final String query = "storeID(\"" + ownerStoreId + "\")";
					qr.setSearch(query);
					qr.setProperties(new PropEnum[] { PropEnum.defaultName,
							PropEnum.userName });
					qr.setOptions(null);
					qr.setSortBy(null);
					queries.add(qr);
			  }
		   }

		try {
			port = Client.instance().getContentManagerServiceClient(
	                new JobBiBusHeaders(m_header));

			// With no owner IDs the remote call is skipped, replies stays null and an empty map is
			// returned; the port is still opened and closed.
			if (queries.size()>0){
			queryRequests = (QueryRequest[]) queries
					.toArray(new QueryRequest[queries.size()]);

			replies = port.queryMultiple(queryRequests);
			}
		} catch (SDKClientException e) {
			String msgs[] = new String[] { e.getLocalizedMessage() };

			throw new ProcessHandlerException(
					MonitorI18NCode.MSG_MS_GENERAL_ERROR, msgs, e);
		} catch (EMFSecurityException e) {
			// A security failure maps to the same general monitor error as a client failure.
			String msgs[] = new String[] { e.getLocalizedMessage() };

			throw new ProcessHandlerException(
					MonitorI18NCode.MSG_MS_GENERAL_ERROR, msgs);
		} finally {
			// The port is closed whether the query succeeded or threw.
			if (port != null)
				port.close();
		}

		if (replies != null) {
			int isz = replies.length;
			for (int i = 0; i < isz; ++i) {
				// Reply i is matched to request i, and backIdx turns that into the schedulable's
				// index.
				int backPtr = backIdx[i];
				 if (replies[i] == null)
				        continue;
				BaseClass[] result = replies[i].getQueryResult();
	            // A missing reply, an empty result or more than one match leaves that schedulable
	            // without an account.
	            if (result == null || result.length != 1)
	                continue;
	            
	            NCSchedulable schedulable = ncSchedulables[backPtr];
	            
	            SchedulableAccountsMap.put(schedulable,result[0]);
	 		}
		}

		return SchedulableAccountsMap;
	}

	// Collects the queued schedulables, dropping those queued before start
	// whose next run is missing or after end.
	private Collection getSchedulables(Date start, Date end)
			throws SchedulerQueueException {
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(
				this.getClass(), SDSLevel.DEBUG, "ENTER");

		Collection schedulables = null;
		// The queue query is built from the specification and the caller identity; its entries
		// give each schedulable's queued date.
		SchedulerQueueQuery schedulerQueueQuery = new SchedulerQueueQuery(
				m_spec, userIdentity);
		Iterator contentsIter = schedulerQueueQuery.getScheduleQueueEntries()
				.iterator();

		Map schedulableIdEntryMap = new HashMap();

		{
			while (contentsIter.hasNext()) {
				IQueueEntry entry = (IQueueEntry) contentsIter.next();
				// Entries are keyed by schedulable ID; a later entry with the same ID replaces an
				// earlier one, so each schedulable is fetched once.
				schedulableIdEntryMap.put(entry.getSchedulableId(), entry);
			}
		}

		ISchedulableId[] ids = new ISchedulableId[schedulableIdEntryMap
				.keySet().size()];
		schedulableIdEntryMap.keySet().toArray(ids);

		// get the CMG schedulables with these IDs
		schedulables = getSchedulablesFromPersistManager(ids);

		Iterator schedulablesIter = schedulables.iterator();
		{
			while (schedulablesIter.hasNext()) {
				NCSchedulable schedulable = (NCSchedulable) schedulablesIter
						.next();
				// An entry queued on or after start is kept without checking end. One queued
				// earlier is kept only if a next run at or after start exists and is not after
				// end: with start 09:00 and end 12:00, a next run at 10:00 is kept and one at
				// 13:00 is removed.
				IQueueEntry entry = (IQueueEntry) schedulableIdEntryMap
						.get(schedulable.getId());
				// First range check
				if (entry.getDate().before(start)) {
					// Second range check
					Event runDate = schedulable.getNextExecuteInclusive(start);
					if (runDate != null) {
						Date nextExecute = runDate.getRunDate();
						if (nextExecute == null || nextExecute.after(end))
							schedulablesIter.remove();
					} else
						schedulablesIter.remove();
				}
			}
		}

		// Debug for timing info
		perf.stop();

		// The returned collection is the one from the persist manager, pruned in place through its
		// iterator.
		return schedulables;
	}

	/**
	 * Retrieve all the requested schedulables in a single db opertion
	 * 
	 * @param schedulableIds
	 *            an array of schedulable ids that are desired
	 * @return a collection of NCSchedulables
	 */
	private Collection getSchedulablesFromPersistManager(
			ISchedulableId[] schedulableIds) {
		// Entries of this list are later removed through its iterator in getSchedulables.
		Collection schedulables = new LinkedList();
		// one scan
		HelperOption helperOption = HelperOptionImpl.getHelperOptionForIds(
				NCObjectType.TASK_SCHEDULE, schedulableIds);
		// A null helper option yields an empty collection without touching the persist manager.
		if (helperOption != null) {
			IPersistManager persistManager = RepositoryServicesImpl.instance()
					.getPersistManager();
			// A persist failure is swallowed, so the caller may get only the schedules read before
			// it, or none.
			try {
				Iterator schedulableIter = persistManager.getObjectList(
						NCObjectType.TASK_SCHEDULE, null, helperOption);

				while (schedulableIter.hasNext()) {
					ITaskSchedule taskSchedule = (ITaskSchedule) schedulableIter
							.next();
					NCSchedulable schedulable = new NCSchedulable(taskSchedule);
					schedulables.add(schedulable);
				}
			} catch (PersistManagerException pme) {
				// ignored; the schedulables read so far are returned
			}
		}
		return schedulables;
	}

	// Populate the map, pairs are schedule, runnable....
	private Map getRunableMap(Iterator schedule_itr)
			throws ProcessHandlerException {
		// Maps each NCSchedulable to its task's parent object, fetched for all tasks in one
		// getTaskParents call; elements that are not NCSchedulable are skipped.
		Map runable_map = new HashMap();
		ArrayList task_id_array = new ArrayList();
		ArrayList schedulable_array = new ArrayList();

		// A null iterator yields an empty map before perf timing starts.
		if (schedule_itr == null) {
			return runable_map;
		}
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(
				this.getClass(), SDSLevel.DEBUG, "ENTER");
		try {
			while (schedule_itr.hasNext()) {
				Object next = schedule_itr.next();
				if (next instanceof NCSchedulable) {
					NCObjectId task_id = ((NCSchedulable) next)
							.getTaskSchedule().getTaskId();
					// Need to keep track of these.
					task_id_array.add(task_id);
					schedulable_array.add(next);
				}
			}

			NCObjectId[] task_ids = (NCObjectId[]) task_id_array
					.toArray(new NCObjectId[0]);
			NCSchedulable[] schedulables = (NCSchedulable[]) schedulable_array
					.toArray(new NCSchedulable[0]);
			// parents is read by index against schedulables, so the i-th parent belongs to the
			// i-th schedulable collected above.
			BaseClass[] parents = getTaskParents(task_ids);

			Locale locale = null;
			for (int i = 0; i < parents.length; i++) {
				// Without a parent, a schedulable is kept only for callers with the monitor
				// capability who need no permission check, under a Nil runnable named with the
				// localized unknown text; otherwise it is left out and produces no records.
				if (parents[i] != null) {
					runable_map.put(schedulables[i], parents[i]);
				} else if (hasCanUseMonitorActivityToolCapability
						&& !mustCheckPermissions) {
					// unknown parent: use a placeholder runnable
					BaseClass runnable = new Nil();
					// The product locale is read from the headers once, on the first missing
					// parent.
					if (locale == null) {
						JobBiBusHeaders headers = new JobBiBusHeaders(m_header);
						locale = headers.getProductLocale();
					}
					String unknownMsg = I18NUtil.getMessage(I18NCode.KEY_UNKNOWN, null,
							LocaleUtil.createProductLocale(locale.toString()));
					TokenProp nameProp = new TokenProp();
					nameProp.setValue(unknownMsg);
					runnable.setDefaultName(nameProp);
					runable_map.put(schedulables[i], runnable);
				}
			}
		} finally {
			perf.stop();
		}
		return runable_map;
	}

}

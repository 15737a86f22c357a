/*
 * Builds the page of suspended scheduled events for a future-events request. invokeImpl reads the
 * filters from m_spec and the paging values from the FutureEventsContext, then queries suspended
 * schedules. It narrows them by event-ID scope and by the schedulable objects that getRunnableMap
 * resolves. getScheduledByAccountsMap then asks Content Manager for the account behind each event.
 * Each surviving event becomes an AsynchDetailEventRecord carrying its runnable, status, optional
 * priority and tenant, scheduling account and 1-based position, and the records are paged and
 * stored back on the context. When the end time has passed or nothing matches, an empty response
 * with the same summary and suspended count is stored instead.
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
import com.norbevia.ems.event.query.SuspendedScheduleQuery;
import com.norbevia.ems.i18n.EmsI18NCode;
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
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.spec.queryEvent.castor.Summary;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Uses m_spec, m_header, the permission flags and the scope, paging and parent helpers, none of
 * which are declared here, so they come from FutureEventsHandlerBase.
 */
public class SuspendedFutureEventsHandler extends FutureEventsHandlerBase {

    @Override
    public void invokeImpl(ProcessContext context) throws ProcessHandlerException {

        FutureEventsContext eventsContext = context.getFutureEventsContext();

        // Validate the spec.
        validateSpecification(m_spec);

        Date startDate = m_spec.getFilters().getStartTime();
        Date endDate = m_spec.getFilters().getEndTime();
        PriorityEnum priority = m_spec.getFilters().getPriority();
        if (priority == null) {
            priority = PriorityEnum.ANY;
        }
        int maxReturn = eventsContext.getMaxObjects();
        int skipCount = eventsContext.getSkipCount();

        int suspendedCount = FutureEventsUtil.getSuspendedCount();

        Date now = new Date();
        // The window never opens before the current time: a filter start of yesterday becomes now,
        // while a start of tomorrow is kept.
        Date start = startDate.after(now)?startDate:now;

        Date minStart = start;
        Date maxEnd = endDate;

        // handle summary start/end times
        SummaryResponse summaryResponse = null;
        Summary summary = m_spec.getSummary();
        // A summary in the spec supplies its own start and end; without one, the summary spans the
        // clipped start to the filter end.
        if (summary != null) {
            summaryResponse = new SummaryResponse(summary);
            if (summary.getStartTime().before(minStart)) {
                minStart = summary.getStartTime();
            }
            if (summary.getEndTime().before(maxEnd)) {
                maxEnd = summary.getEndTime();
            }
        } else {
            summaryResponse = new SummaryResponse(start, endDate);
        }
        
        // the end date already passed, so return with an empty set
        if (endDate.before(now)) {
            // This returns before the perf timer starts, so nothing needs stopping; the empty
            // response still reports the summary and suspendedCount.
            FutureEventsResponse response = createEmptyResponse(summaryResponse,skipCount,maxReturn,suspendedCount);
            eventsContext.setFutureEventsResponse(response);
            return;
        } 

        // The timer started here is stopped in the finally block on every exit from the try,
        // including exceptions.
        PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.DEBUG, "BEGIN"); //$NON-NLS-1$
        
        try {
            // Query suspended schedules.
            SuspendedScheduleQuery query = new SuspendedScheduleQuery(m_spec);
            List<Event> events = query.getEvents();

            // Match to pre-existing event ID scope.
            Event[] eventsArray = new Event[events.size()];
            eventsArray = filterOnScopeEventID(events.toArray(eventsArray));
            // Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to allow the
            // iterator removals below.
            events = new ArrayList<Event>(Arrays.asList(eventsArray));

            if (events.size() > 0) {

                // Fetch schedulable objects.
                Map<NCObjectId,BaseClass> runnableMap = getRunnableMap(events);

                // Apply per-object filters and drop events whose task
                // is no longer in the runnable map.
                if (filterOnParentOwner(runnableMap) ||
                        filterOnScopeSearchPath(runnableMap)) {

                    // Removal goes through the iterator, because removing from the list while
                    // iterating it would throw ConcurrentModificationException.
                    for(Iterator<Event> curEvents=events.iterator(); curEvents.hasNext();) {
                        Event e = curEvents.next();
                        if (!runnableMap.containsKey(e.getEventId().getTaskId())) {
                            curEvents.remove();
                        }
                    }
                }
                Set<NCObjectId> ids = runnableMap.keySet();
                // Every remaining event must have a runnable, since the record loop reads
                // runnableMap.get(taskId) and copies it; a task that got neither a parent nor a
                // placeholder loses its events here.
                for(Iterator<Event> curEvents=events.iterator(); curEvents.hasNext();) {
                    Event e = curEvents.next();
                    if (!ids.contains(e.getEventId().getTaskId())) {
                        curEvents.remove();
                    }
                }
                // Transform events into event records.
                AsynchDetailEventRecord[] eventRecords = new AsynchDetailEventRecord[events.size()];

                // fetch scheduled by accounts
                Map<Event,BaseClass> scheduledByMap = getScheduledByAccountsMap(events);
                for (int i=0; i<events.size(); i++) {
                    Event event = events.get(i);
                    // Positions are 1-based and follow list order after filtering, so the third
                    // surviving event gets position 3.
                    event.setPosition(i+1);
                    event.getRunDate();
                    Date scheduledStartDate = event.getScheduledStartDate();
                    NCObjectId taskId = event.getEventId().getTaskId();
                    BaseClass runnable = runnableMap.get(taskId);
                    // The position is set on runnableCopy and not on the runnableMap entry, which
                    // other events with the same task also read.
                    BaseClass runnableCopy = (BaseClass)ObjectCopyUtil.deepCopy(runnable);

                    eventRecords[i] = new AsynchDetailEventRecord();
                    eventRecords[i].setEventID(event.getEventId().toXMLString());
                    // The scheduled start is stored as a UTC calendar.
                    Calendar cal = TimeUtils.dateToUTCJavaCalendar(scheduledStartDate);
                    eventRecords[i].setScheduledStartTime(cal);
                    eventRecords[i].setRunnable(new BaseClass[]{runnableCopy});
                    eventRecords[i].setStatus(event.getStatus().statusName());
                    // Priority and tenant are set only when present, so otherwise those record
                    // fields stay unset.
                    if (event.getPriority() != null) {
                        eventRecords[i].setPriority(event.getPriority());
                    }
                    if (event.getTenantID() != null) {
                        eventRecords[i].setTenantID(event.getTenantID());
                    }

                    // Add position.
                    NonNegativeIntegerProp nonNegativeIntegerProp = new NonNegativeIntegerProp();
                    // The position passes through its decimal string into a BigInteger, for
                    // example 3 becomes "3" and then 3.
                    nonNegativeIntegerProp.setValue(new BigInteger(new Integer(event.getPosition()).toString()));
                    runnableCopy.setPosition(nonNegativeIntegerProp);
                    
                    // user
                    Account account = (Account)scheduledByMap.get(event);
                    // An event with no scheduledBy, or whose lookup did not return exactly one
                    // object, gets no user.
                    if (account != null)
                    {
                        eventRecords[i].setUser(new BaseClass[] {account});
                    }

                }
                
                // makePages picks the requested slice from all records, while listSize below
                // reports the full count: with 25 records, listSize is 25 whatever slice is
                // returned.
                AsynchDetailEventRecord[] requiredRunDates = makePages(eventRecords, skipCount, maxReturn);
                //Create response
                int skip = resolveSkip(skipCount,maxReturn, events.size());
                // The response range runs from the resolved skip to skip plus maxReturn.
                FutureEventsResponse schedulableQueryResponse = new FutureEventsResponse(skip , skip+maxReturn);
                schedulableQueryResponse.setSummaryResponse(summaryResponse);
                schedulableQueryResponse.setListSize((int)eventRecords.length);
                schedulableQueryResponse.setSuspendedCount(suspendedCount);
                schedulableQueryResponse.setEventRecords(requiredRunDates);
                eventsContext.setFutureEventsResponse(schedulableQueryResponse);
            } else {
                FutureEventsResponse response = createEmptyResponse(summaryResponse,skipCount,maxReturn,suspendedCount);
                eventsContext.setFutureEventsResponse(response);
            }
        } catch (Exception e) {
            // Localizable failures keep their own code and parameters; anything else becomes the
            // general EMS error carrying its localized message.
            if (e instanceof LocalizableException) {
                LocalizableException le = (LocalizableException)e;
                throw new ProcessHandlerException(le.getI18NCode(),le.getParams());
            }
            throw new ProcessHandlerException(EmsI18NCode.MSG_EMS_GENERAL_ERROR,
                    new String[] {e.getLocalizedMessage()});
        } finally {
            perf.stop();
        }
    }
    
    /**
     * Queries CM to resolve Event objects to respective Account.
     */
    protected Map<Event,BaseClass> getScheduledByAccountsMap(List<Event> events) throws ProcessHandlerException {
        // Additional level of indirection so QueryReply[i] can map back events.
        int[] backPointers = new int[events.size()];
        
        ArrayList<QueryRequest> requests = new ArrayList<QueryRequest>();
        QueryReply[] replies = null;
        Map<Event,BaseClass> accountsMap = new HashMap<Event,BaseClass>(); 

        // Query CM for the account that scheduled each event.
        for (int i=0; i < events.size(); i++) {
            Event event = events.get(i);
            String ownerStoreId = event.getScheduledBy();
            if (ownerStoreId != null) {
                // backPointers[k] holds the event index behind request k. Events without
                // scheduledBy send no request, so for events [a without owner, b, c], requests 0
                // and 1 point back to 1 and 2.
                backPointers[requests.size()] = i;
                QueryRequest request = new QueryRequest();
                // The search matches one store ID and asks only for defaultName and userName.
                request.setSearch("storeID(\""+ownerStoreId+"\")"); //$NON-NLS-1$ //$NON-NLS-2$
                request.setProperties(new PropEnum[] {PropEnum.defaultName,PropEnum.userName});
                request.setOptions(null);
                request.setSortBy(null);
                requests.add(request);
            }
        }
        ContentManagerServiceClientPort contentManager = null;
        try {
            // The client is obtained even when there are no requests, and the finally block closes
            // it on every path, failures included.
            contentManager = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(m_header));
            if (requests.size() > 0) {
                replies = contentManager.queryMultiple(requests.toArray(new QueryRequest[requests.size()]));
            }
        } catch (SDKClientException e) {
            String[] errorParams = new String[] {e.getLocalizedMessage()};
            throw new ProcessHandlerException(MonitorI18NCode.MSG_MS_GENERAL_ERROR,errorParams,e);
        } catch (EMFSecurityException e) {
            String[] errorParams = new String[] {e.getLocalizedMessage()};
            throw new ProcessHandlerException(MonitorI18NCode.MSG_MS_GENERAL_ERROR,errorParams);
        } finally {
            if (contentManager != null) {
                contentManager.close();
            }
        }
        if (replies != null) {
            int isz=replies.length;
            // Reply i is taken as the answer to request i and mapped back through backPointers[i].
            // Only a single result counts, so zero or several matches leave the event without an
            // account.
            for (int i=0; i<isz; i++) {
                int backPtr = backPointers[i];
                if (replies[i] != null) {
                    BaseClass[] result = replies[i].getQueryResult();
                    if (result != null && result.length==1) {
                        Event event = events.get(backPtr);
                        // The key is the Event instance itself, the same objects that invokeImpl
                        // later looks up.
                        accountsMap.put(event, result[0]);
                    }
                }
            }
        }

        return accountsMap;
    }

    protected Map<NCObjectId,BaseClass> getRunnableMap(List<Event> events) throws ProcessHandlerException {
        Map<NCObjectId,BaseClass> runnableMap = new HashMap<NCObjectId,BaseClass>();
        Set<NCObjectId> ids = new HashSet<NCObjectId>();
        // Task IDs go into a set, so a task shared by several events is looked up once.
        for(Iterator<Event> curEvents=events.iterator(); curEvents.hasNext();) {
            Event e = curEvents.next();
            ids.add(e.getEventId().getTaskId());
        }
        NCObjectId[] idsArray = (NCObjectId[]) ids.toArray(new NCObjectId[0]);

        // parents[i] is read as the parent of idsArray[i], and a null entry means none was found.
        BaseClass[] parents = getTaskParents(idsArray);
        Locale locale = null;
        for(int i = 0; i < parents.length; i++) {
            // A found parent is used as is. A missing one gets a Nil placeholder only with the
            // monitor activity tool capability and no permission check; otherwise the task stays
            // out of the map and invokeImpl drops its events.
            if (parents[i] != null) {
                runnableMap.put(idsArray[i], parents[i]);
            } else if (hasCanUseMonitorActivityToolCapability && !mustCheckPermissions) {
                // No parent found for the task; use a placeholder named Unknown.
                BaseClass runnable = new Nil();
                // The locale is read from the header once, and only when the first placeholder is
                // needed.
                if (locale == null) {
                    locale = new JobBiBusHeaders(m_header).getProductLocale();
                }
                // The placeholder's name is the localized unknown message in the product locale.
                String unknown = I18NUtil.getMessage(I18NCode.KEY_UNKNOWN, null, 
                        LocaleUtil.createProductLocale(locale.toString()));
                TokenProp nameProp = new TokenProp();
                nameProp.setValue(unknown);
                runnable.setDefaultName(nameProp);
                runnableMap.put(idsArray[i], runnable);

            }
        }

        return runnableMap;
    }

}

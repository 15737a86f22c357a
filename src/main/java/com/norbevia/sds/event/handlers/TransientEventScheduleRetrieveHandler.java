package com.norbevia.sds.event.handlers;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.FutureEventSecurityHandler;
import com.norbevia.sds.util.EventsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @desc This class is a subclass of
 * com.norbevia.sds.event.handlers.EventHandlerBase. This class provides the
 * ability to filter the transient future events by permissions.
 * 
 */
public class TransientEventScheduleRetrieveHandler extends EventHandlerBase {

    /**
     * @desc This method gets transient future events from the event context and
     * queries the cm to filter them by permissions. If any were filtered out then
     * a fault is added to the event context.
     */
    @Override
    public void invoke(ProcessContext context) throws ProcessHandlerException {

        // Transient future events are filtered down to those the user may execute. Events are
        // dropped from both lists rather than failing the request, and a fault is recorded when
        // any are dropped.
        EventsContext eventsContext = context.getEventsContext();

        FutureEventSecurityHandler fesh = new FutureEventSecurityHandler();
        boolean checkObjectPermissions = fesh.isObjectPermissionsRequired();

        // Users with the monitor capability skip the check unless object permissions are required.
        // The context lists are then left exactly as they were.
        if (context.hasCanUseMonitorActivyToolCapability() && !checkObjectPermissions) {
            // just return.. perform no additional processing
            return;
        }

        List<Event> allEvents = eventsContext.getEventList("FUTURE_EVENTS");

        // Index 0 holds the transient events and index 1 their search paths. The two lists are
        // kept in the same order, so any removal must happen at the same index in both.
        List transientFutureEvents = EventsUtil.getTransientFutureEvents(eventsContext);

        if (transientFutureEvents.size() <= 0) {
            return;
        }

        // Stays null when every future event is transient.
        List<Event> nonTransientFutureEvents = null;

        if (allEvents.size() > 0) {
            for (Event event : allEvents) {
                // Membership uses Event equality against the transient events list.
                if (!((List) transientFutureEvents.get(0)).contains(event)) {

                    if (nonTransientFutureEvents == null) {
                        nonTransientFutureEvents = new ArrayList<Event>();
                    }

                    nonTransientFutureEvents.add(event);
                }
            }

            ContentManagerServiceClientPort cm = null;

            try {
                BiBusHeader header = context.getBiBusHeader();

                cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));

                // Requests follow the order of the path list, so reply i belongs to transient
                // event i.
                QueryRequest[] request = buildRequest((List) transientFutureEvents.get(1));

                if (request != null && request.length > 0) {
                    QueryReply[] reply = cm.queryMultiple(request);

                    // The lists at index 0 and 1 are filtered in place. The fault is added but
                    // processing continues, so the filtered lists are still written back below.
                    if (filteredEventsByPermissions(transientFutureEvents, reply)) {
                        eventsContext.addUpdateEventFault(new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES));
                    }
                }
            } catch (EMFSecurityException e) {
                // Failures are recorded as faults instead of being thrown. The transient lists
                // keep whatever filtering was done so far and are still written back below.
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
                        .debug("EventScheduleRetrieveHandler.invoke(): Service Exception retrieving cached binding port.");

                ProcessHandlerException phe = new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR);

                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);

                eventsContext.addUpdateEventFault(phe);
            } catch (SDKClientException e) {
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
                        .debug("EventScheduleRetrieveHandler.invoke(): SDKClient Exception retrieving schedule information.");

                ProcessHandlerException phe = new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR, e);

                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);

                eventsContext.addUpdateEventFault(phe);
            } catch (Throwable e) {
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
                        .debug("EventScheduleRetrieveHandler.invoke(): Error retrieving schedule information.[" + e.getLocalizedMessage() + "]");

                ProcessHandlerException phe = new ProcessHandlerException(I18NCode.GEN_THROWABLE_ERROR, new String[] { e.getLocalizedMessage() });

                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);

                eventsContext.addUpdateEventFault(phe);
            } finally {
                if (cm != null) {
                    // The port is closed on every path, including after a failure.
                    cm.close();
                }
            }

        }

        // Both context lists are rebuilt, so non-transient events stay under FUTURE_EVENTS and the
        // permitted transient ones go under FUTURE_TRANSIENT_EVENTS.
        Map nonTransientFutureEventMap = buildListMap(nonTransientFutureEvents);
        Map transientFutureEventMap = buildListMap((List) transientFutureEvents.get(0));

        eventsContext.setEventList("FUTURE_EVENTS", getEvents(nonTransientFutureEventMap));
        eventsContext.setEventList("FUTURE_TRANSIENT_EVENTS", getEvents(transientFutureEventMap));
    }

    /**
     * @desc This method builds query and returns back
     * com.norbevia.developer.schemas.bibus._3.QueryRequest array.
     * 
     * @param List
     *            containing search paths in String format.
     * 
     * @return com.norbevia.developer.schemas.bibus._3.QueryRequest[]
     */
    private QueryRequest[] buildRequest(List<String> paths) {

        // One request per path, in the same order. An empty list gives an empty array, and the
        // caller then skips the query.
        QueryRequest[] request = new QueryRequest[paths.size()];

        // Only credential and permissions are fetched, since only permissions are read from the
        // reply.
        PropEnum[] props = new PropEnum[] { PropEnum.credential, PropEnum.permissions };

        Iterator<String> itr = paths.iterator();

        int i = 0;
        while (itr.hasNext()) {
            String nextPath = (String) itr.next();

            request[i] = new QueryRequest();
            request[i].setSearch(nextPath);
            request[i].setProperties(props);

            i++;
        }

        return request;
    }

    /**
     * @desc This method filters the transient future events by permissions.
     * 
     * @param List
     *            of transient events.
     * 
     * @param QueryReply[] array containing CM reply for the original request
     * 
     * @return indicate if any events were filtered. If nothing was filtered then it returns false.
     */
    private boolean filteredEventsByPermissions(List transientFutureEventPaths, QueryReply[] reply) {

        boolean bfiltered = false;
        boolean bexecute = false;
        // entries already removed shift the remaining ones towards the front
        int removed = 0;

        // Reply i answers the i-th path as the list stood before any removal.
        for (int i = 0; i < reply.length; i++) {
            BaseClass[] result = reply[i].getQueryResult();

            // An empty result or missing permissions keeps the event.
            if (result != null && result.length > 0) {
                NmtokenArrayProp permissions = result[0].getPermissions();

                if (permissions != null && permissions.getValue() != null) {
                    String[] values = permissions.getValue();

                    // Reset for each reply so a previous event's execute permission does not carry
                    // over.
                    bexecute = false;

                    for (int j = 0; j < values.length; j++) {
                        // Exact, case-sensitive match on the execute token.
                        if (values[j].equals("execute")) {
                            bexecute = true;
                            // set the local flag to true to indicate the user
                            // has the execute permission on the content
                            break;
                        }
                    }

                    if (values.length <= 0 || !bexecute) {
                        ((List) transientFutureEventPaths.get(0)).remove(i - removed);
                        ((List) transientFutureEventPaths.get(1)).remove(i - removed);
                        // Example: with replies 0 to 3 where 1 and 2 lack execute, reply 1 removes
                        // index 1. Reply 2 then removes index 2 - 1 = 1, the entry that shifted
                        // into that slot.
                        removed++;
                        // if permission length is 0 or execute permission is
                        // missing then remove the event from the list

                        bfiltered = true;
                    }
                }
            }
        }

        return bfiltered;

    }

}

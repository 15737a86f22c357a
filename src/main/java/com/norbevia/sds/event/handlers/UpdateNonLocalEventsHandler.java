/*
 * Cancels each event in the context's non-local list on the server instance that owns its task.
 * The task record is looked up from the event id, and its recorded instance is resolved through
 * the instance manager, or this instance is used when none is recorded. An event management client
 * is then pointed at that instance's URL to send cancelEvent. Unresolvable instances send the
 * event to the orphaned list, while lookup misses and client errors become update faults, so one
 * bad event does not stop the loop.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.ConversationContext;
import com.norbevia.developer.schemas.bibus._3.Dispatcher_Type;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.serverinst.SDSInstance;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.EventManagementServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.SoapActionHelper;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class UpdateNonLocalEventsHandler implements ProcessHandler {

    @Override
    public void invoke(ProcessContext context) throws ProcessHandlerException {
        EventsContext eventsContext = context.getEventsContext();

        List events = eventsContext.getEventList("NON_LOCAL_EVENTS");

        if (events.size() == 0) {
            return;
        }

        SDSInstanceManager sdsInstanceManager = SDSInstanceManager.getInstance();

        BiBusHeader header = context.getBiBusHeader();

        Iterator iter = events.iterator();

        while (iter.hasNext()) {
            Event event = (Event) iter.next();
            TaskRecord task = null;
            try {
                // A persistence failure is only printed and leaves task null, so the event then
                // takes the no-running-event branch below.
                task = TaskPersistLayer.getTaskFromEventId(event.getEventId().toXMLString());
            } catch (TaskPersistLayerException e) {
                e.printStackTrace();
            }

            SDSInstance otherInstance = null;

            if (task != null) {
                if (task.getSdsInstanceId() == null) {
                    // no instance recorded for the task, use this instance
                    otherInstance = sdsInstanceManager.getThisInstance();
                } else {
                    otherInstance = sdsInstanceManager.getSDSInstance(task.getSdsInstanceId());
                }

                // When the manager returns no instance for the recorded id, the event is added to
                // the orphaned list and skipped with neither a cancel call nor a fault.
                if (otherInstance == null) {
                    eventsContext.getEventList("ORPHANED_EVENTS").add(event);
                    continue;
                }

                EventManagementServiceClientPort crnPort = null;

                try {
                    // The dispatcher is fetched first because its id is written into the
                    // conversation context as the node id below.
                    Dispatcher_Type dispatcher = otherInstance.getDispatcherType(header);

                    crnPort = Client.instance().getEventmanagementServiceClient(new JobBiBusHeaders(header));

                    // The client's endpoint is replaced with the other instance's URL; a malformed
                    // URL string throws MalformedURLException and is reported as an update error.
                    crnPort.setEndpoint(new URL(otherInstance.getUrl()));

                    String soapactionCurrentVersion = SoapActionHelper.getCurrentVersion();
                    // The next SOAP action embeds the current version string from
                    // SoapActionHelper.
                    crnPort.setNextSoapAction(
                            "http://www.ibm.com/xmlns/prod/norbevia/monitorService/" + soapactionCurrentVersion + "/.server");

                    ConversationContext conversationContext = new ConversationContext();
                    conversationContext.setNodeID(dispatcher.getDispatcherID().getValue().get_value());

                    // The conversation context is set on the tracking part of the header fetched
                    // once before the loop, so the same header object serves every event.
                    header.getTracking().setConversationContext(conversationContext);

                    crnPort.cancelEvent(event.getEventId().toXMLString());
                } catch (EMFSecurityException e) {
                    // Security errors are reported without a nested cause, while SDK client errors
                    // below pass the exception on so it is logged and chained into the fault.
                    handleError("invoke(): Error forwarding an UpdateEventStatus request: " + e.getMessage(),
                            I18NCode.EVENT_UPDATE_ERROR, null, eventsContext);
                } catch (SDKClientException e) {
                    handleError("invoke(): Error forwarding an UpdateEventStatus request: " + e.getMessage(),
                            I18NCode.EVENT_UPDATE_ERROR, e, eventsContext);
                } catch (MalformedURLException e) {
                    handleError("invoke(): MalformedURLException", I18NCode.EVENT_UPDATE_ERROR, null, eventsContext);
                    e.printStackTrace();
                } finally {
                    // The port is closed after every event, whether the cancel succeeded or
                    // failed.
                    if (crnPort != null) {
                        crnPort.close();
                    }
                }
            } else {
                handleError("invoke(): No current running event found with ID [" + event.getEventId().toXMLString() + "].",
                        I18NCode.EVENT_RETRIEVE_ERROR, null, eventsContext);

                eventsContext.addUpdateEventFault(new ProcessHandlerException(I18NCode.EVENT_RETRIEVE_ERROR));
            }
        }
    }

    /**
     * Adds an update fault with the given code to the events context, chaining the nested
     * exception and logging it at WARN when one is given, and always writes the debug message.
     */
    private void handleError(String debugMessage, I18NCode errorCode, LocalizableException nested, EventsContext eventsContext) {
        SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.RUNTIME);

        if (nested != null) {
            logger.log(SDSLevel.WARN, nested);
            eventsContext.addUpdateEventFault(new ProcessHandlerException(errorCode, nested));
        } else {
            eventsContext.addUpdateEventFault(new ProcessHandlerException(errorCode));
        }

        logger.debug(this, debugMessage);
    }
}

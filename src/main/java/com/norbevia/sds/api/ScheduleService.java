/*
 * Acts as a singleton facade over schedule operations. Each public method builds a fresh
 * ProcessContext, loads its inputs into it, and runs a handler chain from a registry singleton in
 * list order. It then reads the results back from that same context. Add, update and delete go
 * through process, which nests the handlers in a transaction inside a batch handler and, except
 * for deletes, then runs a runtime update. Every ProcessHandlerException is rethrown as
 * APIException. Transient schedules become one-time job-service adapters whose command is the
 * current SOAP request body.
 */
package com.norbevia.sds.api;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.ems.util.JobServiceScheduleHandlers;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.adapter.ScheduleSynchInputAdapter;
import com.norbevia.sds.adapter.ScheduleSynchOutputAdapter;
import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.runtime.UpdateRuntimeHandler;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.schedule.AddScheduleHandlers;
import com.norbevia.sds.schedule.BatchScheduleHandler;
import com.norbevia.sds.schedule.DeleteScheduleHandlers;
import com.norbevia.sds.schedule.DescribeScheduleHandlers;
import com.norbevia.sds.schedule.SynchronizeSchedulesHandlers;
import com.norbevia.sds.schedule.TriggerScheduleHandlers;
import com.norbevia.sds.schedule.TriggerSubscriptionScheduleHandlers;
import com.norbevia.sds.schedule.UpdateScheduleHandlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jaltevio.logictier.NCObjectType;

import org.apache.axis.MessageContext;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class ScheduleService {

	private ScheduleService() {
	}

	/**
	 * Created eagerly; with the constructor private, getInstance is the only way to reach it.
	 */
	private static ScheduleService instance = new ScheduleService();

	public static ScheduleService getInstance()
	{
		return (instance);
	}

	/**
	 * Handlers share the one context and run in registry order. The first one that throws stops
	 * the chain, and the later handlers are skipped. The returned adapters are whatever the
	 * handlers stored in the context.
	 */
	public ScheduleSynchOutputAdapter[] synchronizeSchedules(
			ScheduleSynchInputAdapter[] inputAdapters) throws APIException {
		ProcessContext context = new ProcessContext();

		context.setScheduleSynchInputAdapters(inputAdapters);
		
		Iterator handlersIter =
			SynchronizeSchedulesHandlers.getInstance().getHandlers().iterator();

		try {
			while (handlersIter.hasNext()) {
				((ProcessHandler)handlersIter.next()).invoke(context);
			}
		} catch (ProcessHandlerException ex) {
			throw new APIException(ex);
		}

		return context.getScheduleSynchOutputAdapters();
	}

	public Schedule[] addSchedules(Schedule[] schedules) throws APIException
	{ 
		List action_handlers = 
			AddScheduleHandlers.getInstance().getHandlers();

		// False marks this as not a delete, so process runs the runtime update after the batched
		// transaction.
		return process(schedules, action_handlers, false); 
	}

	/**
	 * The guid becomes the adapter's task ID. The handlers fill in this same adapter object, so
	 * the result is read from the adapter rather than from the context.
	 */
	public Schedule describeSchedule(String guid) throws APIException {
		ScheduleAdapter adapter = new ScheduleAdapter();		

		adapter.setTaskID(guid);

		ProcessContext context = new ProcessContext();

		context.setScheduleAdapter(adapter);
        context.setTaskType(NCObjectType.NOTIFICATION_AGENT);

		Iterator handlersIter =
			DescribeScheduleHandlers.getInstance().getHandlers().iterator();

		try {
			while (handlersIter.hasNext()) {
				((ProcessHandler)handlersIter.next()).invoke(context);
			}
		} catch (ProcessHandlerException ex) {
			throw new APIException(ex);
		}

		return adapter.getSchedule();
	}

	public Schedule[] updateSchedules(Schedule[] schedules) throws APIException {
		List action_handlers = 
			UpdateScheduleHandlers.getInstance().getHandlers();	

		return process(schedules, action_handlers, false);
	}

	/**
	 * Deletion takes only IDs. Each one is wrapped in a bare Schedule whose only set property is
	 * TaskID, so it can go through the shared process path. A null array fails at the length
	 * check.
	 */
	public Schedule[] deleteSchedules(String[] scheduleIds) throws APIException {

	    // Convert ids to 'schedules'
	    List schedules = new ArrayList();
	    for (int i = 0; i < scheduleIds.length; i++) {
		    Schedule schedule = new Schedule();
		    TokenProp id_prop = new TokenProp();
		    id_prop.setValue(scheduleIds[i]);
		    schedule.setTaskID(id_prop);
		    schedules.add(schedule);
	    }

	    Schedule[] deletes = new Schedule[schedules.size()];
	    deletes = (Schedule[])schedules.toArray(deletes);

	    List action_handlers = 
		    DeleteScheduleHandlers.getInstance().getHandlers();

	    // True makes process skip the UpdateRuntimeHandler step.
	    return process(deletes, action_handlers, true);
	}

	public int trigger(BiBusHeader header,
			String triggerID,
			Option[] options)
	throws APIException
	{
		ProcessContext context = new ProcessContext();

		context.setBiBusHeader(header);
		
		// A trigger ID may carry a query string. For example, "nightly?f=a&f=b" gives the trigger
		// name "nightly" and the folders {a, b}.
		TriggerQueryString tqs = new TriggerQueryString(triggerID);
		context.setTriggerId(tqs.getTriggerName());
		context.setTriggerFolders(tqs.getFolders());
		context.setTriggerOptions(options);

		try {
			for (Iterator i=TriggerScheduleHandlers.getInstance().getHandlers().iterator(); i.hasNext();) {
				((ProcessHandler)i.next()).invoke(context);
			}
			// The result is the count of tasks the handlers recorded as triggered, not a status
			// code.
			return context.getTriggeredTasks().length;
		} catch (ProcessHandlerException ex) {
			throw new APIException(ex);
		}


	}

	/**
	 * Subscription triggering follows the same chain pattern as trigger, keyed by producer and
	 * document version instead of a trigger name.
	 */
	public int triggerSubscriptions(BiBusHeader header, String producerID, String documentVersionID)
	throws APIException
	{

		ProcessContext context = new ProcessContext();

		context.setBiBusHeader(header);

		context.setProducerID(producerID);
		context.setDocumentVersionID(documentVersionID);

		try {
			for (Iterator i=TriggerSubscriptionScheduleHandlers.getInstance().getHandlers().iterator(); i.hasNext();) {
				((ProcessHandler)i.next()).invoke(context);
			}
			return context.getTriggeredTasks().length;
		} catch (ProcessHandlerException ex) {
			throw new APIException(ex);
		}

	}


    /**
     * Function that adds a transient schedule
     *
     * @param  runTime                    is the date that the schedule will be run at
     * @param  credential                 is the credential for the transient object
     * @param  account                    is a BaseClass obejct that represents the account of the transient object
     * @param  objectToRun                is the object to be run
     * @return                            event id identifying the transient schedule
     * @exception  APIException           if the adapter cannot be formed & then added to the system
     */
    public IEventId addTransientSchedule(Date runTime, Credential credential, Account account, BaseClass objectToRun)
	throws APIException
	{

		IEventId eventId = null;
		ScheduleAdapter adapter = getTransientAdapter(runTime, credential, account, objectToRun);
		ProcessContext context = new ProcessContext();
		// Transient runs use the job-service task type and handler set, not the notification type
		// used by the other operations.
		context.setTaskType(NCObjectType.JOB_SERVICE_AGENT);
		context.setScheduleAdapter(adapter);

		try {
			Iterator handlersIter = JobServiceScheduleHandlers.getInstance().getHandlers().iterator();

			while (handlersIter.hasNext()) {
				((ProcessHandler)handlersIter.next()).invoke(context);
			}

			// The handlers must have left a task and its schedule in the context. The task's ID
			// and its first execution time together form the returned event ID.
			NCObjectId taskId = context.getTask().getNCObjectId();

			//get first execution time of schedule
			Date requestRunDate = context.getTaskSchedule().getNextExecution();

			eventId = new EventId(taskId, requestRunDate);

		} catch (ProcessHandlerException e) {
			throw new APIException(e);
		}

        return eventId;

    }

	private Schedule[] process(Schedule[] schedules, List action_handlers, boolean isDelete) 
	throws APIException
	{
		ProcessContext context = new ProcessContext();

		context.setSchedules(schedules);
		// Every batch add, update or delete is processed with the notification task type.
		context.setTaskType(NCObjectType.NOTIFICATION_AGENT);

		IChainHandler transaction = 
			getBatchedScheduleTransactionHandler(action_handlers, isDelete);

		Schedule[] return_schedules = new Schedule[0];

		try {
			transaction.invoke(context);
			if (!isDelete) {
				// This runs after, and outside, the batched transaction chain.
				new UpdateRuntimeHandler(0).invoke(context);
			}

			return_schedules = context.getSchedules();
		} catch (ProcessHandlerException e) {
			throw new APIException(e);
		}

		return return_schedules;
	}

	/**
	 * Builds the chain BatchScheduleHandler(true), which holds a single TransactionHandler whose
	 * children are the action handlers in their given order.
	 */
	private IChainHandler getBatchedScheduleTransactionHandler(List handlers, 
		boolean isDelete)
	{
		IChainHandler transaction = new TransactionHandler();
		transaction.set(handlers);

		IChainHandler batch_handler = new BatchScheduleHandler(true);
		batch_handler.add(transaction);

		return batch_handler;
	}

    /**
     * Method that creates a transient adapter
     *
     * @param  runTime                    is a Date object that signifies when to run the object
     * @param  credential                 is the credential to run the object
     * @param  account                    is the account that owns the transient schedule
     * @param  objectToRun                is the transient object being run.
     * @return                            Adapter object for the transient object.
     */
    private ScheduleAdapter getTransientAdapter(Date runTime, Credential credential, Account account, BaseClass objectToRun) {

		// The start date and end date are both runTime, the type is "once" and the period count is
		// 1, so the schedule fires a single time and is deleted after that run.
		ScheduleAdapter adapter = new ScheduleAdapter();

		adapter.setActive(true);
		adapter.setEveryNPeriods(1);
		adapter.setStartDate(runTime);
		adapter.setTimeZoneID("UTC");
		adapter.setDailyPeriod("daily");
		adapter.setEndDate(runTime);
		adapter.setTimeZoneID("UTC");
		adapter.setType("once");

		adapter.setEndType(true);
		adapter.setDeleteAfterLastRun(true);
		
		adapter.setDeliveryChannelType(ChannelType.JOBSERVICE_DELIVERY_CHANNEL);

		// The credential must carry a search path; if it does not, this line throws a
		// NullPointerException.
		adapter.setCredentialSearchPath(credential.getSearchPath().getValue());

		// The credential is also stored as a one-element array property, besides its search path.
		BaseClass[] bc = new BaseClass[]{credential};
		BaseClassArrayProp bcap = new BaseClassArrayProp();
		bcap.setValue(bc);
		adapter.setCredential(bcap);

		// The command is the XML of the current SOAP request body, or null if the request has no
		// root or no Body element.
		String text = getBodyText();
		adapter.setCommand(text);

		// set the parent owner storeid from the owner of the object being run
		if ((objectToRun.getOwner().getValue() != null)) {
				//get parent id
			BaseClass[] ownerArray = objectToRun.getOwner().getValue();
			// Only the first owner is used, and it is cast to Account; any other owner type fails
			// the cast.
			if (ownerArray != null && ownerArray.length > 0) {
				Account ownerAccount = (Account) ownerArray [0];
				adapter.setParentOwnerStoreID(ownerAccount.getStoreID().getValue().get_value());
			}
		}

		if (objectToRun.getObjectClass() != null) {
			adapter.setParentObjectClass(objectToRun.getObjectClass().getValue());
		}

		// The owner store ID comes from the account argument, separately from the parent owner
		// taken from the object being run.
		adapter.setOwnerStoreID(account.getStoreID().getValue().get_value());


		return adapter;
	}

	/**
	* Method that gets the body element of the soap request as XML
	*
	* @return      the XML of the soap body, or null if there is none
	*/
	private String getBodyText() {

		// Must be called while handling an Axis request whose dom4j request document was stored
		// under this property; otherwise a null context or document throws.
		Document requestDocument = (Document)MessageContext.getCurrentContext().getProperty("dom4j.request.document");
		Element node = requestDocument.getRootElement();

		if (node == null)
			return null;

		Element body = node.element("Body");

		if (body == null)
			return null;

		// The copy is used only to see which envelope prefixes the body cannot already resolve.
		// The additions go onto the original body, so the live request document is changed.
		Element body2 = body.createCopy();

		if (body2 == null) {
			return null;
		}

		List envDecNames = node.declaredNamespaces();
		List body2DecNames = body2.declaredNamespaces();
		// For example, if the envelope declares "soap" and the body copy cannot resolve "soap",
		// that declaration is added to the body. Its standalone XML then keeps the binding.
		for (int i=0; i < envDecNames.size(); i++) {
			Namespace ns = (Namespace)envDecNames.get(i);
			Namespace newNS2 = body2.getNamespaceForPrefix(ns.getPrefix());
			if (newNS2 == null) {
				 if  (!(body2DecNames.contains(ns))) {
					  body.addNamespace(ns.getPrefix(), ns.getURI());
				  }
			}
		}

		// Serializes the original body, which now carries the added namespace declarations.
		return body.asXML();

	}


}

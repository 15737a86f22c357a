package com.norbevia.ems.api;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.EventManagementServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.EventManagementService_PortType;
import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryEventsOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationInput;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput;
import com.norbevia.developer.schemas.bibus._3.ScheduledEvent;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.ems.event.FutureEventsContext;
import com.norbevia.ems.event.FutureEventsResponse;
import com.norbevia.ems.event.FutureEventsUtil;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.api.ChainedServiceException;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.sds.adapter.ScheduleSynchInputAdapter;
import com.norbevia.sds.adapter.ScheduleSynchOutputAdapter;
import com.norbevia.sds.api.ScheduleService;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.event.QueryEventAdapter;
import com.norbevia.sds.event.SDSEventService;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.CurrentEventSecurityHandler;
import com.norbevia.spec.eventRecordState.EventRecordStateUtil;
import com.norbevia.spec.eventRecordState.castor.EventRecordState;
import com.norbevia.spec.queryEvent.QueryEventSpecUtil;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.axis.AxisFault;

/**
 * This class represents the JSM EventManagementService interface. Each web method authenticates the request and
 * delegates the work to the SDS event and schedule services.
 * 
 * This class should handle Axis faulting.
 * 
 */
public class EventManagementServiceImpl extends ServiceImplBase implements EventManagementService_PortType
{
	/**
	 * This constant represents the "cancel" request for asynchronous requests.
	 */
	public final static String CANCEL = "cancel";

	/**
	 * This constant represents the "release" request for asynchronous requests.
	 */
	public final static String RELEASE = "release";

	/**
	 * This constant represents the "run" request for asynchronous requests.
	 */
	public final static String RUN = "run";

	/**
	 * This constat represents the "runSpecification" request for asynchronous requests.
	 */
	public final static String RUN_SPECIFICATION = "runSpecification";

	/**
	 * This constant represents the "wait" request for asynchronous requests.
	 */
	public final static String WAIT = "wait";

	/**
	 * These names are used as secondary request names in processEventRecords. They match the
	 * paging web method names.
	 */
	public final static String FIRST_PAGE = "firstPage";

	public final static String NEXT_PAGE = "nextPage";

	public final static String PREVIOUS_PAGE = "previousPage";

	public final static String LAST_PAGE = "lastPage";

	public final static String CURRENT_PAGE = "currentPage";

	/**
	 * Returns the header held by JobBiBusHeaders after authentication. Callers use that header,
	 * not the raw extracted one, for downstream calls.
	 */
	private BiBusHeader authenticate() throws AxisFault
	{
		BiBusHeader biBusHeader = extractBiBusHeader();
		JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
		authenticate(headers);
		return headers.getBiBusHeader();
	}
	
	/**
	 * cancel(AsynchRequest conversation)
	 */
	public void cancel(com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation) throws java.rmi.RemoteException
	{
		// Only authenticates. No event state is changed and no thread properties are set, so
		// nothing needs clearing.
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");
		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);
		}
		finally
		{
			perf.stop();
		}
	}

	/**
	 * currentPage()
	 * 
	 * This web method is called to get the records currently on the page specified in the associated
	 * AsynchRequest.stateData.
	 * 
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply currentPage(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		AsynchReply reply = null;

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			// If theres no specification throw exception:
			if (conversation.getSpecification() == null || conversation.getSpecification().length < 1)
				throw new RemoteException("nextPage: required specification is missing");

			// If no stateData exists throw exception
			if (conversation.getStateData() == null)
				throw new RemoteException("nextPage: required stateData is missing");

			// get paging options from associated Request options:

			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(conversation.getOptions());

			// get startRowOfObjects from the value of AsynchRequest.StateData
			EventRecordState eventRecordState = EventRecordStateUtil.getEventRecordState(conversation.getStateData());
			// Start is the 1-based first row of the window the client holds, so subtracting one
			// gives the rows to skip. Start 21 gives a skip of 20, and the same window is read
			// again.
			int skipCount = eventRecordState.getStart() - 1;

			AsynchSpecification asynchSpec = conversation.getSpecification()[0];
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, conversation.getParameters(), conversation.getOptions(), maxObjects,
					skipCount, context);
		}
		catch (Exception e)
		{

			// This also catches the RemoteExceptions thrown by the checks above. A plain
			// RemoteException is not an AxisFault, so emsThrowAxisFault wraps it as a general EMS
			// error with its message as the only parameter.
			emsThrowAxisFault(e);
		}
		finally
		{
			// Cleared in finally so tracking properties set for this request do not remain on the
			// thread after it returns.
			ThreadProperties.clear();

			perf.stop();

		}

		return reply;
	}

	/**
	 * delayEventsFor(String[] eventIDs, String duration)
	 */
	public void delayEventsFor(String[] eventIDs, String duration) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{

			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			biBusHeader = headers.getBiBusHeader();
			Event[] events = new Event[eventIDs.length];

			try
			{
				// Every ID is checked and converted before any update is sent. One bad ID fails
				// the whole batch, and updateStatus is never called.
				for (int i = 0; i < eventIDs.length; i++)
				{
					try
					{
						// event IDs must be 45 characters long
						if (eventIDs[i] == null || eventIDs[i].length() != 45)
							throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);

						events[i] = new Event(EventStatus.SCHEDULED, EventId.valueOf(eventIDs[i]));
						// The duration is passed to the event service as given. It is not checked
						// here.
						events[i].duration = duration;
					}
					catch (SDSServiceException ex)
					{
						// Wrapped so the outer APIException catch turns it into a fault.
						throw new APIException(ex);
					}
				}

				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

				SDSEventService eventService = SDSEventService.getInstance();
				eventService.updateStatus(events, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}

		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}

	}

	/**
	 * delayEventsUntil(String[] eventIDs, Calendar requestedStartTime)
	 */
	public void delayEventsUntil(String[] eventIDs, Calendar requestedStartTime) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);

			authenticate(headers);

			biBusHeader = headers.getBiBusHeader();
			Event[] events = new Event[eventIDs.length];

			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					// Event IDs must be exactly 45 characters before EventId.valueOf parses them.
					// A null ID is rejected with the same code.
					if (eventIDs[i] == null || eventIDs[i].length() != 45)
						throw new APIException(new SDSServiceException(I18NCode.EVENT_ID_INVALID));

					events[i] = new Event(EventStatus.SCHEDULED, EventId.valueOf(eventIDs[i]));

					// The requested time must be strictly after the event's scheduled start. An
					// equal or earlier time rejects the whole batch with EVENT_DELAY_ERROR.
					if (requestedStartTime.getTime().after(events[i].getScheduledStartDate()))
					{
						events[i].setRequestedStartDate(requestedStartTime.getTime());
					}
					else
					{
						throw new APIException(new SDSServiceException(I18NCode.EVENT_DELAY_ERROR));
					}
				}

				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

				SDSEventService eventService = SDSEventService.getInstance();
				eventService.updateStatus(events, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}

		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();

		}

	}

	/**
	 * firstPage()
	 * 
	 * This web method is called to get the first page of records associated with the current requet (based on all of the
	 * other information in the AsynchRequest).
	 * 
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply firstPage(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		AsynchReply reply = null;

		try
		{

			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			// If theres no specification throw exception:
			if (conversation.getSpecification() == null || conversation.getSpecification().length < 1)
				throw new RemoteException("firstPage: required specification is missing");

			// If no stateData exists throw exception
			if (conversation.getStateData() == null)
				throw new RemoteException("firstPage: required stateData is missing");

			// get paging options from associated Request options:

			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(conversation.getOptions());

			// request first page
			int skipCount = 0;

			AsynchSpecification asynchSpec = conversation.getSpecification()[0];
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, conversation.getParameters(), conversation.getOptions(), maxObjects,
					skipCount, context);
		}
		catch (Exception e)
		{

			emsThrowAxisFault(e);
		}
		finally
		{

			ThreadProperties.clear();

			perf.stop();

		}

		return reply;
	}

	/**
	 * lastPage()
	 * 
	 * This web method is called to get the last page of EventRecord objects associated with the curent AsynchRequest.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply lastPage(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		AsynchReply reply = null;

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			// If theres no specification throw exception:
			if (conversation.getSpecification() == null || conversation.getSpecification().length < 1)
				throw new RemoteException("lastPage: required specification is missing");

			// get paging options from associated Request options:

			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(conversation.getOptions());

			// the last page is requested with a skip count of -1
			int skipCount = -1;

			// Unlike the other paging methods, no stateData is read here, because the skip count
			// does not depend on the window the client already holds.
			AsynchSpecification asynchSpec = conversation.getSpecification()[0];
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, conversation.getParameters(), conversation.getOptions(), maxObjects,
					skipCount, context);
		}
		catch (Exception e)
		{

			emsThrowAxisFault(e);
		}
		finally
		{
			ThreadProperties.clear();

			perf.stop();

		}

		return reply;
	}

	/**
	 * nextPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options)
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply nextPage(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		AsynchReply reply = null;

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			// If theres no specification throw exception:
			if (conversation.getSpecification() == null || conversation.getSpecification().length < 1)
				throw new RemoteException("nextPage: required specification is missing");

			// If no stateData exists throw exception
			if (conversation.getStateData() == null)
				throw new RemoteException("nextPage: required stateData is missing");

			// get paging options from associated Request options:

			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(conversation.getOptions());

			// get startRowOfObjects from the value of AsynchRequest.StateData
			EventRecordState eventRecordState = EventRecordStateUtil.getEventRecordState(conversation.getStateData());
			// End is the last row of the window the client holds, so skipping that many rows
			// starts the next page right after it. End 40 gives a skip of 40, and reading starts
			// at row 41.
			int skipCount = eventRecordState.getEnd();

			AsynchSpecification asynchSpec = conversation.getSpecification()[0];
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, conversation.getParameters(), conversation.getOptions(), maxObjects,
					skipCount, context);
		}
		catch (Exception e)
		{

			emsThrowAxisFault(e);
		}
		finally
		{

			ThreadProperties.clear();

			perf.stop();
		}

		return reply;
	}

	/**
	 * PreviousPage
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply previousPage(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		AsynchReply reply = null;

		try
		{

			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			// If theres no specification throw exception:
			if (conversation.getSpecification() == null || conversation.getSpecification().length < 1)
				throw new RemoteException("previousPage: required specification is missing");

			// If no stateData exists throw exception
			if (conversation.getStateData() == null)
				throw new RemoteException("previousPage: required stateData is missing");

			// get paging options from associated Request options:

			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(conversation.getOptions());

			// get startRowOfObjects from the value of AsynchRequest.StateData
			EventRecordState eventRecordState = EventRecordStateUtil.getEventRecordState(conversation.getStateData());
			// The previous page starts maxObjects rows before the current start, converted from a
			// 1-based row to a skip count. With start 41 and maxObjects 20 the skip is 20, so rows
			// 21 to 40 are returned.
			int skipCount = eventRecordState.getStart() - maxObjects - 1;

			// Clamp so a window that is not a full page past the top goes back to row 1. With
			// start 11 and maxObjects 20 the raw value is -10. With start 20 and maxObjects 20 it
			// is -1, which is the same skip count lastPage uses for the last page.
			if (skipCount < 0)
				skipCount = 0;

			AsynchSpecification asynchSpec = conversation.getSpecification()[0];
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, conversation.getParameters(), conversation.getOptions(), maxObjects,
					skipCount, context);
		}
		catch (Exception e)
		{

			emsThrowAxisFault(e);
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}

		return reply;
	}

	/**
	 * release(AsynchRequest conversaiton)
	 */
	public void release(com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation) throws java.rmi.RemoteException
	{

		// Like cancel, this only authenticates the request and changes no state.
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);
		}
		finally
		{
			perf.stop();
		}

	}

	/**
	 * run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply run(
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject objectPath,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		// UnsupportedOperationException is unchecked and does not pass through emsThrowAxisFault.
		throw new java.lang.UnsupportedOperationException(
				"EventManagementServiceImpl.run is unsupported");
	}

	/**
	 * runSpecification(Specification asynchSpec, ParameterValue[] parameters, Option[] options)
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply runSpecification(
			com.norbevia.developer.schemas.bibus._3.AsynchSpecification asynchSpec,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");

		// This type check sits outside the try block. Its RemoteException reaches the caller as
		// thrown and does not go through emsThrowAxisFault.
		if (!(asynchSpec instanceof EventManagementServiceSpecification))
		{
			throw new RemoteException(
					"EventManagementService.runSpecification() expects an EventManagementServiceSpecification! Received a "
							+ asynchSpec.getClass().getName());
		}

		AsynchReply reply = null;

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();

			// Thread property population code
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);

			authenticate(headers);

			// get options (this is only necessary for the paging options)
			int maxObjects = FutureEventsUtil.getPagingOptionMaxObjects(options);

			int skipCount = 0;
			QueryEventSpecification spec = QueryEventSpecUtil.getQueryEventSpecification(asynchSpec);

			if (spec.getDisplay() != null)
			{
				int startValue = spec.getDisplay().getStart();
				int endValue = spec.getDisplay().getEnd();

				// These checks run in this order, so a range that is both reversed and below 1
				// reports the reversed case. Both are thrown inside the try and reach the caller
				// as a general EMS error fault.
				if (startValue > endValue)
					throw new IllegalStateException("EventManagementService.runSpecification: display.start is greater than display.end");

				if (startValue < 1)
					throw new IllegalStateException("EventManagementService.runSpecification: display.start is less than 1");

				// The display range is 1-based and inclusive, and it overrides the paging option
				// read above. Start 11 and end 30 give a skip of 10 and 20 objects, which covers
				// rows 11 to 30. Start equal to end gives exactly one object.
				skipCount = startValue - 1;

				maxObjects = endValue - skipCount;
			}

			FutureEventsContext context = new FutureEventsContext();
			context.setQuerySpecification(spec);
			context.setMaxObjects(maxObjects);
			context.setSkipCount(skipCount);

			reply = this.processEventRecords(asynchSpec, parameters, options, maxObjects, skipCount, context);

			debugWait("primary.wait.ems");
		}
		catch (Exception e)
		{

			emsThrowAxisFault(e);
		}
		finally
		{
			ThreadProperties.clear();

			perf.stop();

		}

		return reply;
	}

	/**
	 * <b> Obsolete method</b>
	 * 
	 * The implementation for this method does nothing and always returns null.
	 * 
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply wait(
			com.norbevia.developer.schemas.bibus._3.AsynchRequest conversation,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{

		// no-op

		return null;
	}

	/**
	 * Retrieves the event records for the given paging context from the SDS event service and builds the AsynchReply,
	 * including the paging state data and the available secondary requests.
	 * 
	 */
	private AsynchReply processEventRecords(AsynchSpecification asynchSpec, ParameterValue[] parameters, Option[] options,
			int maxObjects, int skipCount, FutureEventsContext context) throws RemoteException
	{

		// The header is authenticated again here, and the authenticated header, not the extracted
		// one, is passed to the event service.
		BiBusHeader biBusHeader = extractBiBusHeader();

		JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
		authenticate(headers);

		biBusHeader = headers.getBiBusHeader();

		// Goal here is to return back the primary and AsynchReply. The call to SDSEventService will return an array of
		// AsynchDetail objects bounded by the values for maxObjects and startRowOfObjects. The AsynchDetail would consist of
		// all the EventRecords from the call to .getEventRecords() and the ParameterValues object.

		AsynchRequest primaryRequest = new AsynchRequest();
		// The paging methods read specification[0], options and stateData from the conversation
		// they receive. These are the fields a follow-up paging call needs from this primary
		// request.
		primaryRequest.setSpecification(new AsynchSpecification[] { asynchSpec });
		primaryRequest.setParameters(parameters);
		primaryRequest.setOptions(options);

		AsynchReply reply = new AsynchReply();
		reply.setPrimaryRequest(primaryRequest);

		try
		{
			SDSEventService eventService = SDSEventService.getInstance();

			FutureEventsResponse eventsResponse = eventService.getEventRecords(context, biBusHeader);

			// get EventRecords
			AsynchDetailEventRecord[] eventRecords = eventsResponse.getEventRecords();

			// get paramvalue
			AsynchDetailParameterValues paramValue = eventsResponse.getTotalCounts();

			// One slot per event record plus one trailing slot for the total counts. 20 records
			// give 21 details, with the counts at index 20. An empty result still gives a
			// one-element array that holds only the counts.
			AsynchDetail[] details = new AsynchDetail[eventRecords.length + 1];

			// we need to retrieve the length of the EventRecord array, and then add 1 (ValueParameterValue.length) and then use
			// this value to iterate, copy the contents of the EventRecord array and lastly, add the ValueParameterValue object
			// to the return AsynchDetail object

			for (int i = 0; i < eventRecords.length; i++)
			{
				details[i] = eventRecords[i];
			}

			details[details.length - 1] = paramValue;

			reply.setDetails(details);

			// set the window bounds as stateData in the primary request

			int startRowOfRecords = eventsResponse.getWindowStart();
			// The window bounds go back to the client as stateData. currentPage and previousPage
			// later read the start from it, and nextPage reads the end.
			int nextStartRowOfRecords = eventsResponse.getWindowEnd();

			String eventRecordStateXMLString = FutureEventsUtil.getEventRecordStateAsXML(startRowOfRecords,
					nextStartRowOfRecords);

			XmlEncodedXML secondaryRequestStateData = new XmlEncodedXML();
			secondaryRequestStateData.set_value(eventRecordStateXMLString);

			reply.getPrimaryRequest().setStateData(secondaryRequestStateData);

			// set-up the appropriate refs to the SecondaryRequest array

			AsynchSecondaryRequest[] retSecondaryRequests = null;
			List secondaryRequests = new LinkedList();

			// Release is offered on every reply, so the secondary request list is never empty.
			secondaryRequests.add(RELEASE);

			// Paging requests are offered only when the list does not fit in one window. For a
			// list of 45 with window 21 to 40 and window size 20, all four are added. For window 1
			// to 20, only nextPage and lastPage are added. For a list of 15, none is added.
			if (eventsResponse.getListSize() > eventsResponse.getWindowSize())
			{
				if (eventsResponse.getWindowStart() > 1)
				{
					secondaryRequests.add(FIRST_PAGE);

					secondaryRequests.add(PREVIOUS_PAGE);
				}

				if (eventsResponse.getWindowEnd() < eventsResponse.getListSize())
				{
					secondaryRequests.add(NEXT_PAGE);

					secondaryRequests.add(LAST_PAGE);
				}
			}

			retSecondaryRequests = this.getSecondaryRequests((String[]) secondaryRequests.toArray(new String[secondaryRequests
					.size()]));

			reply.setSecondaryRequests(retSecondaryRequests);

			reply.setStatus(AsynchReplyStatusEnum.complete);
		}
		catch (Exception e)
		{

			// Any failure while reading records or building the reply is converted to a fault
			// here.
			emsThrowAxisFault(e);

		}

		return reply;
	}

	/**
	 * Builds one secondary request for each of the given names.
	 */
	private AsynchSecondaryRequest[] getSecondaryRequests(String[] names)
	{

		// One secondary request per name, kept in the given order.
		AsynchSecondaryRequest[] temp = new AsynchSecondaryRequest[names.length];

		for (int i = 0; i < names.length; i++)
		{
			temp[i] = new AsynchSecondaryRequest();

			// add names
			temp[i].setName(names[i]);
		}

		return temp;
	}

	/**
	 * Triggers the subscriptions of the given periodical producer for the given document version.
	 */
	public int triggerSubscriptions(
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject periodicalProducer,
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject documentVersion) throws java.rmi.RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");

		int count = 0;

		try
		{
			// The arguments are checked before authentication, so a call with a null argument
			// fails with SCHDR_INVALID_TRIGGER without reaching the schedule service.
			if (periodicalProducer == null || documentVersion == null)
			{
				APIException e = new APIException(new SDSServiceException(I18NCode.SCHDR_INVALID_TRIGGER));
				this.emsThrowAxisFault(e);
			}

			else
			{
				// Extract and authenticate BibusHeaders
				BiBusHeader biBusHeader = extractBiBusHeader();
				JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
				authenticate(headers);

				biBusHeader = headers.getBiBusHeader();

				ScheduleService sdsService = ScheduleService.getInstance();

				try
				{
					count = sdsService.triggerSubscriptions(biBusHeader, periodicalProducer.get_value(), documentVersion
							.get_value());
				}
				catch (APIException ex)
				{
					this.emsThrowAxisFault(ex);
				}

			}

		}
		finally
		{
			perf.stop();

		}

		return count;
	}

	/**
	 * updateEvents(EventRecord[] events)
	 */
	public void updateEvents(EventRecord[] events) throws RemoteException
	{
		List<Exception> exceptions = new ArrayList<Exception>();
		BiBusHeader biBusHeader = extractBiBusHeader();
		// Taken once, so every record in the batch is split against the same instant.
		Date now = new Date();
		try
		{
			// checkCanUseSchedulingPriority throws ProcessHandlerException when the capability is
			// missing. That exception is turned into a fault by the catch at the end of this
			// method.
			if (!this.checkCanUseSchedulingPriority())
				return;
			List<EventRecord> currenteventRecords = new ArrayList<EventRecord>();
			List<Event> futureeventRecords = new ArrayList<Event>();
			{
				Event event = null;
				SDSEventService eventService;
				for (int i = 0; i < events.length; i++)
				{
					event = new Event(EventStatus.valueOf(events[i].getStatus()), EventId.valueOf(events[i].getEventID()));
					// Events whose run date is after now go to the event service. Records with no
					// run date, or a run date at or before now, are handled through their task
					// records.
					if (event.getEventId().getRunDate() != null && event.getEventId().getRunDate().after(now))
					{
						// Only the priority is carried into the future event. Current events keep
						// the whole incoming EventRecord.
						event.setPriority(new Integer(events[i].getPriority()));
						futureeventRecords.add(event);
					}
					else
					{
						currenteventRecords.add(events[i]);
					}
				} // for
				if (futureeventRecords.size() > 0)
				{
					Event[] futureevents = (Event[]) futureeventRecords.toArray(new Event[futureeventRecords.size()]);
					eventService = SDSEventService.getInstance();
					try
					{
						eventService.updateEvents(futureevents, biBusHeader);
					}
					catch (APIException eapiex)
					{
						// Collected rather than thrown, so the current events below are still
						// processed.
						exceptions.add(eapiex);
					}
				} // if
			}
			{
				// These will be map to task records; if the item is pending, ready or paused then we can update the priority
				// otherwise we will not
				CurrentEventSecurityHandler securityHandler = new CurrentEventSecurityHandler();
				boolean validateObjectPermissions = securityHandler.isObjectPermissionsRequired();
				for (int count = 0; count < currenteventRecords.size(); count++)
				{
					EventRecord eventRecord = (EventRecord) currenteventRecords.get(count);
					TaskStateRecord taskStateRecord = TaskPersistLayer.getTaskStateFromEventId(eventRecord.getEventID());
					// An event with no task state record is skipped, and no error is collected for
					// it.
					if (taskStateRecord != null)
					{
						TaskStatus initStatus = taskStateRecord.status;
						short executing = taskStateRecord.executing;
						// The effective status combines the stored status with the executing flag.
						// Only pending, ready or paused tasks may have their priority changed.
						TaskStatus actual = TaskStateRecord.getActualStatus(initStatus, executing);
						if (actual.equals(TaskStatus.PENDING) || actual.equals(TaskStatus.READY)
								|| actual.equals(TaskStatus.PAUSED))
						{
							if (validateObjectPermissions)
							{
								TaskRecord taskRecord = TaskPersistLayer.getTaskFromEventId(eventRecord.getEventID());
								if (taskRecord != null)
								{
									StringBuilder storeIDSearchPath = new StringBuilder();
									// Builds the search path storeID('<task store id>') for the
									// object permission check.
									storeIDSearchPath.append("storeID('");
									storeIDSearchPath.append(taskRecord.getTaskStoreId());
									storeIDSearchPath.append("')");
									try
									{
										securityHandler.validateObjectPermissions(biBusHeader, storeIDSearchPath.toString());
									}
									catch (ProcessHandlerException phe)
									{
										exceptions.add(phe);
										// Skips only this record's update. The permission failure
										// is reported with the others at the end.
										continue;
									}
								}
							}
							MonitorService ms = MonitorService.instance();
							ms.updateEvents(eventRecord);
						}
						else
						{
							exceptions.add(new EventServiceException(EmsI18NCode.CANNOT_CHANGE_PRIORITY));
						}
					} // if
				}
				// Failures from both the future-event batch and the current-event loop are thrown
				// together as one chained exception, after every record has been tried.
				if (exceptions.size() > 0)
				{
					ChainedServiceException cse = new ChainedServiceException(exceptions);
					this.emsThrowAxisFault(cse);
				}
			}
		}
		catch (ProcessHandlerException eph)
		{
			this.emsThrowAxisFault(eph);
		}
		catch (TaskPersistLayerException ept)
		{
			this.emsThrowAxisFault(ept);
		}

	}

	/**
	 * This call will add a schedule.
	 */
	public String[] addSchedules(
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject owner,
			Schedule[] schedules,
			com.norbevia.developer.schemas.bibus._3.AddOptions options) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		Schedule[] newSchedules = null;
		String[] scheduleIDs = null;

		// The schedule management methods check for a trusted request instead of authenticating a
		// user header.
		this.isTrustedRequest();

		try
		{
			// A null or empty schedule array is rejected with a RemoteException.
			if (schedules != null && schedules.length > 0)
			{
				// A missing options object, a missing update action, and replace all take the
				// create path.
				if (options == null)
				{
					newSchedules = this.doCreateSchedules(schedules);
				}
				else
				{
					UpdateActionEnum action = options.getUpdateAction();
					if (action == null)
					{
						newSchedules = this.doCreateSchedules(schedules);
					}
					else if (action.equals(UpdateActionEnum.replace))
					{
						newSchedules = this.doCreateSchedules(schedules);
					}
					else if (action.equals(UpdateActionEnum.update))
					{
						newSchedules = this.doUpdateSchedules(schedules);
					}
					else if (action.equals(UpdateActionEnum.fail))
					{
						// The fail action rejects the request before any schedule is created or
						// changed.
						throw new RemoteException("AddSchedule request is to fail!!");
					}
					else
					{
						// Actually the types ought to prevent this occurring.
						throw new RemoteException("AddSchedule: unknown option: " + action.getValue());
					}
				}
				// The IDs are returned in the order of the schedules the schedule service
				// returned.
				scheduleIDs = new String[newSchedules.length];
				for (int i = 0; i < newSchedules.length; i++)
				{
					scheduleIDs[i] = newSchedules[i].getTaskID().getValue();
				}
			}

			else

			{
				throw new RemoteException("No schedule passed to addSchedule method");
			}

		}

		finally

		{
			perf.stop();
		}

		return scheduleIDs;
	}

	/**
	 * This message indicates that the current status of the event has changed to canceled. For events in the running state
	 * this means that the execution of the request is canceled.
	 * 
	 */
	public void cancelEvent(String eventID) throws RemoteException
	{
		// Delegates so a single ID goes through the same validation and fault handling as a batch.
		this.cancelEvents(new String[] { eventID });
	}

	/**
	 * This message indicates that the current status of the events has changed to canceled.
	 * 
	 */
	public void cancelEvents(String[] eventIDs) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");
		try
		{
			BiBusHeader biBusHeader = this.authenticate();
			IEventId[] eventIds = new EventId[eventIDs.length];
			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					// The same 45-character rule applies. The first invalid ID stops the loop, and
					// no event is cancelled.
					if (eventIDs[i] == null || eventIDs[i].length() != 45)
						throw new APIException(new SDSServiceException(I18NCode.EVENT_ID_INVALID));
					eventIds[i] = EventId.valueOf(eventIDs[i]);
				}
				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
				SDSEventService eventService = SDSEventService.getInstance();
				eventService.cancelEvents(eventIds, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}
	}

	/**
	 * This method deletes a number of schedules.
	 */
	public void deleteSchedules(String[] taskIDs) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{
			this.isTrustedRequest();

			// punt to the schedule service to so the work
			this.doDeleteSchedules(taskIDs);
		}
		finally
		{
			perf.stop();
		}
	}

	/**
	 * This method returns the scheduled events in the system.
	 */
	public ScheduledEvent[] getScheduledEvents(int limit) throws RemoteException
	{
		throw new java.lang.UnsupportedOperationException();
	}

	/**
	 * The message indicates that the current status of the event has changed to suspended.
	 * 
	 */
	public void holdEvent(String eventID) throws RemoteException
	{
		this.holdEvents(new String[] { eventID });
	}

	/**
	 * The message indicates that the current status of the event has changed to suspended.
	 * 
	 */
	public void holdEvents(String[] eventIDs) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");
		try
		{
			BiBusHeader biBusHeader = this.authenticate();

			Event[] events = new Event[eventIDs.length];

			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					try
					{
						if (eventIDs[i] == null || eventIDs[i].length() != 45)
							throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);

						// just a hold
						events[i] = new Event(EventStatus.SUSPENDED, EventId.valueOf(eventIDs[i]));

						// always hold indefinitely
						events[i].setRequestedStartDate(null);
					}
					catch (SDSServiceException ex)
					{
						throw new APIException(ex);
					}
				}

				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

				// just push the updates to SDS
				SDSEventService eventService = SDSEventService.getInstance();
				eventService.updateStatus(events, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}

		}
		finally
		{

			ThreadProperties.clear();

			perf.stop();
		}

	}

	/**
	 * This method queries for events in the system
	 */
	public EventRecord[] queryEvents(QueryEventsOptions options) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		EventRecord[] eventRecords = new EventRecord[] {};
		try
		{
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);
			biBusHeader = headers.getBiBusHeader();

			try
			{

				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

				SDSEventService eventService = SDSEventService.getInstance();
				QueryEventAdapter adapter = new QueryEventAdapter(options);

				eventRecords = eventService.queryEvents(adapter, biBusHeader);

			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}
		return eventRecords;

	}

	/**
	 * This message indicates that the current status of the event has changed to ready. This is only applicable for the
	 * events that are suspended.
	 * 
	 */
	public void releaseEvent(String eventID) throws RemoteException
	{
		this.releaseEvents(new String[] { eventID });
	}

	/**
	 * This message indicates that the current status of the events has changed to ready. This is only applicable for the
	 * events that are suspended.
	 * 
	 */
	public void releaseEvents(String[] eventIDs) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");
		try
		{
			BiBusHeader biBusHeader = this.authenticate();
			IEventId[] eventIds = new EventId[eventIDs.length];
			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					if (eventIDs[i] == null || eventIDs[i].length() != 45)
						throw new APIException(new SDSServiceException(I18NCode.EVENT_ID_INVALID));
					eventIds[i] = EventId.valueOf(eventIDs[i]);
				}
				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
				SDSEventService eventService = SDSEventService.getInstance();
				eventService.releaseEvents(eventIds, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}
	}

	/**
	 * This call will run the specified object at the given time.
	 */
	public String runAt(
			Calendar startTime,
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject objectPath,
			com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameterValues,
			com.norbevia.developer.schemas.bibus._3.Option[] options) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");

		// This initial value comes from the service context. It is replaced by the result of
		// runLater, which can be null.
		String eventID = (String) this.getServiceContext().getProperty("runAt");

		try
		{
			// Extract and authenticate BibusHeaders
			BiBusHeader biBusHeader = extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			authenticate(headers);

			biBusHeader = headers.getBiBusHeader();

			try
			{

				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
				eventID = this.runLater(biBusHeader, startTime, objectPath);

			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}

		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}

		return eventID;
	}

	/**
	 * This method validates a schedule object.
	 */
	public void validateSchedule(Schedule scheduleObj) throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{
			// Only schedule validation failures are converted to a fault here. Other exceptions
			// propagate unchanged.
			this.authenticate();
			com.norbevia.sds.adapter.ScheduleAdapter adapter = new com.norbevia.sds.adapter.ScheduleAdapter(scheduleObj);
			com.norbevia.sds.schedule.validation.ScheduleValidatorFactory.getInstance().getValidator(adapter.getType()).validateSchedule(adapter);
		}
		catch (com.norbevia.sds.schedule.validation.ScheduleValidationException e)
		{
			this.emsThrowAxisFault(e);
		}
		finally
		{
			perf.stop();
		}
	}

	private boolean checkCanUseSchedulingPriority() throws ProcessHandlerException
	{
		boolean hasCapabilite = false;
		try
		{
			// This uses the extracted header as received. updateEvents never authenticates it
			// through JobBiBusHeaders.
			BiBusHeader biBusHeader = extractBiBusHeader();
			hasCapabilite = AuthenticatorFactory.getInstance().hasCapability(biBusHeader,
					UserCapabilityEnum.canUseSchedulingPriority);
			if (!hasCapabilite)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Current user does not have canUseScheduling capability.");
				throw new ProcessHandlerException(EmsI18NCode.SEC_NO_PRIVILEGES);
			}
		}
		catch (ProcessHandlerException e)
		{
			// Rethrown as it is, so the no-privileges error is not turned into the communication
			// error by the catch below.
			throw e;
		}
		catch (Exception e)
		{
			// If the message bus fails...
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
					"Unable to retrieve the capabilities for the current user.");
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
			// Any other failure while reading capabilities is reported as a content manager
			// communication error.
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR);
		}
		return hasCapabilite;

	}

	private String runLater(BiBusHeader biBusHeader, Calendar cal,
			com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject objectPath) throws APIException
	{

		String eventID = null;
		Credential cred = null;

		try
		{

			ContentManagerServiceClientPort cm = null;
			boolean hasCapability = false;
			Account account = null;
			BaseClass object = null;

			JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);

			try
			{
				cm = Client.instance().getContentManagerServiceClient(headers);

				// "~" is queried for the current account, and only its storeID is requested.
				QueryRequest queryRequest1 = new QueryRequest();
				queryRequest1.setSearch("~");
				queryRequest1.setProperties(new PropEnum[] { PropEnum.storeID });
				queryRequest1.setOptions(null);
				queryRequest1.setSortBy(null);

				QueryRequest queryRequest2 = new QueryRequest();
				queryRequest2.setSearch(objectPath.get_value());
				queryRequest2.setProperties(new PropEnum[] { PropEnum.storeID, PropEnum.objectClass, PropEnum.owner });
				queryRequest2.setOptions(null);
				queryRequest2.setSortBy(null);

				// Both queries go in one queryMultiple call. The replies are read by position:
				// index 0 for the account and index 1 for the object.
				QueryReply[] queryReplies = cm.queryMultiple(new QueryRequest[] { queryRequest1, queryRequest2 });

				// Unless exactly two replies come back, account and object stay null, and the
				// request fails later with SCHDR_CREATE_ERROR.
				if (queryReplies != null && queryReplies.length == 2)
				{

					BaseClass[] reply1 = queryReplies[0].getQueryResult();
					BaseClass[] reply2 = queryReplies[1].getQueryResult();

					// The first result is used only if it is an Account. Anything else leaves
					// account null.
					if (reply1.length > 0 && reply1[0] instanceof Account)
					{
						account = (Account) reply1[0];
					}
					if (reply2.length > 0)
						object = reply2[0];
				}

			}
			catch (EMFSecurityException e)
			{
				// If the message bus fails...
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Service Exception retrieving cached binding port.");
				throw new ProcessHandlerException(EmsI18NCode.IO_CM_COMMS_ERROR);

			}
			catch (SDKClientException e)
			{
				// If the message bus fails...
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"SDKClient Exception retrieving current session information for the user.");
				throw new ProcessHandlerException(EmsI18NCode.IO_CM_COMMS_ERROR, e);
			}
			finally
			{
				// The client port is closed on every path, including the failures above.
				if (cm != null)
					cm.close();
			}

			try
			{
				hasCapability = this.checkCapabilities(headers);
			}
			catch (SDSServiceException ex)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Service Exception retrieving capabilities for the user.");
				throw new ProcessHandlerException(EmsI18NCode.INVALID_CAPABILITIES, ex);
			}

			// The capability check comes before the account and object checks. A user without
			// canUseScheduling gets SEC_NO_PRIVILEGES even when those lookups also failed.
			if (!hasCapability)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Current user does not have canUseScheduling capability.");
				throw new ProcessHandlerException(EmsI18NCode.SEC_NO_PRIVILEGES);
			}

			if (account == null)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Unable to retrieve account information for the current user.");
				throw new ProcessHandlerException(EmsI18NCode.SCHDR_CREATE_ERROR);
			}

			if (object == null)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Unable to retrieve information on object to run, for the current user.");
				throw new ProcessHandlerException(EmsI18NCode.SCHDR_CREATE_ERROR);
			}

			// is this person authorized to run this report
			try
			{
				boolean hasPermission = false;
				// Execute permission on the object is checked only when
				// authenticate.when.scheduled is set to true. Otherwise it is skipped.
				if (this.isAuthenticateWhenSchedule())
				{
					hasPermission = AuthenticatorFactory.getInstance().hasPermission(biBusHeader, objectPath, "execute");
					if (!hasPermission)
					{
						throw new ProcessHandlerException(EmsI18NCode.SEC_NO_PRIVILEGES);
					}
				}
				cred = AuthenticatorFactory.getInstance().getCredential(biBusHeader);

			}
			catch (SDKClientException e)
			{
				// If the message bus or the machine fails...
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e.getMessage() + "");
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN, EmsI18NCode.OTH_CM_ERROR);
				throw new ProcessHandlerException(EmsI18NCode.OTH_CM_ERROR, e);
			}
			catch (EMFSecurityException e)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"This user has not got execute permission for this runnable.");
				throw new ProcessHandlerException(EmsI18NCode.SCHDR_CREATE_ERROR);
			}

			// we can't continue with out a credential
			try
			{
				// If no credential exists, one is generated and then read again. Failures on
				// either step map to SEC_NO_CREDENTIAL_CM.
				if (cred == null)
				{
					// no credential exists yet, so generate one
					AuthenticatorFactory.getInstance().generateTC(biBusHeader);

					cred = AuthenticatorFactory.getInstance().getCredential(biBusHeader);
				}
			}
			catch (SDKClientException e)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"There was no credential.  We attempted to generate one but this failed with the message: "
								+ e.getMessage());
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.SEC_NO_CREDENTIAL_CM);
				throw new ProcessHandlerException(I18NCode.SEC_NO_CREDENTIAL_CM, e);
			}
			catch (EMFSecurityException e)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"There was no credential.  We attempted to generate one but this failed");
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.SEC_NO_CREDENTIAL_CM);
				throw new ProcessHandlerException(I18NCode.SEC_NO_CREDENTIAL_CM);
			}

			// A credential without a search path is rejected the same way as a missing one.
			if (cred == null || cred.getSearchPath() == null)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, EmsI18NCode.SCHDR_CREATE_ERROR);
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.SEC_NO_CREDENTIAL_CM);
				throw new ProcessHandlerException(I18NCode.SEC_NO_CREDENTIAL_CM);
			}

			ScheduleService service = ScheduleService.getInstance();
			// The transient schedule starts at the calendar's instant. A null result leaves the
			// returned event ID null.
			IEventId result = service.addTransientSchedule(cal.getTime(), cred, account, object);

			if (result != null)
			{
				eventID = result.toXMLString();
			}

		}
		catch (ProcessHandlerException e)
		{
			// Every ProcessHandlerException above is logged to the audit category at WARN before
			// being converted for the caller.
			SDSLogger.getLogger(EventManagementCategory.AUDIT).log(SDSLevel.WARN, e);
			throw new APIException(e);
		}

		return eventID;
	}

	/**
	 * This message indicates that the current status of the event has changed to scheduled. This is only applicable for the
	 * events that are ready.
	 * 
	 */
	public void scheduleEvent(String eventID) throws RemoteException
	{
		this.scheduleEvents(new String[] { eventID });
	}

	/**
	 * This message indicates that the current status of the events has changed to scheduled. This is only applicable for the
	 * events that are ready.
	 * 
	 */
	public void scheduleEvents(String[] eventIDs) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");
		try
		{
			BiBusHeader biBusHeader = this.authenticate();
			IEventId[] eventIds = new EventId[eventIDs.length];
			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					if (eventIDs[i] == null || eventIDs[i].length() != 45)
						throw new APIException(new SDSServiceException(I18NCode.EVENT_ID_INVALID));
					eventIds[i] = EventId.valueOf(eventIDs[i]);
				}
				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
				SDSEventService eventService = SDSEventService.getInstance();
				eventService.scheduleEvents(eventIds, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}

	}

	/**
	 * This method synchronizes the schedules passed in with what is already established in the system. In other words, it
	 * makes sure that the product knows exactly about the schedules that are passed in.
	 */
	public ScheduleSynchronizationOutput[] synchronizeSchedules(ScheduleSynchronizationInput[] inputDatas)
			throws RemoteException
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		ScheduleSynchronizationOutput[] result = new ScheduleSynchronizationOutput[0];

		try
		{

			this.isTrustedRequest();

			ScheduleService service = ScheduleService.getInstance();

			try
			{
				// Inputs are converted to adapters. The output array keeps the order of the
				// adapter results.
				ScheduleSynchOutputAdapter[] adapterResult = service.synchronizeSchedules(ScheduleSynchInputAdapter
						.convertToAdapters(inputDatas));

				result = new ScheduleSynchronizationOutput[adapterResult.length];

				for (int i = 0; i < adapterResult.length; i++)
				{
					result[i] = adapterResult[i].getOutput();
				}
			}
			catch (Exception ex)
			{
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
						"Exception class: " + ex.getClass().getName());
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
				Throwable e = ex.getCause();
				while (e != null)
				{
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(
							"Exception class (cause): " + e.getClass().getName());
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
					e = e.getCause();
				}
				// When RUNTIME is not logging at debug, the same exception and cause chain are
				// written to TRACE as well.
				if (!SDSLogger.getLogger(EventManagementCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG))
				{

					SDSLogger.getLogger(EventManagementCategory.TRACE).debug(
							"Exception class: " + ex.getClass().getName());
					SDSLogger.getLogger(EventManagementCategory.TRACE).debug(ex);
					e = ex.getCause();
					while (e != null)
					{
						SDSLogger.getLogger(EventManagementCategory.TRACE).debug(
								"Exception class (cause1): " + e.getClass().getName());
						SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e);
						e = e.getCause();
					}
				}
				// Only the message is kept. The original exception is not attached to the
				// RemoteException.
				throw new RemoteException("ScheduleService Error: " + ex.getMessage());
			}

		}
		finally
		{
			perf.stop();
		}

		return result;
	}

	public int triggerWithOptions(String triggerName, Option[] opts) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.ERROR,
				"ENTER");
		int count = 0;
		try
		{
			// A null or empty trigger name is rejected before authentication.
			if (triggerName == null || triggerName.length() <= 0)
			{
				APIException e = new APIException(new SDSServiceException(I18NCode.SCHDR_INVALID_TRIGGER));
				this.emsThrowAxisFault(e);
			}
			else
			{
				// Extract and authenticate BibusHeaders
				BiBusHeader biBusHeader = extractBiBusHeader();
				JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
				authenticate(headers);

				biBusHeader = headers.getBiBusHeader();

				// The match ignores case. The request is still authenticated first, and the method
				// returns a count of 0 without calling the schedule service.
				if (triggerName.equalsIgnoreCase("EVENT_CONSISTENCY_CHECK"))
				{
					// the consistency check trigger is ignored and counts no schedules
				}
				else
				{
					perf.setLogData("trigger name = " + triggerName);
					ScheduleService sdsService = ScheduleService.getInstance();
					try
					{
						count = sdsService.trigger(biBusHeader, triggerName, opts);
					}
					catch (APIException ex)
					{
						this.emsThrowAxisFault(ex);
					}
				}

			}
		}
		finally
		{
			perf.stop();
		}

		return count;
	}

	/**
	 * This call is for the SDS API to trigger a schedule process. This method is specified the name of the trigger.
	 */
	public int trigger(String triggerName) throws RemoteException
	{
		// Passes no options to the schedule service.
		return triggerWithOptions(triggerName, null);

	}

	/**
	 * This method updates a number of schedules.
	 */
	public void updateSchedules(Schedule[] schedules) throws RemoteException
	{
		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");

		try
		{
			this.isTrustedRequest();
			this.doUpdateSchedules(schedules);
		}
		finally
		{
			perf.stop();
		}
	}

	/**
	 * This def is call to update an event status.
	 */
	public void doEventUpdate(String[] eventIDs, EventStatus status) throws AxisFault
	{

		PerfLog perf = SDSLogger.getLogger(EventManagementCategory.PERF).start(this.getClass(), SDSLevel.WARN,
				"ENTER");
		try
		{
			// Generic form of the status updates: every ID gets the given status, with the same
			// 45-character rule and batch rejection.
			BiBusHeader biBusHeader = this.authenticate();
			Event[] events = new Event[eventIDs.length];
			try
			{
				for (int i = 0; i < eventIDs.length; i++)
				{
					try
					{
						if (eventIDs[i] == null || eventIDs[i].length() != 45)
							throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);
						events[i] = new Event(status, EventId.valueOf(eventIDs[i]));
					}
					catch (SDSServiceException ex)
					{
						throw new APIException(ex);
					}
				}
				// Thread property population code
				TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
				SDSEventService eventService = SDSEventService.getInstance();
				eventService.updateStatus(events, biBusHeader);
			}
			catch (APIException e)
			{
				this.emsThrowAxisFault(e);
			}
		}
		finally
		{
			ThreadProperties.clear();
			perf.stop();
		}
	}

	private Schedule[] doCreateSchedules(Schedule[] schedules) throws RemoteException
	{
		Schedule[] scheduleList = new Schedule[0];

		// punt to the schedule service to so the work
		ScheduleService sdsService = ScheduleService.getInstance();

		try
		{
			scheduleList = sdsService.addSchedules(schedules);
		}
		catch (APIException ex)
		{
			this.emsThrowAxisFault(ex);
		}

		return scheduleList;
	}

	private BigInteger doDeleteSchedules(String[] schedules) throws RemoteException
	{
		Schedule[] scheduleList = new Schedule[0];

		// punt to the schedule service to so the work
		ScheduleService sdsService = ScheduleService.getInstance();

		try
		{
			scheduleList = sdsService.deleteSchedules(schedules);
		}
		catch (APIException ex)
		{
			this.emsThrowAxisFault(ex);
		}

		// Returns the number of schedules the schedule service reported as deleted.
		return BigInteger.valueOf(scheduleList.length);
	}

	private Schedule[] doUpdateSchedules(Schedule[] schedules) throws RemoteException
	{
		Schedule[] scheduleList = new Schedule[0];

		// punt to the schedule service to so the work
		ScheduleService sdsService = ScheduleService.getInstance();

		try
		{
			scheduleList = sdsService.updateSchedules(schedules);
		}
		catch (APIException ex)
		{
			this.emsThrowAxisFault(ex);
		}

		return scheduleList;
	}

	/*
	 * This method is used for set of schedule method, to check whether check permission when schedule run.
	 */
	private boolean isAuthenticateWhenSchedule()
	{
		boolean r = false;
		try
		{
			String strBoolean = CRNProperties.getInstance().getProperty("authenticate.when.scheduled");
			// Only a case-insensitive "true" enables the check. A missing property gives false.
			if (null != strBoolean && strBoolean.equalsIgnoreCase("true"))
			{
				r = true;
			}
		}
		catch (PropertiesException e)
		{
			// If the properties cannot be read, the failure is logged at FATAL and the method
			// returns false.
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.FATAL,
					I18NCode.MSG_FAILED_TO_READ_PROPERTIES);
		}
		return r;
	}

	/**
	 * Method throws an AxisFault. This method will detect if an Exception is a LocalizableException and read out the
	 * Exception code and set it in the SOAP fault in addition to throwing the AxisFault. If the exception is NOT a JSM
	 * Exception, the exception is wrapped by an EventServiceException with EmsI18NCode.MSG_EMS_GENERAL_ERROR
	 * 
	 * @param exception
	 *          Exception object
	 * @throws AxisFault
	 */
	private void emsThrowAxisFault(Exception exception) throws AxisFault
	{

		// The checks run in this order. An AxisFault is rethrown unchanged. An APIException is
		// passed to the base class as it is. Any other LocalizableException is wrapped once.
		// Everything else becomes a general EMS error.
		if (exception instanceof AxisFault)
		{
			throw (AxisFault) exception;
		}
		else if (exception instanceof APIException)
		{
			super.throwAxisFault((APIException) exception);
		}
		// check if exception is a JSMException so we can get exceptionCode and
		// set in SoapException
		// need to handle cases where a non JSM exception is thrown
		else if (exception instanceof LocalizableException)
		{
			super.throwAxisFault(new APIException((LocalizableException) exception));
		}
		else
		{
			// The exception's localized message becomes the single parameter of the general error,
			// and the original exception is kept as the cause.
			String[] nameList =
				{ exception.getLocalizedMessage() };

			EventServiceException ems = new EventServiceException(EmsI18NCode.MSG_EMS_GENERAL_ERROR, nameList, exception);

			super.throwAxisFault(new APIException(ems));
		}

	}

	private boolean checkCapabilities(JobBiBusHeaders headers) throws SDSServiceException
	{
		boolean canUseScheduling = false;

		UserCapabilityEnum[] caps = headers.getUserCapabilities();

		// An empty capability list gives false. The scan stops at the first canUseScheduling
		// entry.
		if (caps.length > 0)
		{
			int countCaps = 0;
			while (canUseScheduling == false && countCaps < caps.length)
			{
				if (caps[countCaps].equals(UserCapabilityEnum.canUseScheduling))
				{
					canUseScheduling = true;
				}
				countCaps++;
			}
		}

		return canUseScheduling;

	}

}

/*
 * Each method wraps one event management operation in a single call to the inherited invoke, which
 * pairs parameter names with values by position, sends them as an RPC request with the port's bus
 * header, and takes over the answer's passport and conversation context. Because that header state
 * stays on the port, successive calls share it. Operations with no result pass a null return type,
 * so the answer's value is dropped, but a fault is still thrown.
 */
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationInput;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.Calendar;

import org.apache.axis.client.Service;

/**
 * Port to the event management service (eventManagementService).
 */
public class EventManagementServiceClientPort extends ServicePort
{
	/**
	 * Shared by the four single-event and the four batch-event operations; invoke only reads them,
	 * and each of those calls passes exactly one value to match the one name.
	 */
	private static final String[] EVENT_ID = { "eventID" }; //$NON-NLS-1$
	private static final String[] EVENT_IDS = { "eventIDs" }; //$NON-NLS-1$

	public EventManagementServiceClientPort(Service service, String serviceName, JobBiBusHeaders headers)
	{
		super(service, serviceName, headers);
	}

	/**
	 * An answer with no value comes back as an empty array rather than null, because invoke
	 * converts a missing value to an empty array when the return type is an array.
	 */
	public String[] addSchedules(SearchPathSingleObject owner, Schedule[] schedules, AddOptions options)
		throws SDKClientException, EMFSecurityException
	{
		return (String[]) invoke("addSchedules", //$NON-NLS-1$
			new String[] { "owner", "schedules", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { owner, schedules, options }, String[].class);
	}

	/**
	 * The null return type makes invoke skip converting the answer and return null, so only a
	 * fault signals failure.
	 */
	public void updateSchedules(Schedule[] schedules) throws SDKClientException, EMFSecurityException
	{
		invoke("updateSchedules", new String[] { "schedules" }, new Object[] { schedules }, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void deleteSchedules(String[] taskIDs) throws SDKClientException, EMFSecurityException
	{
		invoke("deleteSchedules", new String[] { "taskIDs" }, new Object[] { taskIDs }, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The replies come back as an empty array, not null, when the answer carries no value.
	 */
	public ScheduleSynchronizationOutput[] synchronizeSchedules(ScheduleSynchronizationInput[] inputDatas)
		throws SDKClientException, EMFSecurityException
	{
		return (ScheduleSynchronizationOutput[]) invoke("synchronizeSchedules", //$NON-NLS-1$
			new String[] { "inputDatas" }, //$NON-NLS-1$
			new Object[] { inputDatas }, ScheduleSynchronizationOutput[].class);
	}

	public int trigger(String triggerName) throws SDKClientException, EMFSecurityException
	{
		// With Integer.class as the type, an answer with no value converts to null, so it is read
		// as 0: null gives 0, and an answer of 3 gives 3.
		Integer count = (Integer) invoke("trigger", new String[] { "triggerName" }, new Object[] { triggerName }, Integer.class); //$NON-NLS-1$ //$NON-NLS-2$
		return count == null ? 0 : count.intValue();
	}

	/**
	 * The Java parameter order matches the wire names one to one; a missing answer value yields
	 * null here, since String is not an array type.
	 */
	public String runAt(Calendar startTime, SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
		throws SDKClientException, EMFSecurityException
	{
		return (String) invoke("runAt", //$NON-NLS-1$
			new String[] { "startTime", "objectPath", "parameterValues", "options" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new Object[] { startTime, objectPath, parameterValues, options }, String.class);
	}

	/**
	 * The four single-event operations differ only in the operation name; each sends the one
	 * eventID under the shared EVENT_ID name.
	 */
	public void cancelEvent(String eventID) throws SDKClientException, EMFSecurityException
	{
		invoke("cancelEvent", EVENT_ID, new Object[] { eventID }, null); //$NON-NLS-1$
	}

	public void holdEvent(String eventID) throws SDKClientException, EMFSecurityException
	{
		invoke("holdEvent", EVENT_ID, new Object[] { eventID }, null); //$NON-NLS-1$
	}

	public void releaseEvent(String eventID) throws SDKClientException, EMFSecurityException
	{
		invoke("releaseEvent", EVENT_ID, new Object[] { eventID }, null); //$NON-NLS-1$
	}

	public void scheduleEvent(String eventID) throws SDKClientException, EMFSecurityException
	{
		invoke("scheduleEvent", EVENT_ID, new Object[] { eventID }, null); //$NON-NLS-1$
	}

	/**
	 * The batch forms send the whole array as one parameter named eventIDs, not one request per
	 * ID.
	 */
	public void cancelEvents(String[] eventIDs) throws SDKClientException, EMFSecurityException
	{
		invoke("cancelEvents", EVENT_IDS, new Object[] { eventIDs }, null); //$NON-NLS-1$
	}

	public void holdEvents(String[] eventIDs) throws SDKClientException, EMFSecurityException
	{
		invoke("holdEvents", EVENT_IDS, new Object[] { eventIDs }, null); //$NON-NLS-1$
	}

	public void releaseEvents(String[] eventIDs) throws SDKClientException, EMFSecurityException
	{
		invoke("releaseEvents", EVENT_IDS, new Object[] { eventIDs }, null); //$NON-NLS-1$
	}

	public void scheduleEvents(String[] eventIDs) throws SDKClientException, EMFSecurityException
	{
		invoke("scheduleEvents", EVENT_IDS, new Object[] { eventIDs }, null); //$NON-NLS-1$
	}
}

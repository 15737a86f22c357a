// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EventManagementService_PortType: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

import java.rmi.RemoteException;
import java.util.Calendar;

public interface EventManagementService_PortType extends java.rmi.Remote {
	void cancel(AsynchRequest conversation) throws RemoteException;
	AsynchReply currentPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	void delayEventsFor(String[] eventIDs, String duration) throws RemoteException;
	void delayEventsUntil(String[] eventIDs, Calendar requestedStartTime) throws RemoteException;
	AsynchReply firstPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply lastPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply nextPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply previousPage(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	void release(AsynchRequest conversation) throws RemoteException;
	AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply runSpecification(AsynchSpecification asynchSpec, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameters, Option[] options) throws RemoteException;
	int triggerSubscriptions(SearchPathSingleObject periodicalProducer, SearchPathSingleObject documentVersion) throws RemoteException;
	void updateEvents(EventRecord[] events) throws RemoteException;
	String[] addSchedules(SearchPathSingleObject owner, Schedule[] schedules, AddOptions options) throws RemoteException;
	void cancelEvent(String eventID) throws RemoteException;
	void cancelEvents(String[] eventIDs) throws RemoteException;
	void deleteSchedules(String[] taskIDs) throws RemoteException;
	ScheduledEvent[] getScheduledEvents(int limit) throws RemoteException;
	void holdEvent(String eventID) throws RemoteException;
	void holdEvents(String[] eventIDs) throws RemoteException;
	EventRecord[] queryEvents(QueryEventsOptions options) throws RemoteException;
	void releaseEvent(String eventID) throws RemoteException;
	void releaseEvents(String[] eventIDs) throws RemoteException;
	String runAt(Calendar startTime, SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException;
	void validateSchedule(Schedule scheduleObj) throws RemoteException;
	void scheduleEvent(String eventID) throws RemoteException;
	void scheduleEvents(String[] eventIDs) throws RemoteException;
	ScheduleSynchronizationOutput[] synchronizeSchedules(ScheduleSynchronizationInput[] inputDatas) throws RemoteException;
	int triggerWithOptions(String triggerName, Option[] opts) throws RemoteException;
	int trigger(String triggerName) throws RemoteException;
	void updateSchedules(Schedule[] schedules) throws RemoteException;
}

// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorService_PortType: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

import java.rmi.RemoteException;

public interface MonitorService_PortType extends java.rmi.Remote {
	AsynchReply background(AsynchRequest request) throws RemoteException;
	void cancel(AsynchRequest conversation) throws RemoteException;
	void cancelEvent(String eventID) throws RemoteException;
	void resetService() throws RemoteException;
	void release(AsynchRequest conversation) throws RemoteException;
	AsynchReply run(SearchPathSingleObject searchPath, ParameterValue[] params, Option[] options) throws RemoteException;
	AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] params, Option[] options) throws RemoteException;
	AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws RemoteException;
	AsynchReply currentPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply firstPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply lastPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply nextPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply previousPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException;
	AsynchReply add(String eventID, BaseClass[] classes, ParameterValue[] pv, Option[] options) throws RemoteException;
	void notify(MonitorServiceEventID id, String status) throws RemoteException;
	String getProperty(String name) throws RemoteException;
}

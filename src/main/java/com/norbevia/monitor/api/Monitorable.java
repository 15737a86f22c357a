/*
 * Describes one monitored job as the service and capacity tasks see it: its event ID, the
 * parameters, options and BiBus header it runs with, and run(), which yields an AsynchReply. It
 * also covers creating and updating the job's record with a status and optional localized message,
 * reauthenticate, and cancel, suspend and release, either against a given Event or by comment
 * alone. Extending Serializable means instances can be written with Java serialization only if
 * their non-transient fields are serializable. MonitorableTask drives it by calling run() and
 * casting the Objects it receives to Event before forwarding cancel, suspend and release.
 */
package com.norbevia.monitor.api;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.AsyncConversationStatusListener;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;

import java.io.Serializable;
import java.rmi.RemoteException;

public 
interface Monitorable 
    extends Serializable, AsyncConversationStatusListener
{
    public IEventId      getId();    

    public AsynchReply   run() throws MonitorServiceException;
    public ParameterValue[]  getParameters();    
    public Option[]      getOptions();    
    public BiBusHeader   getBiBusHeader();
    public ServiceAPI    getService() throws SDSServiceException;
    public AsynchReply   addAsynchDetailEventID(AsynchReply priorReply);
    public boolean       isBackground();
    public void          setBackground(boolean val);
    public void          setDoLogOff(boolean val);
    public void          stripBackgroundOption();

    public void          createRecord() throws MonitorServiceException;
    public void          updateRecord(I18NCode i18nCode, Object[] params, EventStatus newStatus, SeverityEnum messageSeverity) throws MonitorServiceException;
    public void          updateRecord(EventStatus newStatus) throws MonitorServiceException;
    public void          reauthenticate() throws EMFSecurityException , LocalizableException;

    public EventStatus   getStatus();
    public void          setStatus(EventStatus status) throws MonitorServiceException;
    public boolean       cancel(Event event, String eventID) throws MonitorServiceException;
    /**
     * MonitorableTask calls this with its own getId() and a null comment, so implementations must
     * accept a null comment.
     */
    public boolean       unconditionalCancel(IEventId eventID, String comment);
    public void          suspend(String comment) throws MonitorServiceException;
    public boolean       suspend(Event event, String comment) throws MonitorServiceException;
    public void          release(String comment) throws MonitorServiceException;
    public boolean       release(Event event, String comment) throws MonitorServiceException;

    public void      setThreadProperties();
    
    //returns the parent event id as a string if there is one
    public String      getParentRelatedId();
    
    public void        addEventIDToRunContextOption(Option[] options) throws RemoteException;
    
    
}

/*
 * Runs a bibus request task. run marks the task RUNNING, sends the request spec's headers, SOAP
 * action and body through a BusCaller, and returns the response node. After the call it either
 * marks the task COMPLETED or, if the spec asks for it, stores a waiting history detail and leaves
 * the status alone. Any failure is kept in a field, the task is marked COMPLETED, and a
 * MonitorServiceException is thrown; getFault later reports that failure's message.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jms.client.BiBusMonitorUtil;
import com.norbevia.jsmcommon.tse.BiBusRequestSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.tse.run.BusCaller;
import com.norbevia.monitor.tse.run.BusCallerFactory;

import org.dom4j.Node;

/**
 * BiBus Request Task Runner. 
 * 
 * Calls the server method described by the request spec and updates the task status.
 */

public class BiBusRequestContext extends BiBusContext {
    
    /**
     * Set only on run's failure path; getFault reads its message.
     */
    private Throwable e;
    /**
     * A new caller is fetched on every run; cancel clears it.
     */
    private BusCaller caller;
    
    public BiBusRequestContext(TaskRecord t, TaskID parentID, TaskStateRecord s) {
        super(t,parentID,s);
    }
    
    // no history writer for request tasks
    @Override
    public HistoryWriter getHistoryWriter() { return null; }

    //--------------------------------------------------------------------
    // History context:
    
    @Override
    public String getHistoryStoreID() { return null; }
   
    //--------------------------------------------------------------------
    //  runSpec
    
    public BiBusRequestSpec getRequestSpec() {
        // The cast assumes this task's run spec is a BiBusRequestSpec.
        return (BiBusRequestSpec)task.getRunSpec();
    }
    
    //--------------------------------------------------------------------
    //  run
    
    public Object run() throws LocalizableException {
 
        BiBusRequestSpec busSpec = getRequestSpec();
        trace(this,"running request context " + task.getTaskId().getID() + 
                " on " + busSpec.soapAction );
        
        caller = BusCallerFactory.getCaller();
        Node response = null;
        
        try {
            try {
                // A TSEException from this status change goes to the inner catch before any server
                // call is made.
                changeTaskStatus(TaskStatus.RUNNING, null);
                response = caller.callServerMethod(                
                        busSpec.headers,
                        busSpec.soapAction, 
                        busSpec.requestBody);
                // In this case the task is not marked COMPLETED here; a waiting-for-completion
                // detail, localized to the user's product locale, is stored against the task
                // instead.
                if (busSpec.inactiveAfterRequest) {
                    HistoryDetail detail = BiBusMonitorUtil.createHistoryDetails(
                            I18NCode.MSG_TSE_WAITING_FOR_TASK_COMPLETION, 
                            header.getUserPreferenceProductLocale(),
                            SeverityEnum.info);
                        TaskPersistLayer.getInstance().addInactiveTaskDetails(
                            task.getTaskId(),
                            new HistoryDetail[] {detail});
                }
                else {
                    changeTaskStatus(TaskStatus.COMPLETED, null);
                }
                return response;

            } catch (TSEException e) {
                trace(this,"status update error " + task.getTaskId().getID() + e.getMessage());
                // This wrapped exception is caught at once by the outer catch, so callers receive
                // MON_OBJECT_RUN_ERROR wrapping this EVENT_UPDATE_ERROR.
                throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR, e);
            }
        } catch (Throwable e) {    
            // Every failure lands here, including the rewrapped status-update error and a failing
            // server call.
            this.e = e;
            try {
                // The task is marked COMPLETED even after a failure; if that update fails too, the
                // original failure, not the update error, becomes the cause.
                changeTaskStatus(TaskStatus.COMPLETED, null);
            } catch (TSEException ex) {
                throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR, e);
            }
            throw new MonitorServiceException(I18NCode.MON_OBJECT_RUN_ERROR, e);
        } 
    }
    
    public boolean cancel() throws LocalizableException 
    {
        // Cancelling only drops the caller reference and always reports success.
        caller = null;
        return true;
    }

    /**
     * The object and message arguments are ignored.
     */
    public boolean cancel(Object object, String message) throws LocalizableException 
    {
        return cancel();
    }

    /**
     * Release is not supported for request tasks and always returns false.
     */
    public boolean release(Object object, String message) throws LocalizableException 
    {
        return false;
    }

    /**
     * Suspend is not supported and always returns false.
     */
    public boolean suspend(Object object, String message) throws LocalizableException
    {
        return false;
    }

    public void onTaskRunFinishedCmd() throws TSEException {
        // No base-class finish step follows here, so postRun is the only finishing work.
        RunCommandProcessor.getInstance().postRun(this);
    }

    public String getFault() {
        // Returns the message of the throwable stored by run.
        return e.getMessage();
    }
    
    /**
     * Session affinity does not change this context.
     */
    @Override
    public void useSessionAffinity(boolean b) throws LocalizableException {
        // No effect
        
    }
}

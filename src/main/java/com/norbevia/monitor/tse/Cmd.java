/*
 * Abstract base for task commands: each subclass does its work in doAction, and the base class
 * keeps a notify flag, a cleanup flag and a caught persistence exception that can be rethrown
 * later. Its history helpers go through the context's HistoryWriter, updating the history status
 * before adding one detail per message. Debug output is built into a bracketed log line and
 * written only when the runtime logger is at DEBUG.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.MonitorCategory;

public abstract class Cmd {

    boolean doNotify;
    /**
     * Persistence failure stored through setException so it can be raised later by
     * rethrowCaughtException; while it is null, rethrowing does nothing.
     */
    private TaskPersistLayerException exception;
	boolean isCleanup = false;
    public final void setDoNotify(boolean doNotify)
    {
        this.doNotify = doNotify;
    }

    public final boolean getDoNotify()
    {
    	return doNotify;
    }

    /**
     * Wraps the single message in a one-element array; note that this overload takes parentID
     * before the message, and the other takes it after.
     */
    protected void updateHistory(TaskRunContext trc, TaskID parentID, I18NMessage iMsg)
			throws TSEException, TaskPersistLayerException {
        updateHistory(trc, new I18NMessage[]{iMsg}, parentID);
        
    }
    
    /**
     * When the context has no history writer, nothing is written at all: neither the status nor
     * the details.
     */
    protected void updateHistory(TaskRunContext trc, I18NMessage msgs[], TaskID parentID)
			throws TSEException, TaskPersistLayerException {
        HistoryWriter handler = trc.getHistoryWriter();
        if (handler != null)
        {
	        trc.getHistoryWriter().updateHistoryStatus();
            addHistoryDetail(trc, msgs);
        }
    }
    
    protected void addHistoryDetail(TaskRunContext trc, I18NMessage msgs[])
			throws TSEException, TaskPersistLayerException {
        // A null message array adds nothing, and null entries inside it are skipped one by one.
        HistoryWriter handler = trc.getHistoryWriter();
        if (handler != null && msgs != null)
        {
        //check the current status and add error or info detail as appropriate
        	for (int i=0; i < msgs.length; i++)
        	{
        		I18NMessage msg = msgs[i];
        		if ( msg != null )
        		{
        			// The context status is read for each message, so under FAILED every detail
        			// becomes an error detail and under any other status an info detail.
        			if ( TaskStatus.FAILED == trc.getStatus() )
                		handler.addErrorDetail(msg.getCode(), msg.getParams());
        			else 
        				handler.addInfoDetail(msg.getCode(), msg.getParams());
        		}
        	}
        }
    }
    
    public abstract void doAction() throws TSEException, TaskPersistLayerException;    

    public boolean isCleanup()
	{
		return isCleanup;
	}

	protected void setCleanup(boolean isCleanup)
	{
		this.isCleanup = isCleanup;
	}

    TaskPersistLayerException getException()
    {
        return exception;
    }

    void setException(TaskPersistLayerException ex)
    {
        exception = ex;
    }

    void rethrowCaughtException()
			throws TaskPersistLayerException
    {        
	   if(exception != null)
	   {
		  throw exception;
	   }
    }
	
	protected boolean isLoggingAt(SDSLevel level)
	{
		SDSLogger logger = SDSLogger.getLogger(MonitorCategory.RUNTIME);
		if( logger.isLoggingAt(level) )
		return true;
		else
		return false;
	
	}
	
	protected void debug(Object object, String methodName, String eventId, String message)
	{
		SDSLogger logger = SDSLogger.getLogger(MonitorCategory.RUNTIME);
		// The level is checked first so that the message string is built only when DEBUG output is
		// on.
		if( logger.isLoggingAt(SDSLevel.DEBUG) )
		{
			String objectName = object.getClass().getName();
			String debugMessage = generateLogMessage(objectName, methodName, eventId, message);
			TSE.trace(debugMessage);
		}
	
	}

	/**
	 * Null object or method names become empty strings, and a null eventId leaves its field blank;
	 * for example ("X", null, null, "m") gives " TASK:LOG:START: OBJECT=X : METHOD= : EVENTID= :
	 * MSG=m : TASK:LOG:END".
	 */
	protected String generateLogMessage(String objectName, String methodName, String eventId, String message) 
	{
		String oName = "";
		String mName = "";
		
		if( objectName != null )
		{
			oName = objectName;
		}
		
		if( methodName != null )
		{
			mName = methodName;
		}
		
		
		StringBuffer msg = new StringBuffer();
			
		msg.append(" TASK:LOG:START: OBJECT=");
		msg.append(oName);		
		msg.append(" : METHOD=");
		msg.append(mName);
		msg.append(" : EVENTID=");
		
		if( eventId != null )
		{
		msg.append(eventId);	
		}
		
		msg.append(" : MSG=");
		msg.append(message);	
		
		msg.append(" : TASK:LOG:END");
		
	
		return msg.toString();
	
	}
}

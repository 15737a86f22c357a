package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.sds.event.IEventId;

import java.util.ArrayList;

/**
 * BiBusContext is the base class for task execution Contexts for events originating 
 * from bi bus.
 */

abstract public class BiBusContext extends TaskRunContextBase {

    protected HistoryWriter historyWriter;
    protected JobBiBusHeaders header;
    protected TaskID parentID;
    protected UserAccountUtil acntUtil;
    
    public BiBusContext(TaskRecord t, TaskID parentID, TaskStateRecord s) {
        super(t, parentID, s);
        this.parentID = parentID;
        // The header wrapper is built once, from the spec's header at construction time.
        this.header = new JobBiBusHeaders(getBiBusSpec().header);
    }
       
    @Override
    public IEventId getId() throws LocalizableException {
        return getEventId();
    }
        
    public JobBiBusHeaders getHeader() { return header; }
    
    /**
     * Returns whether the session has to be logged off, as set in the bibus spec.
     */
    @Override
    public boolean logOffRequired() {
        return getBiBusSpec().logOff;
    }
   
    /**
     * logOff calls the AuthenticatorFactory in order to end the session.
     */
    
    public void logOff() {
        // A logoff failure is only logged at debug level, together with the passport id, and is
        // not rethrown.
        BiBusHeader h = header.getBiBusHeader();
        try {
            AuthenticatorFactory.getInstance().logoff(h);
        } catch (EMFSecurityException e1) {
            // nothing more to do than log it
            String passport = h.getCAM().getCAMPassport().getId();
            SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Could not logoff passport " + passport);
        }
    }

	public String getFullName() {
		// Created on first use from a new header wrapper built from the spec, not from the header
		// field. getFullName and getUserName share it, without synchronization.
		if (acntUtil == null) {
			acntUtil = new UserAccountUtil(new JobBiBusHeaders(getBiBusSpec().header));
		}
		return acntUtil.getFullName();
	}

	public String getUserName() {
		if (acntUtil == null) {
			acntUtil = new UserAccountUtil(new JobBiBusHeaders(getBiBusSpec().header));
		}
		return acntUtil.getUserName();
	}
	
	/*
	 * This function is overridden in BiBusRequestRestartContext.java; 
	 * otherwise the value is null.
	 */
	
	public String getRestartID() {
		// A null value means this is not a restart.
		return null;
	}
	
    @Override
    public Object getTask() throws LocalizableException {
        // The context itself serves as the task object.
        return this;
    }

    @Override
    public void updateTaskStatus(EventStatus s) throws TSEException {
        changeTaskStatus(TaskStatus.mapStatus(s),null);
    }

    
    @Override
    public void updateTaskStatus(EventStatus s, I18NMessage message) throws TSEException {
        changeTaskStatus(TaskStatus.mapStatus(s),message);
    }
    
    public void updateTaskStatus(EventStatus s, I18NCode detail, Object[] params, SeverityEnum level) throws TSEException {
        // A message is built only when a detail code is given. Otherwise params and level are
        // ignored.
        changeTaskStatus(TaskStatus.mapStatus(s),
                detail == null ? null : new I18NMessage(detail,params,level));
    }

    /**
     * called at the beginning of task run
     * - allows the command processor to modify the returned run status
     * - this step must be executed *after* the base class processing
     */
    @Override
    public void onTaskRunStartedCmd() throws TSEException {
        // The base class runs first so that preRun can change the run status it set.
        super.onTaskRunStartedCmd();
        RunCommandProcessor.getInstance().preRun(this);
    }
    
    /**
     * called at the end of task run
     * - this step must be executed *before* the base class processing
     * - the implementation must make sure this is the case
     */
    public abstract void onTaskRunFinishedCmd() throws TSEException;
     
    
    /**
     * For not yet authenticated bibus headers authenticate them,
     * then initialise the headers and server group if no service name is set.
     */
    @Override
    public void onRunNewTaskCmd( ArrayList sqlUpdateFields ) throws TSEException {
        
        BiBusSpec taskSpec = getBiBusSpec();
        
        try {
            
            boolean addedSpec = false;
            
            // Headers are authenticated only once. If the run spec carries a load fault,
            // authentication is skipped but TASK is still marked for update. parentID == null
            // marks a top-level task.
            if (!taskSpec.authenticated) {
                if (task.getRunSpec().loadFault == null) {
                    TSE.getInstance().authenticateHeader( taskSpec, parentID == null);
                }
                // sqlUpdateFields names the columns to persist. addedSpec keeps TASK from being
                // added twice.
                sqlUpdateFields.add("TASK");
                addedSpec = true;
            }

            // initialiseHeaders is expected to fill serviceName and serverGroup. Both are copied
            // onto the task and their columns are persisted.
            if (taskSpec.serviceName == null) {
                SequenceSpec spec = new SequenceSpec(
                        SequenceSpec.SEQ_NEW, taskSpec);
                BiBusSpec.initialiseHeaders(new SequenceSpec[] {spec});
                if( !addedSpec ) {
                    sqlUpdateFields.add("TASK");
                }            
                sqlUpdateFields.add("SERVICE_NAME");
                sqlUpdateFields.add("SERVER_GROUP");
                task.setServiceName(taskSpec.serviceName);
                task.setServerGroup(taskSpec.serverGroup);
            }
            
            // After these steps a credential path must exist. A failed check goes through
            // TSE.throwException like any other exception.
            Validate.stateIsTrue(getBiBusSpec().getCredentialPath() != null);
            
        } catch (Exception e) {
            TSE.throwException(e);
        }
         
    }
    
    public abstract String getFault();
    
    protected void trace(Object t, String msg) {
        TSE.trace(t, msg);
    }

    
    public BiBusSpec getBiBusSpec() {
        // Assumes the run spec is a BiBusSpec; any other type throws ClassCastException.
        return (BiBusSpec)task.getRunSpec();
    }


}

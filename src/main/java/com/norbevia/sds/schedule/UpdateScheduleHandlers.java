/*
 * Builds, once, the ordered list of handlers used to update a schedule. Stored task, task
 * schedule, recipient and NC schedule data are retrieved first. The update and preparation
 * handlers come next, then four persist steps using UpdatePersistAction. The singleton is created
 * in the static initializer, and its raw ArrayList is shared by all callers. Entries run in the
 * order they are added.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.persist.UpdatePersistAction;
import com.norbevia.sds.core.recipient.RecipientPersistInfo;
import com.norbevia.sds.core.recipient.RecipientRetrieveHandler;
import com.norbevia.sds.core.recipient.RecipientUpdateHandler;
import com.norbevia.sds.core.scheduling.NCSchedulePersistInfo;
import com.norbevia.sds.core.scheduling.NCScheduleRetrieveHandler;
import com.norbevia.sds.core.scheduling.ScheduleUpdateHandler;
import com.norbevia.sds.core.task.ScheduleCommandHandler;
import com.norbevia.sds.core.task.ScheduleCredentialHandler;
import com.norbevia.sds.core.task.TaskPersistInfo;
import com.norbevia.sds.core.task.TaskRetrieveHandler;
import com.norbevia.sds.core.task.TaskSchedulePersistInfo;
import com.norbevia.sds.core.task.TaskScheduleRetrieveHandler;
import com.norbevia.sds.core.task.TaskScheduleUpdateHandler;
import com.norbevia.sds.core.task.TaskUpdateHandler;

import java.util.ArrayList;
import java.util.List;

import jaltevio.logictier.NCObjectType;

public class UpdateScheduleHandlers
{
    private List handlers; 
    private static UpdateScheduleHandlers instance;
    static 
    {
        instance = new UpdateScheduleHandlers();    
    }
    
    private UpdateScheduleHandlers()
    {
        handlers = new ArrayList();
        // The retrieve handlers come first, which the update handlers below rely on because they
        // follow them in the list.
        handlers.add(TaskRetrieveHandler.getInstance());
        handlers.add(TaskScheduleRetrieveHandler.getInstance());
        handlers.add(RecipientRetrieveHandler.getInstance());
        handlers.add(NCScheduleRetrieveHandler.getInstance());
        
        // The update steps run in this order: recipient, command, credential, task, schedule, task
        // schedule. Command comes before credential here, which is the reverse of
        // AddScheduleHandlers.
        handlers.add(RecipientUpdateHandler.getInstance());
        handlers.add(ScheduleCommandHandler.getInstance());
        handlers.add(ScheduleCredentialHandler.getInstance());
        handlers.add(TaskUpdateHandler.getInstance());
        handlers.add(ScheduleUpdateHandler.getInstance());
        handlers.add(TaskScheduleUpdateHandler.getInstance());
        
        //Persist
        handlers.add(new PersistHandler(new UpdatePersistAction(), 
        								new RecipientPersistInfo()));
        // The persist order is recipient, task (NOTIFICATION_AGENT), NC schedule, then task
        // schedule. This differs from AddScheduleHandlers, where NC schedule is persisted before
        // task.
        handlers.add(new PersistHandler(new UpdatePersistAction(), 
        								new TaskPersistInfo(NCObjectType.NOTIFICATION_AGENT)));
        handlers.add(new PersistHandler(new UpdatePersistAction(), 
										new NCSchedulePersistInfo()));
        handlers.add(new PersistHandler(new UpdatePersistAction(), 
        								new TaskSchedulePersistInfo()));
    }
    
    public static UpdateScheduleHandlers getInstance()
    {
        return instance;    
    }
    
    /**
     * Returns the stored list itself, so any change a caller makes alters every later update.
     */
    public List getHandlers()
    {
        return handlers;
    }

}

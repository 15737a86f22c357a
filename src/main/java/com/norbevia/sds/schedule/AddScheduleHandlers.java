/*
 * Builds, once, the ordered list of handlers used to add a schedule: an optional validation step,
 * then build and preparation steps, then four persist steps. The single instance is created in the
 * static initializer, and callers get the list through getInstance().getHandlers(). The list is a
 * raw ArrayList shared by every caller. Its order is the order of the add calls below.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.guid.PublishedGuidPersistHandler;
import com.norbevia.sds.core.persist.AddPersistAction;
import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.recipient.RecipientBuildHandler;
import com.norbevia.sds.core.recipient.RecipientPersistInfo;
import com.norbevia.sds.core.scheduling.NCSchedulePersistInfo;
import com.norbevia.sds.core.scheduling.ScheduleBuildHandler;
import com.norbevia.sds.core.task.ScheduleCommandHandler;
import com.norbevia.sds.core.task.ScheduleCredentialHandler;
import com.norbevia.sds.core.task.TaskBuildHandler;
import com.norbevia.sds.core.task.TaskPersistInfo;
import com.norbevia.sds.core.task.TaskSchedulePersistInfo;
import com.norbevia.sds.core.task.UpdateTaskNameHandler;
import com.norbevia.sds.schedule.validation.InvalidScheduleResolutionUtil;
import com.norbevia.sds.schedule.validation.ScheduleValidationHandler;

import java.util.ArrayList;
import java.util.List;

import jaltevio.logictier.NCObjectType;

public class AddScheduleHandlers
{
    private List handlers; 
    private static AddScheduleHandlers instance;
    static 
    {
        // The constructor runs only here, during class initialization. The validation setting
        // below is therefore read once, and changing it later does not change the list.
        instance = new AddScheduleHandlers();    
    }
    
    private AddScheduleHandlers()
    {
        handlers = new ArrayList();
        
        // When validation is on, the validation handler is the first entry and the list holds 12
        // handlers. Otherwise it holds 11.
        if(InvalidScheduleResolutionUtil.isScheduleValidationOn())
        {
        	handlers.add(ScheduleValidationHandler.getInstance());
        }
        
        // Each build and preparation entry except UpdateTaskNameHandler comes from getInstance(),
        // so those objects may be shared with other handler lists.
        handlers.add(ScheduleBuildHandler.getInstance());
        handlers.add(RecipientBuildHandler.getInstance());
        handlers.add(ScheduleCredentialHandler.getInstance());
        handlers.add(ScheduleCommandHandler.getInstance());
        handlers.add(TaskBuildHandler.getInstance());
        handlers.add(PublishedGuidPersistHandler.getInstance());
        handlers.add(new UpdateTaskNameHandler());
        
        //Persist
        handlers.add(new PersistHandler(new AddPersistAction(), 
        								new RecipientPersistInfo()));
        // The persist entries run in this order: recipient, NC schedule, task
        // (NOTIFICATION_AGENT), then task schedule. Each pairs a newly created AddPersistAction
        // with its own info object.
        handlers.add(new PersistHandler(new AddPersistAction(), 
        								new NCSchedulePersistInfo()));
        handlers.add(new PersistHandler(new AddPersistAction(), 
        								new TaskPersistInfo(NCObjectType.NOTIFICATION_AGENT)));
        handlers.add(new PersistHandler(new AddPersistAction(), 
        								new TaskSchedulePersistInfo()));
    }
    
    public static AddScheduleHandlers getInstance()
    {
        return instance;    
    }
    
    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it affects every
     * later add.
     */
    public List getHandlers()
    {
        return handlers;
    }

}

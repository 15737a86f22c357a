/*
 * Builds the schedule object that ties a task id to a set of schedules. It makes one schedule link
 * per non-null wrapper given to the constructor and takes priority, delete-after-last-run, owner
 * and tenant from a ScheduleAdapter. An update builds a fresh schedule the same way and carries
 * over the override events of each old link whose schedule id reappears. It then gives the fresh
 * schedule the old object id and swaps it into the update wrapper. updateAdapter copies the active
 * flag and, when present, the owner store id back into the adapter; createAdapter is not
 * supported.
 */
package com.norbevia.sds.api.converter.task;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.event.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.scheduling.nc.TaskScheduleImpl;

public class TaskScheduleConverter implements IConverter
{

    /**
     * Task that the built schedule points to; it must be non-null for createNCObject to succeed.
     */
    private NCObjectId m_taskId;
    /**
     * Schedules to link. Null entries are skipped, while a null array makes createNCObject fail
     * with AGENT_HAS_NO_SCHEDULE.
     */
    private NcScheduleWrapper[] m_scheduleWrappers;

    public TaskScheduleConverter(NCObjectId taskId, NcScheduleWrapper[] scheduleWrappers)
    {
        m_taskId = taskId;
        m_scheduleWrappers = scheduleWrappers;
    }

    @Override
    public Object createNCObject(Object adapter) throws ConverterException
    {
        ScheduleAdapter scheduleAdapter = null;

        if (adapter instanceof ScheduleAdapter)
        {
            scheduleAdapter = (ScheduleAdapter) adapter;
            // The adapter's active flag is applied to every link, so all links of one schedule
            // share it.
            boolean isActive = scheduleAdapter.getActive();
            if ((m_taskId != null) && (m_scheduleWrappers != null))
            {
                ITaskSchedule task_schedule = null;
                NCFeatherWeightImpl schedule_fw = null;
                ScheduleLink link = null;
                ArrayList links_list = new ArrayList(m_scheduleWrappers.length);
                try
                {
                    // Example: wrappers {A, null, B} give two links, A then B. An empty array
                    // gives a schedule with no links rather than an error.
                    for (int i = 0; i < m_scheduleWrappers.length; i++)
                    {
                        if (m_scheduleWrappers[i] != null)
                        {
                            schedule_fw = new NCFeatherWeightImpl(
                                    NCObjectType.SCHEDULE, 
                                    m_scheduleWrappers[i].getNCObjectId(),
                                    m_scheduleWrappers[i].getName(), 
                                    m_scheduleWrappers[i].getDescription());
                            link = new ScheduleLink(schedule_fw, true, true);
                            link.setSchedule(m_scheduleWrappers[i]);
                            link.setActive(isActive);
                            links_list.add(link);
                        }
                    }

                    // The list holds only the non-null wrappers' links, so the array has no null
                    // slots.
                    ScheduleLink[] schedule_links = new ScheduleLink[links_list.size()];
                    links_list.toArray(schedule_links);

                    task_schedule = new TaskScheduleImpl(schedule_links);
                    // Each call gets a new object id; updateNCObject later overwrites it with the
                    // existing id.
                    task_schedule.setNCObjectId(NCObjectId.createNew());
                    task_schedule.setTaskId(m_taskId);
                    task_schedule.setPriority(scheduleAdapter.getPriority());
                    task_schedule.setDeleteAfterLastRun(scheduleAdapter.getDeleteAfterLastRun());
                    // The adapter's scheduled-by store id becomes the schedule's owner store id.
                    task_schedule.setOwnerStoreID(scheduleAdapter.getScheduledByStoreID());
                    task_schedule.setTenantID(scheduleAdapter.getTenantId());

                    return task_schedule;
                } 
                catch (NCException e)
                {
                    // An NCException while building the links or the schedule becomes
                    // PERST_UNABLE_CREATE_OBJECT, tagged with the schedule type.
                    throw new ConverterException(I18NCode.PERST_UNABLE_CREATE_OBJECT, new Object[] { NCObjectType.SCHEDULE },e);
                }
            } 
            else
            {
                throw new ConverterException(I18NCode.AGENT_HAS_NO_SCHEDULE);
            }
        } 
        else
        {
            throw new ConverterException(I18NCode.SCHD_INCORRECT_ADAPTER);
        }
    }

    @Override
    public Object updateNCObject(Object adapter, Object object) throws ConverterException
    {
        INCObjectUpdate updateObject = (INCObjectUpdate) object;
        ITaskSchedule taskSchedule = (ITaskSchedule) updateObject.getObject();

        // This fails with the same exceptions as createNCObject, before the existing schedule is
        // touched.
        ITaskSchedule newOne = (ITaskSchedule) createNCObject(adapter);
        
        ScheduleLink[] oldLinks = taskSchedule.getScheduleLinks();
        ScheduleLink[] newLinks = newOne.getScheduleLinks();
       
        // Example: with old links for schedules A and B and new links for A and C, A's override
        // events are added to the new A link, B's events are dropped along with B, and C starts
        // with none. Matching uses the first new link with an equal schedule id.
        for (int i = 0; i < oldLinks.length; i++)
        {
             NCObjectId oldSchedID = oldLinks[i].getScheduleId();
            
            int j = 0;
            boolean found = false;
            while (j < newLinks.length && !found)  
            {
                 NCObjectId newSchedId = newLinks[j].getScheduleId();
            
                if (oldSchedID.equals(newSchedId))
                { 
                    // Found a corresponding schedule, copy override events to 
                    // new link.
                     found = true;
                     
                     Collection oldOverrideEvents = oldLinks[i].getOverrideEvents();
                     Iterator oldOverrideEventsIter = oldOverrideEvents.iterator();
                     while (oldOverrideEventsIter.hasNext())
                     {
                         newLinks[j].addOverrideEvent((Event)oldOverrideEventsIter.next());
                     }
                }
                else
                {
                    j++; 
                }
            }
        }
        // Keeping the old object id makes the fresh schedule stand in for the stored one; the
        // replacement goes into the wrapper, and the wrapper is returned.
        newOne.setNCObjectId(taskSchedule.getNCObjectId());
       
        updateObject.setObject(newOne);

        return object;
    }

    @Override
    public Object createAdapter(Object object) throws ConverterException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object updateAdapter(Object object, Object objectToUpdate) throws ConverterException
    {
        ITaskSchedule taskSchedule = (ITaskSchedule) object;
        ScheduleAdapter adapter = (ScheduleAdapter) objectToUpdate;

        // A null owner store id on the schedule leaves the adapter's current owner as it is.
        adapter.setActive(taskSchedule.isActive());
        if (taskSchedule.getOwnerStoreID() != null)
        {
            adapter.setOwnerStoreID(taskSchedule.getOwnerStoreID());
        }
        return adapter;
    }
}

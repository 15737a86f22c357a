package jaltevio.runtime;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.agent.ITask;
import jaltevio.runtime.task.FinalState;
import jaltevio.runtime.task.ITaskRunDetails;
import jaltevio.scheduling.nc.ITaskSchedule;

/**
 * Runs agents at specified times and manages and updates their schedules and internal state records
 */
public interface IRunTimeManager {

    /**
     * Constant UPDATE is used when objects have been added or
     * updated
     */
    public static final int UPDATE = 0;

    /**
     * Constant REMOVE is used when objects have been removed.
     */
    public static final int REMOVE = 1;

    /**
     * Called when a task, schedule or availability is added, updated, or removed from the schedule list. Responsible for
     * updating all requisite internal states as the result of this command
     *
     * @param aTask          the added, updated or removed object
     * @param aUpdateOrRemove one of IRunTimeManager.UPDATE or IRunTimeManager.REMOVE
     */
    public void updateLiveEnvironment(Object aTask, int aUpdateOrRemove);

    public void loadSchedules();

    public void runTask(NCObjectId taskId, IDetailsUpdater detailsUpdater);

    /**
     * Runs a task with given options
     *
     * @param taskId         NCObjectId of the task
     * @param detailsUpdater updater of the task run details
     * @param options        options to pass
     */
    public void runTask(NCObjectId taskId, IDetailsUpdater detailsUpdater, Option[] options);

    public void activateService(Runnable aServiceRunnable, String aServiceName);

    /**
     * RunTaskThread calls taskRunCompleted once at the end of every run, whether or not the run
     * threw.
     */
    public void runTask(ITask aTask, ITaskSchedule aSchedule, ITaskRunDetails details);

    /**
     * Called from RunTaskThread when the task's detection option is DELAY.
     */
    public void activateTaskDelay(ITask aTask);

    /**
     * Called from RunTaskThread when the task's detection option is STOP.
     */
    public void deactivateSchedules(NCObjectId taskId);

    public void activateSchedules(NCObjectId taskId);

    /**
     * RunTaskThread creates each run thread in this group.
     */
    public ThreadGroup getThreadGroup();

    public void activateEscalationSchedules(ITask aTask);

    public void deactivateEscalationSchedules(ITask aTask);

    public void taskRunCompleted(ITask aCompletedTask);

    public void stopAllagents();

    public void updateTaskLog(NCObjectId aTaskId, NCObjectId aLogId, FinalState aFinalState);

    public boolean isAgentRunning(NCObjectId aTaskId);

    public boolean purgeScheduler();
}

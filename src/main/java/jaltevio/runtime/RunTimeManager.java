package jaltevio.runtime;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jaltevio.datatier.DTException;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.helperoptions.HelperOptionWithParam;
import jaltevio.datatier.scheduling.IJDBCDhTaskSchedule;
import jaltevio.debug.Debug;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.ObjectIdAndTypeWrapper;
import jaltevio.persist.PersistManagerException;
import jaltevio.runtime.task.FinalState;
import jaltevio.runtime.task.ITaskRunDetails;
import jaltevio.runtime.task.RunTaskThread;
import jaltevio.runtime.task.TaskRunDetailsImpl;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.Scheduler;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NCSchedulable;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.scheduling.nc.TaskScheduleImpl;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.starter.ProcessType;
import jaltevio.starter.SingletonServiceProvider;

/**
 *
 * một thread group chứa một tập hợp các nhóm thread và các luồng
 * Manages lifecycle of RunTask threads.
 */
public final class RunTimeManager extends ThreadGroup implements IRunTimeManager {

    /**
     * Marks each thread that has already passed the locked creation check once. Later calls from
     * that thread read the instance without taking the lock.
     */
    private static ThreadLocal initHolder = new ThreadLocal();
    private static IRunTimeManager instance = null;
    /**
     * Lưu trữ OID của các tác vụ (agent) đang chạy, cùng với lịch trình của chúng
     */
    private Map m_runningTasks = null;
    /**
     * Lưu trữ các OID của lịch trình, đại diện cho sự thay đổi trạng thái cho
     * các TaskSchedules. OID chỉ được duy trì
     * cho các agent đang chạy, khi kích hoạt hoặc hủy kích hoạt
     * lịch trình dẫn đến thay đổi trạng thái
     */
    private Map m_taskScheduleStateChanges = null;
    private Scheduler m_scheduler = null;
    /**
     * nếu = true sẽ cho phép tạo các tác vụ mới (agent)
     */
    private boolean m_canActivateTasks;
    /**
     * thời gian chờ (ms) khi dừng các thread
     */
    private long m_waitPeriod = 2000;
    /**
     * false for CR1 delivery processes, which have no database
     */
    private boolean m_dataBaseAvailable;
    private static final int DEFAULT_MAX_RUNTASK_THREADS = 20;
    private int m_maxTaskThreads = DEFAULT_MAX_RUNTASK_THREADS;
    private int m_currentTaskThreads = 0;

    /**
     * The group is created as a child of the caller's group and is named
     * "SingletonRunTimeManager".
     */
    protected RunTimeManager(ThreadGroup parent) {
        super(parent, "SingletonRunTimeManager");

        // A daemon group is destroyed automatically when its last thread ends. Keeping it
        // non-daemon lets the group outlive idle periods with no task threads, so it is only
        // destroyed by stopAllagents.
        this.setDaemon(false);//ko phải luồng ngầm
        m_canActivateTasks = true;

        m_scheduler = Scheduler.getInstance();

        // Both maps are read and written by caller threads, task threads (taskRunCompleted) and
        // uncaughtException, so every single operation is synchronized. A get followed by a remove
        // is still not atomic.
        m_runningTasks = Collections.synchronizedMap(new HashMap());
        m_taskScheduleStateChanges = Collections.synchronizedMap(new HashMap());

        ProcessType type = SingletonServiceProvider.getInstance().getProcessType();
        // Only CR1_delivery processes run without a database. For them, runTask never stores
        // schedules and updateScheduling never deletes tasks.
        m_dataBaseAvailable = (!ProcessType.CR1_delivery.equals(type));


        /**
         * Read the number of tasks that can run simultaneously
         */
        try {
            String runTaskMaxThreadsString = CRNProperties.getInstance().getProperty("run.task.max.threads");
            // The field is only assigned when parsing succeeds, so a missing or non-numeric
            // property leaves the default of 20.
            m_maxTaskThreads = Integer.parseInt(runTaskMaxThreadsString);
            String msg = "Run Task Threads max count set to " + m_maxTaskThreads;
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug(msg);
        } catch (PropertiesException e) {
            String s = "Error retrieving property '" + "run.task.max.threads" + "'.  Property is either not set, or is badly configured. " + " SDS will use default value of :" + DEFAULT_MAX_RUNTASK_THREADS;

            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.GEN_THROWABLE_ERROR, new String[]{s});


        } catch (NumberFormatException e) {
            // This is the same message as for a missing property; a non-numeric value is reported
            // as "either not set, or is badly configured".
            String s = "Error retrieving property '" + "run.task.max.threads" + "'.  Property is either not set, or is badly configured. " + " SDS will use default value of :" + DEFAULT_MAX_RUNTASK_THREADS;

            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.OTH_PROPS_ERROR);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.GEN_THROWABLE_ERROR, new String[]{s});

        }

    }

    /**
     * If a database-exists check was done during init - use the result here
     */
    private boolean databaseAvailable() {
        return m_dataBaseAvailable;

    }

    /**
     * Obtain reference to the instance. A ThreadLocal marks the threads that
     * have already passed the synchronized creation check.
     */
    public static IRunTimeManager getInstance() {

        // Only a thread that has not called this before takes the lock. Each thread calling for
        // the first time sets its own marker.
        if (initHolder.get() == null) {
            synchronized (RunTimeManager.class) {
                if (null == instance) {
                    // The manager is created as a child of the caller's ThreadGroup
                    ThreadGroup parent = Thread.currentThread().getThreadGroup();
                    instance = new RunTimeManager(parent);

                }
            }
            initHolder.set(Boolean.TRUE);
        }

        return instance;
    }

    /**
     * Edits applied to a schedule ts must be propagated to the schedulable sd
     * in the scheduling Queue. Action 0 adds or updates, action 1 removes.
     */
    public void updateLiveEnvironment(Object object, int action) {

        // Action 0 accepts only ITaskSchedule and NcScheduleWrapper, and other objects are
        // ignored. Any action other than 0 or 1 does nothing.
        if (action == 0) {
            if (object instanceof ITaskSchedule) {
                updateScheduling((ITaskSchedule) object);
            } else if (object instanceof NcScheduleWrapper) {
                final NcScheduleWrapper wrapper = (NcScheduleWrapper) object;
                updateLiveEnvironment(wrapper);
            }
        } else if (action == 1) {
            removeFromLiveEnvironment(object);
        }

    }

    /**
     * Khi một đối tượng (SDS Task) bị xóa khỏi hệ thống, nó cũng phải bị xóa
     * khỏi trình lập lịch trình.     */
    private void removeFromLiveEnvironment(Object object) {
        if (object instanceof ITaskSchedule) {
            // A schedule carrying only the id is removed from the scheduler
            final NCObjectId taskScheduleId = ((ITaskSchedule) object).getNCObjectId();
            // Only the id is carried over, so the scheduler entry for this id is handled through
            // updateScheduling without loading the schedule from the repository.
            ITaskSchedule ts = createDummyISchedulable(taskScheduleId);

            updateScheduling(ts);
        } else if (object instanceof ObjectIdAndTypeWrapper) {
            final ObjectIdAndTypeWrapper wrapper = (ObjectIdAndTypeWrapper) object;

            // Wrappers of any other object type, and wrappers with a null id, are ignored.
            if (wrapper.getObjectType().equals(NCObjectType.TASK_SCHEDULE)) {
                final NCObjectId taskScheduleId = wrapper.getObjectId();
                if (null != taskScheduleId) {
                    ITaskSchedule ts = createDummyISchedulable(taskScheduleId);
                    updateScheduling(ts);
                }

            }

        }


    }

    /**
     * Every TaskSchedule for a changed schedule is to be reloaded and updated
     * in the Scheduler queue
     */
    private void updateLiveEnvironment(NcScheduleWrapper scheduleWrapper) {
        // The trimmed id string is the query parameter selecting every task schedule that uses
        // this schedule.
        String scheduleIDString = scheduleWrapper.getNCObjectId().toString().trim();
        HelperOption helper_option = new HelperOptionWithParam(HelperOptionImpl.TASKSCHEDULE_FROM_SCHEDULE_ID, new String[]{scheduleIDString});
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        Iterator iter = null;

        try {
            iter = pm.getObjectList(NCObjectType.TASK_SCHEDULE, null, helper_option);

            // A null iterator is treated the same as an empty result.
            while (iter != null && iter.hasNext()) {
                ITaskSchedule taskSchedule = (ITaskSchedule) iter.next();

                updateScheduling(taskSchedule);
            }
        } catch (PersistManagerException ex) {
            String errMsg = "RunTimeManager.updateLiveEnvironment() - taskSchedules not loaded: id= ";
            String idString = NCObjectIdUtil.instance().getSqlString(scheduleWrapper.getNCObjectId());

            // getSqlString may return null, so the log shows the text "null" instead.
            if (null == idString) {
                idString = "null";
            }


            if (Debug.debug) {
                System.out.println(errMsg);
            }

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);

            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR,
                    I18NCode.MSG_RUNTIMEMANAGERLOADSCHEDULES_TASKSCH,
                    ap);

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR,
                    I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECTS_TASK_SCHEDULE,
                    new String[]{idString},
                    ap);
        }


    }

    /**
     * Returns the first task schedule found for the task. It returns null when none exists or the
     * load fails. When several exist, an error is logged and the first one is still returned.
     */
    private ITaskSchedule getTaskScheduleByTask(NCObjectId taskId) {
        HelperOption helper_option = new HelperOptionWithParam(HelperOptionImpl.TASKSCHEDULE_FROM_TASK_ID, new String[]{taskId.toString()});

        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();

        Iterator iter = null;

        ITaskSchedule taskSchedule = null;
        String errMsg = "";

        try {
            iter = pm.getObjectList(NCObjectType.TASK_SCHEDULE, null, helper_option);
            if (iter != null && iter.hasNext()) {
                taskSchedule = (ITaskSchedule) iter.next();
            }
            if (iter != null && iter.hasNext()) {
                errMsg = "RunTimeManager.updateLiveEnvironment(ITask) - taskSchedule not unique for task: ";

                if (Debug.debug) {
                    System.out.println(errMsg);
                }
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_SCHEDULE_OBJECT_IS_NOT_UNIQUE, new String[]{taskSchedule.getNCObjectId().toString()}, ap);
            }

        } catch (PersistManagerException ex) {
            errMsg = "RunTimeManager.updateLiveEnvironment() - taskSchedule not loaded for given task";

            if (Debug.debug) {
                System.out.println(errMsg);
            }

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_RUNTIMEMANAGERLOADSCHEDULES_TASKSCH, ap);
        }
        return taskSchedule;
    }

    /**
     * Loads all task schedules into the scheduler on a separate thread, if the
     * scheduler asks for its queue to be initialised on restart
     */
    public void loadSchedules() {
        // Loading runs only when the scheduler asks for its queue to be initialised on restart. It
        // runs on its own thread so the caller is not blocked by a full repository scan.
        if (m_scheduler.initialiseQueueOnRestart()) {
            final Runnable loader = new Runnable() {

                public void run() {
                    loadSchedulesRun();
                }
            };
            // The loader thread is created in this group, so stopAllagents also waits for it and
            // interrupts it.
            Thread loaderThread = new Thread(this, loader, "scheduler loader");
            loaderThread.start();
        }

    }

    private void loadSchedulesRun() {
        if (Debug.debug) {
            System.out.println("RunTime is loading TaskSchedules into the Scheduler...");
        }

        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        Iterator iter = null;

        try {
            // The null principal means no user filter is applied, so every task schedule is
            // loaded.
            iter = pm.getObjectList(NCObjectType.TASK_SCHEDULE, (Principal) null);

            while (iter != null && iter.hasNext()) {
                ITaskSchedule taskSchedule = (ITaskSchedule) iter.next();

                updateScheduling(taskSchedule);
            }

        } catch (PersistManagerException ex) {
            String errMsg = "RunTimeManager.loadSchedules() - taskSchedules not loaded";

            if (Debug.debug) {
                System.out.println(errMsg);
            }

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_RUNTIMEMANAGERLOADSCHEDULES_TASKSCH, ap);
        }

        if (Debug.debug) {
            System.out.println("RunTime TaskSchedule loading complete");
        }

    }

    /**
     * Creates a task schedule carrying only the given id
     */
    private ITaskSchedule createDummyISchedulable(NCObjectId id) {

        ITaskSchedule ts = new TaskScheduleImpl();

        ts.setNCObjectId(id);

        return ts;
    }

    /**
     * Run a task NBK this method is called by an external agent and the
     * taskSchedule is retrieved from the database
     */
    public void runTask(NCObjectId nid, IDetailsUpdater updater) {
        this.runTask(nid, updater, null);
    }

    /**
     * Run a task NBK this method is called by an external agent and the
     * taskSchedule is retrieved from the database
     */
    public void runTask(NCObjectId nid, IDetailsUpdater updater,
            Option[] opts) {
        if (!m_canActivateTasks) {
            return;
        }

        ITaskSchedule taskSchedule = getTaskScheduleByTask(nid);

        // The event starts as SCHEDULED. The updater may change the run details before the task is
        // started.
        IEventId eventId = new EventId(nid, null);
        Event event = new Event(EventStatus.SCHEDULED, eventId);
        ITaskRunDetails taskRunDetails = new TaskRunDetailsImpl(event, taskSchedule, null);
        taskRunDetails.setTaskOptions(opts);

        if (updater != null) {

            updater.updateTaskRunDetails(taskRunDetails);
        }

        // The task is passed as null, so runTask loads it from the schedule's task id.
        runTask(null, taskSchedule, taskRunDetails);
    }

    /**
     * Waits until fewer than m_maxTaskThreads task threads are running
     */
    private RunTaskThread getThread(ITask task, ITaskSchedule taskSchedule,
            ITaskRunDetails taskRunDetails) {
        synchronized (this) {
            // The condition is re-checked after every wake-up. Slots are freed and waiters woken
            // only in taskRunCompleted. An interrupt does not end the wait; the loop keeps
            // waiting.
            while (m_currentTaskThreads >= m_maxTaskThreads) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // The slot is counted before the thread object exists. It is released in the finally
            // block of taskRunCompleted.
            m_currentTaskThreads++;
        }
        RunTaskThread result = new RunTaskThread(this, task, taskSchedule, taskRunDetails);
        return result;
    }

    /**
     * Run a task NBK this method is called when a schedule is triggered and the
     * taskSchedule is passed...so no database call is required
     */
    public void runTask(ITask task, ITaskSchedule taskSchedule,
            ITaskRunDetails taskRunDetails) {
        boolean deleteAfterLastRun = false;
        // Only a final run (no next run date) of a schedule marked delete-after-last-run sets the
        // flag. Such a schedule is not stored, because it is about to be deleted.
        if (taskRunDetails.getTaskNextRunDate() == null)
        {
            if (taskSchedule.getDeleteAfterLastRun()) {
                deleteAfterLastRun = true;
            }
        }

        // Transient schedules and processes without a database are never stored here.
        if (taskSchedule.isTransient()) {
        } else if ((!databaseAvailable())) {
        } else if (!deleteAfterLastRun) {
            // False means the scheduler queue is not touched by this store.
            storeTaskScheduleFromThread(taskSchedule, false);
        }

        // The shutdown check comes after the store, so schedule state is still saved during
        // shutdown, but no thread is started.
        if (!m_canActivateTasks) {
            return; // SDS shutdown -- don't continue
        }


        NCObjectId taskId = taskSchedule.getTaskId();



        if (task == null) {
            task = getTask(taskId);
        }

        // When the task is missing, only warnings are logged. The task is not recorded as running
        // and no thread slot is taken.
        if (task == null) {

            AuditProperties ap2 = AuditPropUtil.doProps(getClass(), "Warning");

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN,
                    I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE,
                    new String[]{taskId.toString()}, ap2);

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.MSG_OBJECT_IS_NULL, ap2);
        } else {
            // The task is recorded before a slot is acquired. While getThread blocks,
            // isAgentRunning already reports the task as running.
            m_runningTasks.put(task.getNCObjectId(), taskSchedule);
            Thread taskThread = getThread(task, taskSchedule, taskRunDetails);

            if (taskThread != null) {
                taskThread.start();
            }

        }


    }

    /**
     * This method is called on the completion of a task run. It applies pending
     * schedule state changes, removes the task from the running task list,
     * deletes the task after its last run if so configured and frees a thread slot
     */
    public void taskRunCompleted(ITask task)
    {
        try {
            NCObjectId taskId = task.getNCObjectId();
            ITaskSchedule taskSchedule = (ITaskSchedule) m_runningTasks.get(taskId);

            // An untracked task still drops any pending state change. The return still passes
            // through the finally block, so the slot is released.
            if (null == taskSchedule) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN,
                        I18NCode.MSG_RUNTIMEMANAGERTASKRUNCOMPLETED,
                        new String[]{taskId.toString()}, ap);

                m_taskScheduleStateChanges.remove(taskId);
                return;
            }

            // State changes recorded by activateTaskDelay, activateSchedules or
            // deactivateSchedules during the run are applied to the scheduler only now.
            if (null != m_taskScheduleStateChanges.remove(taskId)) {
                updateScheduling(taskSchedule);

            }

            Date nextExec = taskSchedule.getNextExecution();
            boolean deleteAfterLastRun = false;


            if (nextExec == null) {
                if (taskSchedule.getDeleteAfterLastRun()) {

                    deleteAfterLastRun = true;
                }

            }

            // The task is removed before the delete, so isAgentRunning is already false while the
            // task is being deleted.
            m_runningTasks.remove(taskId);

            if (deleteAfterLastRun) {
                deleteTaskAndTaskSchedule(task, taskSchedule);
            }
        } finally {
            // This runs on every path, including exceptions and untracked tasks, so one slot is
            // freed per call. The count is clamped at zero if completions outnumber starts.
            // notifyAll wakes every thread waiting in getThread.
            synchronized (this) {
                m_currentTaskThreads--;
                if (m_currentTaskThreads < 0) {
                    m_currentTaskThreads = 0;
                }
                notifyAll();
            }
        }


    }

    /**
     * Activates the delay on the running task's schedule. A state change is
     * recorded so that the scheduler queue is updated when the task completes
     */
    public void activateTaskDelay(ITask task) {
        NCObjectId taskId = task.getNCObjectId();
        // Precondition: the task is currently running. For any other task, taskSchedule is null
        // here.
        ITaskSchedule taskSchedule = (ITaskSchedule) m_runningTasks.get(taskId);

        boolean stateChanged = taskSchedule.activateDelay();


        if (stateChanged) {
            // The change is only recorded here; taskRunCompleted or uncaughtException applies it
            // to the scheduler.
            m_taskScheduleStateChanges.put(taskId, taskSchedule);
        }
    }

    /**
     * Stores the task schedule in its own transaction, optionally updating the
     * scheduler as well
     */
    private void storeTaskScheduleFromThread(ITaskSchedule taskSchedule,
            boolean updateScheduling) {
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();


        Exception exception = null;
        JDBCConnection connection = null;
        try {
            connection = NCConnection.instance().getConnectionFactory().createConnection();
            // With auto-commit off, the store is either committed or rolled back as a whole in the
            // finally block below.
            connection.setAutoCommit(false);
            IJDBCDhTaskSchedule tshelper = (IJDBCDhTaskSchedule) pm.getDataHelper(NCObjectType.TASK_SCHEDULE);
            tshelper.store(connection, taskSchedule);

            if (updateScheduling) {
                updateScheduling(taskSchedule);
            }

        } catch (SQLException ex) {
            exception = ex;

        } catch (DTException ex) {
            exception = ex;

        } catch (PersistManagerException ex) {
            exception = ex;
        } finally {
            if (exception != null) {
                try {
                    connection.rollback();
                } catch (SQLException e) {
                    SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e);
                } finally {
                    SqlResourceCloser.releaseConnection(connection);
                }
                SDSLogger.getLogger(EventManagementCategory.TRACE).debug(exception);
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
                SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,
                        I18NCode.MSG_FAILED_TO_UPDATE_TASKSCHEDULE_AT_RUNTIME,
                        new String[]{taskSchedule.getNCObjectId().toString()}, ap);
            } else {
                try {
                    connection.commit();
                } catch (SQLException e) {
                    SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e);
                } finally {
                    SqlResourceCloser.releaseConnection(connection);
                }
            }
        }

    }

    /**
     * Activates the escalation schedules of the given task; if their state
     * changed, the scheduler is updated and the task schedule stored
     */
    public void activateEscalationSchedules(ITask escalationTask) {
        NCObjectId taskId = escalationTask.getNCObjectId();
        ITaskSchedule taskSchedule = getTaskScheduleByTask(taskId);
        if (null != taskSchedule) {

            // The scheduler is updated first. The store is then called with false so the scheduler
            // is not updated a second time.
            boolean stateChanged = taskSchedule.activateEscalationSchedules();
            if (stateChanged) {
                updateScheduling(taskSchedule);

                storeTaskScheduleFromThread(taskSchedule, false);
            }
        }
    }

    /**
     * Nothing to do
     */
    public void deactivateEscalationSchedules(ITask task) {
    }

    /**
     * Deactivates the schedules of the task. If the task isn't running, the
     * task schedule is stored and the scheduler updated now; otherwise the
     * state change is applied when the task completes
     */
    public void deactivateSchedules(NCObjectId taskId) {
        // For a running task the change is deferred to taskRunCompleted and not stored here. For a
        // task that is not running, the schedule is stored and the scheduler updated, but only
        // when the state actually changed.
        ITaskSchedule taskSchedule = (ITaskSchedule) m_runningTasks.get(taskId);
        if (taskSchedule == null) {
            taskSchedule = getTaskScheduleByTask(taskId);

            if (taskSchedule != null && taskSchedule.deactivateSchedules()) {
                storeTaskScheduleFromThread(taskSchedule, true);
            }
        } else {
            taskSchedule.deactivateSchedules();
            m_taskScheduleStateChanges.put(taskId, taskSchedule);
        }
    }

    /**
     * Activates the schedules of the task and stores the task schedule. If the
     * task is running, the scheduler is also updated when the task completes
     */
    public void activateSchedules(NCObjectId taskId) {
        ITaskSchedule taskSchedule = (ITaskSchedule) m_runningTasks.get(taskId);

        if (taskSchedule == null) {
            taskSchedule = getTaskScheduleByTask(taskId);

            if (taskSchedule != null && taskSchedule.activateSchedules()) {
                storeTaskScheduleFromThread(taskSchedule, true);
            }
        } else {
            // A running task's schedule is stored right away, and the scheduler is updated again
            // when the run completes. The change is recorded whether or not the state changed.
            taskSchedule.activateSchedules();
            storeTaskScheduleFromThread(taskSchedule, true);
            m_taskScheduleStateChanges.put(taskId, taskSchedule);
        }
    }

    /**
     * Deals with the exception from the RunTaskThreads if not caught inside
     */
    public void uncaughtException(Thread t, Throwable e) {
        if (t instanceof RunTaskThread) {
            RunTaskThread taskThread = (RunTaskThread) t;

            NCObjectId taskId = taskThread.getTaskId();

            // A task thread that died uncaught still has its pending state change applied and is
            // removed from the running list.
            if (m_runningTasks.containsKey(taskId)) {
                ITaskSchedule taskSchedule = (ITaskSchedule) m_runningTasks.get(taskId);

                if (null != m_taskScheduleStateChanges.remove(taskId)) {
                    updateScheduling(taskSchedule);
                }

                m_runningTasks.remove(taskId);
            }

        } else {
            // Threads that are not task threads get the default ThreadGroup handling.
            super.uncaughtException(t, e);
        }

    }

    /**
     * Returns this thread group
     */
    public ThreadGroup getThreadGroup() {
        return this;
    }

    /**
     * Update the scheduler with the next execution of the given ITaskSchedule;
     * a schedule without one is removed and, if configured, deleted
     */
    private void updateScheduling(ITaskSchedule taskSchedule) {
        ISchedulable schedulable = new NCSchedulable(taskSchedule);
        Date nextExecuteRequest = schedulable.getNextExecution();

        String nextRunDateString = null == nextExecuteRequest ? "NULL" : nextExecuteRequest.toString();

        if (null == nextExecuteRequest) {
            // Removing first means the schedule ends up queued at most once, at its new time. A
            // schedule without a next execution is only removed.
            m_scheduler.remove(schedulable);
            // Deletion needs a database, the delete-after-last-run flag, and no suspended events
            // on any schedule link.
            if (databaseAvailable() && taskSchedule.getDeleteAfterLastRun() && !hasSuspendedEvents(taskSchedule)) {
                ITask task = getTask(taskSchedule.getTaskId());
                deleteTaskAndTaskSchedule(task, taskSchedule);
            }
        } else {
            m_scheduler.remove(schedulable);

            m_scheduler.add(schedulable, nextExecuteRequest);

        }

    }

    /**
     * A held event has not run yet: its task schedule is kept
     */
    private static boolean hasSuspendedEvents(ITaskSchedule taskSchedule) {
        ScheduleLink[] links = taskSchedule.getScheduleLinks();
        // A null links array counts as having no suspended events.
        for (int i = 0; links != null && i < links.length; i++) {
            if (!links[i].getSuspendedEvents().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for a task thread to finish and interrupts it if it is still alive
     */
    private void stopOnetask(RunTaskThread taskThread) {
        NCObjectId taskId = taskThread.getTaskId();

        try {
            // This waits at most m_waitPeriod (2000 ms by default) before the thread is
            // interrupted.
            taskThread.join(m_waitPeriod);
        } catch (InterruptedException ex) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, null,
                    new String[]{taskThread.getName() + " is interrupted"});

        }

        if (taskThread.isAlive()) {

            if (Debug.debug) {
                String s = taskThread.getName() + " with id, " + taskId
                        + " will be interrupted";
                SDSLogger.getLogger(EventManagementCategory.TRACE).debug(s);
            }
            taskThread.interrupt();

            Thread.yield();
        }
    }

    /**
     * Waits for a thread to finish and then destroys it
     *
     */
    private void killThread(Thread thread) {
        if (thread.isAlive()) {
            try {

                thread.join(m_waitPeriod);

            } catch (InterruptedException e) {
            }

            thread.interrupt();

        }
    }

    /**
     * Stops accepting new tasks, stops all threads of this group and destroys it
     *
     */
    public synchronized void stopAllagents() {
        synchronized (this) {
            // The flag is cleared first, so runTask starts no new threads while the group is being
            // stopped.
            m_canActivateTasks = false;
        }
        // activeCount is only an estimate. enumerate fills at most threads.length entries,
        // including threads of subgroups, and threads started after the count are missed.
        int activeThreads = activeCount();
        Thread[] threads = new Thread[activeThreads];

        int placedThreads = enumerate(threads, true);

        RunTaskThread oneTaskThread = null;
        // Each living thread is joined for up to m_waitPeriod in turn. For example, 5 threads that
        // do not finish can take up to 5 × 2000 ms = 10 s.
        for (int counter = placedThreads - 1; counter >= 0; counter--) {
            if (threads[counter] instanceof RunTaskThread) {
                oneTaskThread = (RunTaskThread) threads[counter];
                stopOnetask(oneTaskThread);

            } else {
                killThread(threads[counter]);

            }

        }

        // This interrupts every thread still left in the group and its subgroups.
        interrupt();
        Thread.yield();



        try {
            // destroy throws IllegalThreadStateException while the group still has threads or is
            // already destroyed. That exception is only printed in debug mode.
            this.destroy();
        } catch (IllegalThreadStateException ex) {
            if (Debug.debug) {
                ex.printStackTrace(System.err);
            }
        }
    }

    /**
     * Starts a service on a new thread in this group
     *
     */
    public void activateService(Runnable service, String name) {
        // Service threads belong to this group so stopAllagents stops them as well.
        Thread serviceThread = new Thread(this, service, name);
        serviceThread.start();
    }

    /**
     * Nothing to do
     */
    public void updateTaskLog(NCObjectId taskId, NCObjectId logId,
            FinalState state) {
    }

    /**
     * Returns true if the taskId passed in is associated with a task that is
     * currently running and false otherwise.
     */
    public boolean isAgentRunning(NCObjectId id) {

        return m_runningTasks.containsKey(id);
    }

    /**
     * Retrieve a task given its id
     */
    private ITask getTask(NCObjectId taskId) {
        ITask task = null;

        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        try {
            // Returns null when the load fails; callers check for that.
            task = (ITask) pm.findNCObjectConsumerCopyByOid(taskId, NCObjectType.AGENT);
        } catch (PersistManagerException ex) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");

            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN,
                    I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE,
                    new String[]{taskId.toString()}, ap);
        }

        return task;
    }

    /**
     * Removes all entries from the scheduler
     */
    public boolean purgeScheduler() {
        return m_scheduler.removeAll();
    }

    /**
     * Deletes the task, its task schedule, recipients, schedules and published
     * guid link in one transaction
     *
     */
    private void deleteTaskAndTaskSchedule(ITask task, ITaskSchedule taskSchedule) {
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        JDBCConnection connection = null;

        Exception exception = null;

        try {
            connection = NCConnection.instance().getConnectionFactory().createConnection();
            connection.setAutoCommit(false);

            // All deletes share one connection with auto-commit off, so any failure rolls back the
            // whole set.
            pm.delete(taskSchedule.getNCObjectId(), NCObjectType.TASK_SCHEDULE, null, connection);
            pm.delete(task.getNCObjectId(), NCObjectType.TASK, null, connection);

            deleteRecipients(task, pm, connection);
            deleteSchedules(taskSchedule, pm, connection);

            deleteGuidLink(task, connection);

            connection.commit();
        } catch (SQLException ex) {
            exception = ex;
        } catch (PersistManagerException ex) {
            exception = ex;
        } catch (PublishedGuidException ex) {
            exception = ex;
        } finally {
            if (exception != null) {
                try {
                    connection.rollback();
                } catch (SQLException e) {
                } finally {
                    SqlResourceCloser.releaseConnection(connection);
                }
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");

                SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR,
                        I18NCode.MSG_FAILED_TO_DELETE_TASK_AND_TASK_SCHEDULE_AFTER_LAST_RUN, new String[]{taskSchedule.getTaskId().toString(), taskSchedule.getNCObjectId().toString()}, ap);

            } else {
                SqlResourceCloser.releaseConnection(connection);
            }

        }


    }

    /**
     * Private helper used by deleteTaskAndTaskSchedule
     */
    private void deleteRecipients(ITask task, IPersistManager pm,
            Connection conn) throws PersistManagerException {
        // Every recipient linked from every message of the task is deleted.
        Iterator iter = task.getMessages();

        while (iter.hasNext()) {
            IMessageStruct message = (IMessageStruct) iter.next();
            IRecipientLink[] links = message.getRecipientLinks();


            for (int i = 0; i < links.length; i++) {
                pm.delete(links[i].getRecipientId(), NCObjectType.RECIPIENT, null, conn);
            }

        }

    }

    /**
     * Private helper used by deleteTaskAndTaskSchedule
     */
    private void deleteSchedules(ITaskSchedule taskSchedule,
            IPersistManager pm, Connection conn) throws PersistManagerException {
        ScheduleLink[] links = taskSchedule.getScheduleLinks();

        for (int i = 0; i < links.length; i++) {
            pm.delete(links[i].getScheduleId(), NCObjectType.NC_SCHEDULE, null, conn);
        }
    }

    /**
     * Private helper used by deleteTaskAndTaskSchedule
     */
    private void deleteGuidLink(ITask task, Connection conn) throws PublishedGuidException {

        // The guid is read and deleted on the same connection, inside the same transaction as the
        // other deletes.
        String guid = PublishedGuidPersist.getInstance().getGuid(conn, task.getNCObjectId());
        PublishedGuidPersist.getInstance().deleteGuid(conn, guid);

    }
}

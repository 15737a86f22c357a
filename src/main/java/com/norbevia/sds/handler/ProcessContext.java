package com.norbevia.sds.handler;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.ems.event.FutureEventsContext;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.adapter.ScheduleSynchInputAdapter;
import com.norbevia.sds.adapter.ScheduleSynchOutputAdapter;
import com.norbevia.sds.event.EventsContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;

/**
 * The context passed into every Handlers to provide access to various objects needed by the Handlers.  
 * 
 * The context is similar to an HttpServlet request.  The ProcessHandler.invoke() call is analogous to the HttpServlet.service() method.
 * The invoke() is called by the Handler framework, passing in the context object that contains the getConnection method for example to 
 * provide access to a database connection.
 */
public class ProcessContext
{
  /**********************************************************************************************************
   * Start variable declaration
   **********************************************************************************************************/
  private NCObjectType m_type;

  /**
   * Fields start null unless initialised here. The checked getters below turn a null into
   * OTH_MISSING_CONTEXT_OBJECT, and passing null to a setter makes that getter throw again.
   */
  private ScheduleAdapter m_adapter;

  private ITask m_task;

  private NCObjectId m_taskId;

  private ITaskSchedule m_taskSchedule;

  private NcScheduleWrapper m_ncScheduleWrapper;

  /**
   * Created eagerly so getRuntimeUpdateList and addRuntimeUpdate never see null, unlike the
   * feather-weight list.
   */
  private List m_runtime_schedules = new ArrayList();

  private IRecipient m_recipient;

  private JDBCConnection m_connection;

  private Schedule[] m_schedules;

  private EventsContext m_eventsContext;

  private FutureEventsContext m_futureEventsContext;

  private BiBusHeader m_bibusheader;

  /**
   * Stays null until the first addFeatherWeights call; getFeatherWeights relies on that null to
   * report that none were ever added.
   */
  private ArrayList m_feather_weights;

  private ScheduleSynchOutputAdapter[] m_schedule_output_adapters;

  private ScheduleSynchInputAdapter[] m_schedule_input_adapters;

  /**
   * 
   * ObjectUpdate
   */
  private INCObjectUpdate m_taskUpdate;

  private INCObjectUpdate m_taskScheduleUpdate;

  private INCObjectUpdate m_ncScheduleUpdate;

  private INCObjectUpdate m_recipientUpdate;

  private String m_requestID = null;

  // generic property storage
  private Map properties;
  
  private String[] m_taskIds;
  
  private String m_trigger_id = null;
  private String m_producer_id = null;
  private String m_document_version_id = null;
  private NCObjectId[] m_triggeredTasks = null;
  
  // trigger folders
  private Set m_folders = null;
  
  // security information
  private boolean m_hasCanUseMonitorActivityToolCapability = false;
  /**
   * Like the capability flag above, this defaults to false, so a context whose setters were never
   * called reports neither.
   */
  private boolean m_isCredentialOwner = false;
  private Account m_userAccount = null;
  /**
   * Only stored here; nothing in this class throws it, so a handler must read getSecurityFault to
   * act on it.
   */
  private ProcessHandlerException m_securityFault = null;

  private Option[] triggerOptions = null;
  
  /**********************************************************************************************************
   * End variable declaration
   **********************************************************************************************************/
  
  /**********************************************************************************************************
   * Start Methods
   **********************************************************************************************************/
  public ProcessContext()
  {
    // Created once per context, so getProperty and setProperty never see a null map. HashMap
    // accepts null keys and values, so a null from getProperty does not tell an absent key from a
    // stored null.
    properties = new HashMap();
  }

  /**
   * Returns the stored property for the given key.
   * 
   * @param key
   * @return Object
   */
  public Object getProperty(Object key)
  {
    return properties.get(key);
  }

  /**
   * Stores a property under the given key.
   * 
   * @param key
   * @param value
   */
  public void setProperty(Object key, Object value)
  {
    properties.put(key, value);
  }

  //GET methods
  public JDBCConnection getConnection() throws ProcessHandlerException
  {
    // Only null counts as missing. The message carries just the class name, so the four
    // INCObjectUpdate getters give identical messages, as do the String getters.
    if (m_connection == null) {
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { JDBCConnection.class.getName() });
    }

    return m_connection;
  }
  
  /**
   * Allow an Array of update calls to be pushed onto the context
   * @return List 
   */
  public List getRuntimeUpdateList()
  {
    // Returns the live list, not a copy: entries a caller adds or removes are what later handlers
    // see.
    return m_runtime_schedules;
  }
  
  /**
   * @return NcScheduleWrapper
   */
  public NcScheduleWrapper getNcSchedule() throws ProcessHandlerException
  {
    if (m_ncScheduleWrapper == null) {
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { NcScheduleWrapper.class.getName() });
    }

    return m_ncScheduleWrapper;
  }

  /**
   * @return INCObjectUpdate
   */
  public INCObjectUpdate getNcScheduleUpdate() throws ProcessHandlerException
  {
    if (m_ncScheduleUpdate == null) {
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { INCObjectUpdate.class.getName() });
    }

    return m_ncScheduleUpdate;
  }

  /**
   * @return IRecipient
   */
  public IRecipient getRecipient() throws ProcessHandlerException
  {
      
    if (m_recipient == null) {
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { IRecipient.class.getName() });
    }

    return m_recipient;
  }

  /**
   * @return INCObjectUpdate
   */
  public INCObjectUpdate getRecipientUpdate() throws ProcessHandlerException
  {
    if (m_recipientUpdate == null) {
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { INCObjectUpdate.class.getName() });
    }

    return m_recipientUpdate;
  }

  /**
   * This method returns the context object of a ScheduleAdapter.
   */
  public ScheduleAdapter getScheduleAdapter() throws ProcessHandlerException
  {
    if (m_adapter == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { ScheduleAdapter.class.getName() });
    return m_adapter;
  }

  /**
   * This method returns the array of Schedule objects.
   */
  public Schedule[] getSchedules() throws ProcessHandlerException
  {
    if (m_schedules == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { Schedule.class.getName() });
    // The stored array itself is returned, so element changes by one handler are visible to all
    // others.
    return m_schedules;
  }

  /**
   * This method returns the object type of a particular schedule.
   */
  public NCObjectType getTaskType()
  {
    // Unchecked: returns null when no type was set, instead of throwing like the other getters.
    return m_type;
  }

  /**
   * This method returns the task object.
   */
  public ITask getTask() throws ProcessHandlerException
  {
    if (m_task == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { ITask.class.getName() });
    return m_task;
  }

  /**
   * This method returns the task id.
   */
  public NCObjectId getTaskId() throws ProcessHandlerException
  {
    if (m_taskId == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { NCObjectId.class.getName() });
    return m_taskId;
  }

  /**
   * This method returns the context object of a task update.
   */
  public INCObjectUpdate getTaskUpdate() throws ProcessHandlerException
  {
    if (m_taskUpdate == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { INCObjectUpdate.class.getName() });
    return m_taskUpdate;
  }

  /**
   * This method returns the context object of a schedule.
   */
  public ITaskSchedule getTaskSchedule() throws ProcessHandlerException
  {
    if (m_taskSchedule == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { ITaskSchedule.class.getName() });
    return m_taskSchedule;
  }

  /**
   * This method returns the context object of a schedule update.
   */
  public INCObjectUpdate getTaskScheduleUpdate() throws ProcessHandlerException
  {
    if (m_taskScheduleUpdate == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { INCObjectUpdate.class.getName() });
    return m_taskScheduleUpdate;
  }

  /**
   * This method returns all the feather-weight objects added to this context.
   */
  public INCFeatherWeight[] getFeatherWeights() throws ProcessHandlerException
  {
    if (m_feather_weights == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { INCFeatherWeight.class.getName() });

    // Copies into a new array on each call, so changing it does not affect the list. An empty list
    // gives a zero-length array, not an exception.
    INCFeatherWeight[] fweights = new INCFeatherWeight[m_feather_weights.size()];
    m_feather_weights.toArray(fweights);
    return fweights;
  }

  public ScheduleSynchOutputAdapter[] getScheduleSynchOutputAdapters()
  {
    return m_schedule_output_adapters;
  }

  public ScheduleSynchInputAdapter[] getScheduleSynchInputAdapters()
  {
    return m_schedule_input_adapters;
  }

  /**
   * @return String[]
   */
  public String[] getTaskIds() throws ProcessHandlerException
  {
    // An empty array passes this check; only null throws.
    if (m_taskIds == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { String[].class.getName() });

    return m_taskIds;
  }

  /**
   * @return the trigger id
   * @throws ProcessHandlerException
   */
  public String getTriggerId() throws ProcessHandlerException
  {
    // An empty string is accepted; only null is treated as missing.
    if (m_trigger_id == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { String.class.getName() });
    return m_trigger_id;
  }
  
  /**
   * @return the Producer ID
   * @throws ProcessHandlerException
   */
  public String getProducerID() throws ProcessHandlerException
  {
    if (m_producer_id == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { String.class.getName() });
    return m_producer_id;
  }
  
  /**
   * @return the documentVersionID
   * @throws ProcessHandlerException
   */
  public String getDocumentVersionID() throws ProcessHandlerException
  {
    if (m_document_version_id == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { String.class.getName() });
    return m_document_version_id;
  }
  
  /**
   * @return the trigger folders, may be null
   */
  public Set getTriggerFolders() throws ProcessHandlerException {
	  // Never throws despite the declaration; null is a normal result meaning no folders were set.
	  return m_folders;
  }
  
  /**
   * @return the triggered Task IDs
   * @throws ProcessHandlerException
   */
  public NCObjectId[] getTriggeredTasks() throws ProcessHandlerException
  {
    if (m_triggeredTasks == null)
      throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] { NCObjectId.class.getName() });
    return m_triggeredTasks;
  }
  

  /**
   * This method get the bibus header.
   */
  public BiBusHeader getBiBusHeader()
  {
    // Unlike the checked getters, the header and request id may be null.
    return m_bibusheader;
  }

  public String getRequestID()
  {
    return m_requestID;
  }
  
  public boolean hasCanUseMonitorActivyToolCapability()
  {
	  return m_hasCanUseMonitorActivityToolCapability;
  }
  
  public boolean isCredentialOwner()
  {
	  return m_isCredentialOwner;
  }
  
  public Account getUserAccount() throws ProcessHandlerException
  {
	  if(m_userAccount == null)
		  throw new ProcessHandlerException(I18NCode.OTH_MISSING_CONTEXT_OBJECT, new Object[] {Account.class.getName()});
	  
	  return m_userAccount;
  }
  
  public ProcessHandlerException getSecurityFault()
  {
	  return m_securityFault;
  }
  
  /**
   * @param e
   */
  public void setSecurityFault(ProcessHandlerException e)
  {
	  m_securityFault = e;
  }
  
  /**
   * SET methods
   */

  /**
   * Pushes taskIds into context for processing with handler
   * 
   * @param taskIds -
   *            Array of taskIds
   */
  public void setTaskIds(String[] taskIds)
  {
    m_taskIds = taskIds;
  }

  public void setScheduleSynchInputAdapters(ScheduleSynchInputAdapter[] adapters)
  {
    m_schedule_input_adapters = adapters;
  }

  public void setScheduleSynchOutputAdapter(ScheduleSynchOutputAdapter[] adapters)
  {
    m_schedule_output_adapters = adapters;
  }

  public void setConnection(JDBCConnection connection) throws ProcessHandlerException
  {
    // Only one connection per context. A second set, even with the same object, throws until
    // removeConnection clears it. Setting null while none is held is allowed and leaves
    // hasConnection false.
    if (m_connection != null) {
      throw new ProcessHandlerException(I18NCode.OTH_UNSUPPORTED_OPERATION);
    }
    m_connection = connection;
  }

  public void removeConnection() throws ProcessHandlerException
  {
    // Removing when none is held also throws, so set and remove must be paired.
    if (m_connection == null) {
      throw new ProcessHandlerException(I18NCode.OTH_UNSUPPORTED_OPERATION);
    }
    m_connection = null;
  }

  public boolean hasConnection() throws ProcessHandlerException
  {
    // Never throws despite the declaration. It lets a caller check before getConnection or
    // setConnection, both of which can throw.
    return m_connection != null;
  }
  
  /**
   * Sets up the schedule wrapper.
   * 
   * @param wrapper
   */
  public void setNcSchedule(NcScheduleWrapper wrapper)
  {
    m_ncScheduleWrapper = wrapper;
  }
  
  /**
   * @param update
   * @throws ProcessHandlerException
   */
  public void setNcScheduleUpdate(INCObjectUpdate update) throws ProcessHandlerException
  {
    // The update is stored before the cast. If getObject returns something that is not an
    // NcScheduleWrapper, the ClassCastException leaves the new update next to the old wrapper. A
    // null update is stored and then throws NullPointerException.
    m_ncScheduleUpdate = update;
    // Overwrites any wrapper from setNcSchedule; call setNcSchedule afterwards to keep a different
    // one.
    m_ncScheduleWrapper = (NcScheduleWrapper) update.getObject();
  }

  /**
   * @param recipient
   */
  public void setRecipient(IRecipient recipient)
  {
    m_recipient = recipient;
  }

  /**
   * @param update
   * @throws ProcessHandlerException
   */
  public void setRecipientUpdate(INCObjectUpdate update) throws ProcessHandlerException
  {
    m_recipientUpdate = update;
    // Same store-then-cast order as setNcScheduleUpdate; the update's object replaces any
    // recipient set earlier.
    m_recipient = (IRecipient) update.getObject();
  }

  /**
   * This method sets the context object of a schedule adapter.
   */
  public void setScheduleAdapter(ScheduleAdapter adapter)
  {
    m_adapter = adapter;
  }

  /**
   * This method sets the context object of schedule objects.
   */
  public void setSchedules(Schedule[] schedules)
  {
    m_schedules = schedules;
  }

  /**
   * This method sets the context object for the ITask implementation.
   */
  public void setTask(ITask task)
  {
    m_task = task;
  }

  /**
   * This method sets the object type of a task.
   */
  public void setTaskType(NCObjectType type)
  {
    m_type = type;
  }

  /**
   * This method sets the task id of a task.
   */
  public void setTaskId(NCObjectId id)
  {
    m_taskId = id;
  }

  /**
   * This method sets the context object of a task update
   */
  public void setTaskUpdate(INCObjectUpdate update) throws ProcessHandlerException
  {
    m_taskUpdate = update;
    // Replaces any task from setTask. The task id and type are not derived from it and must be set
    // separately.
    m_task = (ITask) update.getObject();
  }

  /**
   * This method sets the context object of a schedule.
   */
  public void setTaskSchedule(ITaskSchedule taskSchedule)
  {
    m_taskSchedule = taskSchedule;
  }

  /**
   * This method sets a context object of a schedule update
   */
  public void setTaskScheduleUpdate(INCObjectUpdate update) throws ProcessHandlerException
  {
    m_taskScheduleUpdate = update;
    // Replaces any schedule from setTaskSchedule, with the same store-then-cast order as the other
    // update setters.
    m_taskSchedule = (ITaskSchedule) update.getObject();
  }

  /**
   * @param triggerId the trigger id
   */
  public void setTriggerId(String triggerId)
  {
    m_trigger_id = triggerId;
  }
  
  /**
   * @param producerId the Producer ID
   */
  public void setProducerID(String producerId)
  {
    m_producer_id = producerId;
  }
  
  /**
   * @param documentVersionId the documentVersionID
   */
  public void setDocumentVersionID(String documentVersionId)
  {
    m_document_version_id = documentVersionId;
  }
  
  /**
   * @param folders the trigger folders
   */
  public void setTriggerFolders(Set folders) {
	  m_folders = folders;
  }
  
  /**
   * @param taskIds the triggered Task IDs
   */
  public void setTriggeredTasks(NCObjectId[] taskIds)
  {
    m_triggeredTasks = taskIds;
  }
  
  /**
   * Set the bibus header.
   */
  public void setBiBusHeader(BiBusHeader header)
  {
    m_bibusheader = header;
  }
  
  public void setCanUseMonitorActivityToolCapability(boolean hasCapability)
  {
	  m_hasCanUseMonitorActivityToolCapability = hasCapability;
  }
  
  public void setIsCredentialOwner(boolean isOwner)
  {
	  m_isCredentialOwner = isOwner;
  }
  
  public void setUserAccount(Account userAccount)
  {
	  m_userAccount = userAccount;
  }
  
  /**
   * Sets the RequestID
   * @param m_requestid
   */
  public void setRequestID(String m_requestid)
  {
    m_requestID = m_requestid;

  }

  /**
   * This method adds an array of feather-weight objects to the outgoing list of feather-weight updates.
   */
  public void addFeatherWeights(INCFeatherWeight[] feathers) throws ProcessHandlerException
  {
    // Created here even for an empty array, so any call marks feather-weights as present and
    // getFeatherWeights stops throwing.
    if (m_feather_weights == null) {
      m_feather_weights = new ArrayList();
    }
    // Appends, keeping duplicates and entries from earlier calls. A null array throws
    // NullPointerException after the list exists, so getFeatherWeights may then return an empty
    // array rather than throwing.
    m_feather_weights.addAll(Arrays.asList(feathers));
  }
  
  /**
   * This method adds an update to the runtime update list.
   * 
   * @param obj the update to add
   */
  public void addRuntimeUpdate(Object obj)
  {
    // Accepts any object, including null and duplicates; the list is not typed.
    m_runtime_schedules.add(obj);
  }
  
  /**
   * This method sets the Events-Context
   * @param eventsContext
   */
  public void setEventContext(EventsContext eventsContext)
  {
    m_eventsContext = eventsContext;
  }
  
  public EventsContext getEventsContext()
  {
    return m_eventsContext;
  }
  
  /**
   * This method sets the Future-Events-Context
   * @param futureEventsContext
   */
  public void setFutureEventsContext(FutureEventsContext futureEventsContext)
  {
	  m_futureEventsContext = futureEventsContext;
  }
  
  public FutureEventsContext getFutureEventsContext()
  {
	  return m_futureEventsContext;
  }

public Option[] getTriggerOptions() {
	return triggerOptions;
}

public void setTriggerOptions(Option[] triggerOptions) {
	this.triggerOptions = triggerOptions;
}
  
}

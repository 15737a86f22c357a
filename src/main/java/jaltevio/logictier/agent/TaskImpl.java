/*
 * Holds one agent task in memory: its message structures, threshold, weights, task type, subtype,
 * detection option, modification date, object class and owner, each read and written through plain
 * accessors. Both constructors start with empty message and weight vectors and a threshold of 1.
 * The three-argument form also sets the id and, when they are given, the name and description on
 * the base object. isValid() is the one method that looks beyond the object: through
 * isNameUnique() it asks the persistence manager whether another NC_AGENT already uses this name.
 */
package jaltevio.logictier.agent;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jaltevio.debug.Debug;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistWrapperException;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.util.ValidResult;
import jaltevio.util.ValidityErrMsgs;

/**
 * This is the Task object.
 */
public final class TaskImpl extends NCBaseObjectImpl implements ITask
{
    // for object serialization
    static final long serialVersionUID = 70009003L;

    /**
     * setMessages() replaces this reference with the caller's vector, so addMessage() and
     * removeMessage() then change that same vector. If it is set to null, those methods and
     * getMessages() throw.
     */
    private Vector     m_messages;
    private Integer    m_threshold;
    /**
     * setWeights() likewise keeps the caller's vector, so changes the caller makes afterwards show
     * up through getWeights().
     */
    private Vector     m_weights;
    private Hashtable  m_agent_variables;
    private TaskType   m_taskType  = null;
    private Date       m_last_mod_date = null;
    private boolean    m_success = false;
    /**
     * The default is UNKNOWN, not null, so getAgentSubType() returns UNKNOWN for a task whose
     * subtype was never set.
     */
    private NCObjectType m_agentSubType = NCObjectType.UNKNOWN;

    private static final DateFormat  m_formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private DetectionOption m_detection_option = DetectionOption.CONTINUE;

    private String m_objectClass; 
    private String m_owner;


    //------------------------------------------------------------------------
    //
    // constructor
    //
    //------------------------------------------------------------------------

    /** Constructor
     *
     */
    public TaskImpl(NCObjectId taskId, String taskName, String taskDescription) throws AgentException
    {
        // Both vectors start with capacity 10 and grow as needed. The threshold starts at 1 until
        // setThreshold() replaces it.
        m_messages          = new Vector(10);
        m_threshold          = new Integer(1);
        m_weights           = new Vector(10);
        m_agent_variables   = new Hashtable();

        // The id is stored even when it is null. Name and description are set only when non-null,
        // so a null argument leaves whatever the base object already holds.
        setNCObjectId(taskId);
        if (taskName != null) this.setName(taskName);
        if (taskDescription != null)  this.setDescription(taskDescription);
     }
    /**
     * Leaves the id, name and description at the base object's defaults and otherwise matches the
     * constructor above.
     */
    public TaskImpl() {
        m_messages          = new Vector(10);
        m_threshold          = new Integer(1);
        m_weights           = new Vector(10);
        m_agent_variables   = new Hashtable();
    }

    //
    // Interface methods
    //
		
    public DetectionOption getDetectionOption(){
        return( m_detection_option );
    }
	
    public void setDetectionOption( DetectionOption detection_option ){
        m_detection_option = detection_option;
    }
		

    //------------------------------------------------------------------------
    //
    // messagestruct collection
    //
    //------------------------------------------------------------------------

    public Iterator getMessages()
    {
        // The iterator runs over the live vector, so calling addMessage() or removeMessage()
        // during iteration makes the next step throw ConcurrentModificationException.
        return m_messages.iterator();
    }

    public void setMessages( Vector vec_messages )
    {
        m_messages = vec_messages;
    }

    public void addMessage( IMessageStruct message)
    {
        // Duplicates are allowed. The same message added twice appears twice and needs two
        // removeMessage() calls to remove.
        m_messages.addElement(message);
    }

    public void removeMessage( IMessageStruct message )
    {
        // removeElement drops only the first element that is equal to the argument and does
        // nothing if there is no match.
        m_messages.removeElement(message);
    }

    public Integer getThreshold()
    {
        return m_threshold;
    }

    public void setThreshold( Integer threshold )
    {
        m_threshold = threshold;
    }

    public Iterator getWeights()
    {
        return m_weights.iterator();
    }

    public void setWeights( Vector vec_weights )
    {
        m_weights = vec_weights;
    }

    //------------------------------------------------------------------------
    //
    // TaskType
    //
    //------------------------------------------------------------------------

    /**
     * Get the TaskType value
     *
     * @return TaskType 
     */
    public TaskType getTaskType()
    {
        return( m_taskType );
    }

    public void setTaskType( TaskType type )
    {
        m_taskType = type;
    }

	public NCObjectType getAgentSubType()
	{
		// Only an explicit setAgentSubType(null) reaches the fallback. For example, setting null
		// reads back as NC_AGENT, while the untouched default reads back as UNKNOWN.
		if (null != m_agentSubType)
			return m_agentSubType;
		return NCObjectType.NC_AGENT;
	}
	
	public void setAgentSubType( NCObjectType agentSubType )
	{
		m_agentSubType = agentSubType;
	}

    /** Checks whether the indicated object is null; logs and throws if it is.
     * 
     * @param anObject the Object to check
     * @param errMsg should contain the class and method where the check is being made
     * @throws AgentException if the indicated object is null
     */
    private void checkForNull(Object anObject, String errMsg) throws AgentException {
        // Non-null input returns at once. A null input is audited and logged at ERROR with
        // MSG_OBJECT_IS_NULL, then rejected with an AgentException carrying the same code.
        if (null != anObject) return;
    	
    	// Audit and log the error
    	AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
    	SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL, ap);

    	throw new AgentException( I18NCode.MSG_OBJECT_IS_NULL);
    }

	public String getObjectRef(){		
		// Uses NCBaseObjectImpl's string form of this object as the reference.
		return(super.toString());
	}

    public Date getLastModDate(){
        return( m_last_mod_date );
    }
	
	public void setLastModDate( Date lastModDate ){
        m_last_mod_date = lastModDate;
    }
		
    //------------------------------------------------------------------------
    //
    // validation methods
    //
    //------------------------------------------------------------------------

    /** Checks that no other agent has this object's name.
     *
     * @return false if another object with this name but a different NCObjectId
     *    exists, or if the lookup fails; true otherwise
     */
    private boolean isNameUnique(){
        boolean result = true;
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        try {
            INCFeatherWeight[] agNames = pm.getObjectList(NCObjectType.NC_AGENT, this.getName());
            INCFeatherWeight[] jdbcAgNames = pm.getObjectList(NCObjectType.NC_AGENT, this.getName());
            ArrayList all = new ArrayList(3);
            all.addAll(Arrays.asList(agNames));
            all.addAll(Arrays.asList(jdbcAgNames));
            // When there are no matches the loop is skipped and result stays true.
            if (!all.isEmpty()){
                NCObjectId otherId = null;
                INCFeatherWeight oneObj = null;
                Iterator sameNames = all.iterator();
                while (sameNames.hasNext()) {
                    oneObj = (INCFeatherWeight)sameNames.next();
                    otherId = oneObj.getNCObjectId();
                    // A match carrying this object's own id is the task itself and is skipped. For
                    // example, re-validating a saved task named X that finds only its own record
                    // stays true, while any match with a different id ends the loop with false.
                    if (otherId.equals(this.getNCObjectId()))
                        continue;
                    result = false;
                    break;
                }
            }
        } catch (PersistWrapperException ex){
            // A persistence failure counts as not unique, so isValid() reports AGENT_DUPLICATE
            // rather than accepting a name it could not check.
            if (Debug.debug)
                ex.printStackTrace(System.err);
            result = false;
        }
        return( result );
    }

    /**
    * Checks that the name is defined and unique.
    *
    * @return a ValidResult that is valid, or invalid with the MsgId set
    */
    public ValidResult isValid(){

        ValidResult result = new ValidResult();
        // The null-name test runs first, so isNameUnique() never queries with a null name. A null
        // name yields AGENT_UNDEFINED, and a name clash or failed lookup yields AGENT_DUPLICATE.
        if (this.getName() == null){
            result.setValid(false);
            result.setMsgId(ValidityErrMsgs.AGENT_UNDEFINED);
        } else if (!isNameUnique()) {
            result.setValid(false);
            result.setMsgId(ValidityErrMsgs.AGENT_DUPLICATE);
        } else {
            result.setValid(true);
        }
        return result;
    }

    public boolean isExecuteSuccess(){
        return( m_success );
    }   

    public String getObjectClass(){
        return( m_objectClass );
    }

    public String getOwner(){
        return( m_owner );
    }

    public void setObjectClass( String objectClass ){
        m_objectClass = objectClass;
    }

    public void setOwner( String owner ){
        m_owner = owner;
    }
}

package jaltevio.logictier.agent;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.util.ValidResult;

/**
 * ITask represents the agent that we use to detect events.
 * Implementing classes: TaskImpl
 */
public interface ITask extends INCBaseObject
{
    /**
     * Interface fields are implicitly static and final. TaskImpl declares its own
     * serialVersionUID, which is the one used when serializing it.
     */
    static final long serialVersionUID = 70009003L;

    /**  Name of the schedule property */
    public final static String schedulePropertyName = "TASK_SCHEDULE";

    //------------------------------------------------------------------------
    //
    // public static final properties
    //
    //------------------------------------------------------------------------

    public final static String weights_property_name  = "WEIGHTS";
    public final static String threshold_property_name = "THRESHOLD";

    /**
     * These values, 0, 1 and 2, equal the indexes of TaskType BUSINESS_EVENT, PROXIMITY_EVENT and
     * STATUS_EVENT.
     */
    public static final int BUSINESS = 0;
    public static final int PROXIMITY = 1;
    public static final int STATUS = 2;

    /**
     * Returns the detection option for task execution
     *
     * @return DetectionOption 
     */
    public DetectionOption getDetectionOption();

    public void setDetectionOption( DetectionOption detection_option );

    //------------------------------------------------------------------------
    //
    // IMessageStruct collection
    //
    //------------------------------------------------------------------------

    public Iterator getMessages();
    /**
     * Messages and weights are plain Vectors, so element types are not checked here. Only
     * addMessage restricts elements to IMessageStruct.
     */
    public void setMessages( Vector messages );

    public void addMessage( IMessageStruct message );

    public void removeMessage( IMessageStruct message );

    /**
     * Get the Threshold value
     *
     * @return threshold 
     */
    public Integer getThreshold();
    /**
     * The threshold is an Integer and may be null. TaskImpl starts every task with a threshold of
     * 1.
     */
    public void setThreshold( Integer threshold );

    public Iterator getWeights();
    public void setWeights( Vector weights );

    /**
     * Get the TaskType value
     *
     * @return taskType 
     */
    public TaskType getTaskType();
    /**
     * The task type is an object, while BUSINESS, PROXIMITY and STATUS above are ints with
     * matching values.
     */
    public void setTaskType( TaskType type );

    /**
     * Gets the AgentSubType attribute of the Task object
     *
     * @return agentSubType 
     */
    public NCObjectType getAgentSubType();
    /**
     * Sets the AgentSubType attribute of the Task object
     *
     * @param type 
     */
    public void setAgentSubType( NCObjectType type );

    public String getObjectRef();

    public Date getLastModDate();
    public void setLastModDate( Date lastModDate );

    /**
     * Returns the result of validating this agent.
     *  
     * @return ValidResult 
     */
    public ValidResult isValid();
    public boolean isExecuteSuccess();

    public String getObjectClass();
    public void setObjectClass( String objectClass );

    public String getOwner();
    public void setOwner( String owner );
}

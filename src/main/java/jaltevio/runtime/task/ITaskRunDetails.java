package jaltevio.runtime.task;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.sds.event.Event;

import java.util.Date;

/**
 * This is wrapper for details of task: task output version
 *
 */
public interface ITaskRunDetails {

    /**
     * Returns the triggered event object of the run details
     */
    public Event getEvent();

    /**
     * Returns the estimated next run date of the run details
     */
    public Date getTaskNextRunDate();

    /**
     * Returns the task run number of the task run details
     */
    public int getRunNumber();

    /**
     * Set the task run number of the task run details
     */
    public void setRunNumber(int runNumber);

    /**
     * Indicate whether this run is getting cancelled
     *
     * @return true if this run is getting cancelled
     */
    public boolean isCancelledRun();

    /**
     * Specifies the user who has cancelled the task
     */
    public String getCancelledBy();

    /**
     * Specifies the schedule type of the task
     */
    public String getScheduleType();

    /**
     * Specifies the name of the event object that has triggered the task
     */
    public String getScheduleTrigger();

    /**
     * Specifies the priority of the this particular schedule
     */
    public byte getSchedulePriority(BiBusHeader context);

    /**
     * Specifies the priority of the this particular schedule and whether default priority is enforced or not.
     */
    public SchedulePriority getSchedulePriority(boolean checkIfPriorityDefault);

    /**
     * Specify the document version id to be used for the output attachment
     *
     * @param documentVersionID The specified documentVersionID
     */
    public void setDocumentVersionID(String documentVersionID);

    /**
     * Gets the document version id to be used for the output attachment
     *
     * @return the document version id to be used for the output attachment
     */
    public String getDocumentVersionID();

    /**
     * Gets the options set to the task
     */
    public Option[] getTaskOptions();

    /**
     * Sets the default and schedule options for task
     */
    public void setTaskOptions(Option[] options);

    /**
     * Gets the tenant id of the run details
     */
    public String getTenantID();

}

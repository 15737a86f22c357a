package com.norbevia.sds.adapter;

import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput;

/**
 * Adapter for the bus Schedule synchronization output
 */
public class ScheduleSynchOutputAdapter
{
    /**
     * Action values for ScheduleSynchronizationOutput, as returned by getAction.
     */
    public static final String UPDATE = "update";

    public static final String ADD = "add";

    public static final String DELETE = "delete";

    private ScheduleSynchronizationOutput m_output;

    /**
     * Creates a new adapter for the specified
     * {@link com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput} object
     *
     * @param output the object to adapt
     */
    public ScheduleSynchOutputAdapter(ScheduleSynchronizationOutput output)
    {
        this.m_output = output;
    }

    /**
     * Gives you the action that happened or should happen with the Schedule that this synchronization output
     * represents. Possible values: "add", "update", "delete"
     *
     * @return the action that occurred or should occur to the Schedule being synchronized
     */
    public String getAction()
    {
        // Returns the stored string as is; it is not checked against the constants.
        return m_output.getAction();
    }

    /**
     * Gives you the Task ID of the task that was synchronized
     *
     * @return the ID of the Task this synchronization output references
     */
    public String getTaskId()
    {
        return m_output.getTaskID();
    }

    public ScheduleSynchronizationOutput getOutput()
    {
        return m_output;
    }

    /**
     * Creates an adapter for a bus ScheduleSynchronizationOutput from a guid and an action
     *
     * @param guid   the guid of the task
     * @param action the action that occured on the task
     * @return a new adapter for the guid and action
     */
    public static ScheduleSynchOutputAdapter createAdapter(String guid, String action)
    {
        // The action is not checked against ADD, UPDATE or DELETE; any string is stored.
        ScheduleSynchronizationOutput output = new ScheduleSynchronizationOutput();
        output.setAction(action);
        output.setTaskID(guid);

        return new ScheduleSynchOutputAdapter(output);
    }

    /**
     * Creates an adapter for the task of the given input adapter and an action
     *
     * @param adapter the input adapter giving the task ID
     * @param action  the action that occured on the task
     * @return a new adapter for the task and action
     */
    public static ScheduleSynchOutputAdapter createAdapter(ScheduleSynchInputAdapter adapter, String action)
    {
        ScheduleSynchronizationOutput output = new ScheduleSynchronizationOutput();
        output.setAction(action);
        // Copies the task ID from the input, not the adapter's NCObjectId.
        output.setTaskID(adapter.getTaskId());

        return new ScheduleSynchOutputAdapter(output);
    }
}

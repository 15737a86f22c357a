/*
 * Wraps a schedule synchronization input so callers can read its task ID and version, keeps a
 * separately supplied internal task ID beside it, and turns arrays of inputs into arrays of
 * adapters.
 */
package com.norbevia.sds.adapter;

import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationInput;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.accesscontrol.CMVersion;

public class ScheduleSynchInputAdapter
{
    private ScheduleSynchronizationInput m_input;
    /**
     * Not taken from the input; stays null until setNCTaskId is called.
     */
    private NCObjectId m_task_id;

    public ScheduleSynchInputAdapter(ScheduleSynchronizationInput input)
    {
        this.m_input = input;
    }

    public void setNCTaskId(NCObjectId task_id)
    {
        this.m_task_id = task_id;
    }

    public String getTaskId()
    {
        return m_input.getTaskID();
    }

    public NCObjectId getNCTaskId()
    {
        return m_task_id;
    }

    public CMVersion getVersion()
    {
        // Builds a new CMVersion from the input's version on every call.
        return new CMVersion(m_input.getVersion());
    }

    /**
     * Wraps each synchronization input in an adapter
     *
     * @param inputs the inputs to wrap
     * @return one adapter per input, in the same order
     */
    public static ScheduleSynchInputAdapter[] convertToAdapters(ScheduleSynchronizationInput[] inputs)
    {
        // The result matches the input length, and a null element is stored in its adapter
        // unchanged.
        ScheduleSynchInputAdapter[] adapters = new ScheduleSynchInputAdapter[inputs.length];
        for (int i = 0; i < inputs.length; i++)
        {
            adapters[i] = new ScheduleSynchInputAdapter(inputs[i]);
        }
        return adapters;
    }

}

/*
 * Task converter variant that tags every task it builds or updates with the JOB_SERVICE_AGENT
 * subtype; all the conversion work comes from TaskConverter.
 */
package com.norbevia.sds.api.converter.task;

import com.norbevia.sds.api.converter.ConverterException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.recipient.IRecipient;

public class JobServiceTaskConverter extends TaskConverter
{
    public JobServiceTaskConverter(IRecipient recipient) throws ConverterException
    {
        super(recipient);
    }

    @Override
    protected NCObjectType getType()
    {
        return NCObjectType.JOB_SERVICE_AGENT;
    }
}

package com.norbevia.jsmcommon.jms;

/**
 * Something that is delivered through a delivery channel (see {@link ChannelType}).
 */
public interface IDeliverable
{
}

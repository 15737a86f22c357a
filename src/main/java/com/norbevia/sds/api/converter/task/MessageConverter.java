/*
 * Turns a ScheduleAdapter into the message struct that a schedulable task carries, either by
 * filling a fresh struct from the object factory or by refilling an existing one. Both paths go
 * through populate, which sets the delivery channel and credential, splits the adapter's command
 * into text lines, and adds a recipient link to the recipient given to the constructor. Converting
 * back to an adapter is not supported, and updateAdapter copies nothing. TaskConverter holds one
 * instance and delegates the message part of a task to it.
 */
package com.norbevia.sds.api.converter.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.UtilException;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.util.ObjectFactoryUtil;

import java.util.Vector;

import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.logictier.message.RecipientLinkImpl;
import jaltevio.logictier.message.TextMessageLine;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.logictier.recipient.IRecipientFeatherWeight;
import jaltevio.logictier.recipient.RecipientFeatherWeightImpl;
import jaltevio.logictier.recipient.RecipientOrigin;

public class MessageConverter implements IConverter
{

    /**
     * Recipient whose object id goes into each recipient link that populate adds; it is fixed for
     * the converter's lifetime.
     */
    private IRecipient m_recipient;
    
    public MessageConverter(IRecipient recipient)
    {
        m_recipient = recipient;
    }
    
    @Override
    public Object createNCObject(Object adapter) throws ConverterException
    {
        IMessageStruct ms = null;
        try
        {
            // A factory failure is wrapped as MSG_CREATE_ERROR, so the struct is only populated
            // once it exists.
            ms = (IMessageStruct) ObjectFactoryUtil
                                     .getFromObjectFactory(NCObjectType.MESSAGE_STRUCT);
        } catch (UtilException ex)
        {
            throw new ConverterException(I18NCode.MSG_CREATE_ERROR, ex);
        }

        // populate throws MSG_INCORRECT_ADAPTER when the adapter is not a ScheduleAdapter, so no
        // half-built struct is returned.
        ms = populate(adapter, ms);

        return ms;
    }

    @Override
    public Object updateNCObject(Object adapter, Object object) throws ConverterException
    {
        IMessageStruct ms = null;
        
        // The existing struct is refilled in place and returned. Anything else, including null, is
        // logged at ERROR and rejected with MSG_UPDATE_ERROR.
        if (object instanceof IMessageStruct)
        {
            ms = (IMessageStruct)object;
            
            ms = populate(adapter, ms);
            
            return ms;
        }
        else
        {
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(
                    SDSLevel.ERROR,
                    I18NCode.MSG_UPDATE_ERROR);
            throw new ConverterException(I18NCode.MSG_UPDATE_ERROR);
        }
    }

    @Override
    public Object createAdapter(Object object) throws ConverterException
    {
        // Message structs are never turned back into adapters, so callers always get an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /*
     * Note that objectToUpdate is only used by the caller.
     * Since there is no information to update in the adapter
     * the returned object is the object passed in
     */
    @Override
    public Object updateAdapter(Object object, Object objectToUpdate) throws ConverterException
    {
        IMessageStruct ms = (IMessageStruct) object;
        // Each cast throws ClassCastException for a non-null argument of the wrong type. Null
        // arguments pass through and null is returned, which is what TaskConverter relies on when
        // it passes nulls.
        ScheduleAdapter adapter = (ScheduleAdapter) objectToUpdate;

        return adapter;
    }

    private IMessageStruct populate(Object adapter, IMessageStruct messageStruct)
            throws ConverterException
    {
        ScheduleAdapter scheduleAdapter = null;
        if (adapter instanceof ScheduleAdapter)
        {
            scheduleAdapter = (ScheduleAdapter) adapter;

            // A missing delivery channel falls back to the job service channel.
            ChannelType channelType = scheduleAdapter.getDeliveryChannelType();
            if (channelType == null)
            {
                channelType = ChannelType.JOBSERVICE_DELIVERY_CHANNEL;
            }

            messageStruct.setChannelType(channelType);

            String credential = scheduleAdapter.getCredentialSearchPath();
            messageStruct.setCredential(credential);

            // split the command into chunks of at most 1000 chars
            int TRUNC_SIZE = 1000;
            String command = scheduleAdapter.getCommand();
            Vector messageLines = new Vector();
            int beginIndex = 0;
            // Chunking example: a 2500-character command gives lines of 1000, 1000 and 500. A
            // command of exactly 2000 gives two lines of 1000, because the last chunk goes through
            // the else branch. An empty command leaves the list empty. getCommand must not return
            // null, since length() is called on it.
            int sizeLeft = command.length();

            while (sizeLeft > 0)
            {
                if (sizeLeft > TRUNC_SIZE)
                {
                    int endIndex = beginIndex + TRUNC_SIZE;
                    String substring = command.substring(beginIndex, endIndex);
                    TextMessageLine textMessageLine = new TextMessageLine(substring);
                    messageLines.add(textMessageLine);
                    beginIndex += TRUNC_SIZE;
                }
                else
                {
                	String substring = command.substring(beginIndex);
                    TextMessageLine textMessageLine = new TextMessageLine(substring);
                    messageLines.add(textMessageLine);
                    break;
                }

                // Reached only after a full chunk; sizeLeft counts the characters not yet copied,
                // while beginIndex advances in step with it.
                sizeLeft -= TRUNC_SIZE;
            }

            messageStruct.setMessageLines(messageLines);

            IRecipientFeatherWeight rfw = null;

            // Need to add a recipientlink for the one target that runs this
            // agent
            try
            {
                // The link describes the recipient as a service-origin featherweight built from
                // m_recipient's object id; an NCException while building it becomes
                // RCPT_STORE_ERROR.
                rfw = new RecipientFeatherWeightImpl(RecipientOrigin.SERVICE, m_recipient.getNCObjectId(), "Schedulable target",
                        "Schedulable interface construction", "", "");
            }
            catch (NCException ex)
            {
                throw new ConverterException(I18NCode.RCPT_STORE_ERROR, ex);
            }

            IRecipientLink rl = new RecipientLinkImpl(rfw);
            // Each call to populate adds one link to the struct.
            messageStruct.addRecipientLink(rl);
        }
        else
        {
            // Input that is not a ScheduleAdapter is logged and rejected before any field of the
            // struct is touched.
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(
                    SDSLevel.ERROR,
                    I18NCode.MSG_INCORRECT_ADAPTER);
            throw new ConverterException(I18NCode.MSG_INCORRECT_ADAPTER);

        }
        return messageStruct;
    }

}

package com.norbevia.sds.api.converter.recipient;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.UtilException;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.util.ObjectFactoryUtil;

import java.net.MalformedURLException;
import java.net.URL;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.recipient.DeliveryAddressType;
import jaltevio.logictier.recipient.IDeliveryAddress;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.logictier.recipient.RecipientOrigin;
import jaltevio.persist.INCObjectUpdate;

public class RecipientConverter implements IConverter {

    @Override
    public Object createNCObject(Object email) throws ConverterException {
        IRecipient recipient = null;
        // Create an IRecipient object from the object factory
        try {
            // If the factory fails, the exception is logged at INFO and the message code at ERROR.
            // The failure is then rethrown wrapped in a ConverterException.
            recipient = (IRecipient)ObjectFactoryUtil.getFromObjectFactory(NCObjectType.RECIPIENT);
        }
        catch(UtilException ex) {
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.RCPT_CREATE_ERROR);
            throw new ConverterException(I18NCode.RCPT_CREATE_ERROR, ex);
        }

        // Populate the Recipient
        recipient = populate(email, recipient);

        return recipient;
    }

    @Override
    public Object updateNCObject(Object email, Object currentRecipient)
            throws ConverterException {

        // currentRecipient must be an INCObjectUpdate that wraps an IRecipient. Anything else
        // throws ClassCastException.
        INCObjectUpdate recipientUpdate = (INCObjectUpdate)currentRecipient;
        IRecipient recipient = (IRecipient)recipientUpdate.getObject();
        //Populate the details of recipient with the of name and adress
        recipient = populate(email, recipient);

        // Returns the wrapper, not the bare recipient. populate changed the wrapped recipient in
        // place.
        return currentRecipient;
    }

    @Override
    public Object createAdapter(Object recipient) throws ConverterException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object updateAdapter(Object schedule, Object schedule2) throws ConverterException {
        IRecipient currentSchedule = (IRecipient)schedule;
        ScheduleAdapter updatedSchedule = (ScheduleAdapter)schedule2;
        return updatedSchedule;
    }


    /**
     * Populate the IReceipient object with a default delivery address.
     * @param job The source object for the receipient.
     * @param recipient The IReceipient to populate.
     * @return The IReceipient that is populated and returned.
     * @throws ConverterException If the delivery address cannot be created.
     */
    private IRecipient populate(Object job, IRecipient recipient)
            throws ConverterException {
        // Get the dispatcher Url from the CRN properties
        boolean usedefaultTarget = true;
        String target = null;
        if (usedefaultTarget) {
            try {
                String uri =
                    CRNProperties.getInstance().getProperties().getProperty(
                            "internalDispatcher");
                // If the configured value is not a valid URL, the fixed localhost dispatcher is
                // used instead, and nothing is logged.
                URL dispatcherURL = new URL(uri);
                target = dispatcherURL.toString();
            }
            catch (MalformedURLException mue) {

                // unable to use the configured dispatcher url, default to
                // localhost.
                target = "http://localhost:8080/p2pd/servlet/dispatch/";
            }
        }

        // Get the delivery address
        IDeliveryAddress deliveryAddress = null;
        try {
            // A failure here is logged and wrapped the same way as a failed recipient creation.
            deliveryAddress =
                (IDeliveryAddress)ObjectFactoryUtil
                .getFromObjectFactory(NCObjectType.DELIVERY_ADDRESS);
        }
        catch(UtilException ex) {
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.RCPT_CREATE_ADDRESS_ERROR);
            throw new ConverterException(I18NCode.RCPT_CREATE_ADDRESS_ERROR, ex);
        }

        // Populate the delivery address
        deliveryAddress.setAddress(target);
        deliveryAddress.setIsDefault(true);
        deliveryAddress.setType(DeliveryAddressType.JALTEVIO);
        deliveryAddress.setDeliveryChannelType(ChannelType.JOBSERVICE_DELIVERY_CHANNEL);

        // Populate the recipient
        recipient.setName("Schedulable Recipient");
        recipient.setDescription("");
        // Replaces any existing addresses with this single default one, so an update drops
        // addresses set earlier.
        recipient.setDeliveryAddresses(
                new IDeliveryAddress[] {deliveryAddress});
        recipient.setRecipientOrigin(RecipientOrigin.SERVICE);

        return recipient;
    }
}

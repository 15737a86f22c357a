/*
 * Associates a named recipient delivery schedule with the delivery addresses to use under it, for
 * use in the recipient's valid-address lookup. The DeliverySchedule reference, the name and the
 * address array are stored as passed and handed back unchanged by the getters, with no copying or
 * null checks. Validity is derived, not stored: with no schedule attached the entry counts as
 * valid, otherwise the attached schedule decides.
 */
package jaltevio.logictier.recipient;

import jaltevio.logictier.base.NCBaseObjectImpl;

public class RecipientDeliveryScheduleImpl extends NCBaseObjectImpl
        implements IRecipientDeliverySchedule {

    static final long serialVersionUID = 70009003L;

    /**
     * Null means no schedule is attached, which isValid treats as valid, so such an entry
     * contributes its addresses whenever the recipient is not using default addresses.
     */
    private DeliverySchedule m_deliverySchedule = null;
    private String m_deliveryScheduleName = null;
    /**
     * Null until setDeliveryAddress is called; the getter returns this same array reference, so a
     * caller that changes the array changes this entry.
     */
    private IDeliveryAddress[] m_deliveryAddresses;

    public RecipientDeliveryScheduleImpl() {
        super();
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#getScheduleName()
     */
    @Override
    public String getScheduleName() {
        return m_deliveryScheduleName;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#getDeliveryAddress()
     */
    @Override
    public IDeliveryAddress[] getDeliveryAddress() {
        return m_deliveryAddresses;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#getDeliverySchedule()
     */
    @Override
    public DeliverySchedule getDeliverySchedule() {
        return m_deliverySchedule;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#isValid()
     */
    @Override
    public boolean isValid() {
        boolean isValid;
        if (m_deliverySchedule == null) {
            isValid = true;
        }
        else {
            isValid = m_deliverySchedule.isValid();
        }
        return isValid;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#setDeliverySchedule(jaltevio.logictier.recipient.DeliverySchedule)
     */
    @Override
    public void setDeliverySchedule(DeliverySchedule schedule) {
        m_deliverySchedule = schedule;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#setScheduleName(java.lang.String)
     */
    @Override
    public void setScheduleName(String name) {
        m_deliveryScheduleName = name;
    }

    /* (non-Javadoc)
     * @see jaltevio.logictier.recipient.IRecipientDeliverySchedule#setDeliveryAddress(jaltevio.logictier.recipient.IDeliveryAddress[])
     */
    @Override
    public void setDeliveryAddress(IDeliveryAddress[] addresses) {
        m_deliveryAddresses = addresses;
    }
}

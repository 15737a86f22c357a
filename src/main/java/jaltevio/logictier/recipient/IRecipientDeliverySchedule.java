/*
 * Declares a named delivery schedule that pairs a DeliverySchedule with an array of delivery
 * addresses and reports whether it is valid.
 */
package jaltevio.logictier.recipient;

import jaltevio.logictier.base.INCBaseObject;

public interface IRecipientDeliverySchedule extends INCBaseObject {

    static final long serialVersionUID = 70009003L;
    
    public void setDeliverySchedule(DeliverySchedule deliverySchedule);

    public DeliverySchedule getDeliverySchedule();

    public void setDeliveryAddress(IDeliveryAddress[] deliveryAddresses);

    public IDeliveryAddress[] getDeliveryAddress();

    public boolean isValid();
    
    public void setScheduleName(String scheduleName);

    public String getScheduleName();

}

package jaltevio.logictier.recipient;

import com.norbevia.jsmcommon.jms.ChannelType;

import jaltevio.logictier.base.INCBaseObject;

/**
 * An address for one delivery channel, with a default flag and a source type.
 */
public interface IDeliveryAddress extends INCBaseObject {

    static final long serialVersionUID = 70009003L;

    public String getAddress();

    public ChannelType getDeliveryChannelType();

    /**
     * DeliveryAddressImpl ignores null here and keeps the previous address.
     */
    public void setAddress(String address);

    public void setDeliveryChannelType(ChannelType channelType);

    public boolean isDefault();

    public void setIsDefault(boolean status);

	/**
	 * Utilized to distinguish different types of delivery addresses (e.g. AccMan)
	 * @return DeliveryAddressType
	 */
	DeliveryAddressType getType();

	/**
	 * Utilized to distinguish different types of delivery addresses (e.g. AccMan)
	 * @param type DeliveryAddressType
	 */
	void setType( DeliveryAddressType type );

}

/*
 * Mutable record of one delivery address: the address text, its channel type, a default flag and a
 * DeliveryAddressType saying where it comes from.
 */
package jaltevio.logictier.recipient;

import com.norbevia.jsmcommon.jms.ChannelType;

import jaltevio.logictier.base.NCBaseObjectImpl;

public class DeliveryAddressImpl extends NCBaseObjectImpl implements IDeliveryAddress {

    static final long serialVersionUID = 70009003L;
    
    private boolean m_isDefaultDeliveryAddress = false;
    /**
     * Starts as the invalid channel and an empty address; the setters ignore null, so these two
     * fields never hold null.
     */
    private ChannelType m_deliveryChannelType = ChannelType.INVALID_DELIVERY_CHANNEL;
    private String m_address = "";
    
    // Type of this delivery address (e.g. JalteVio or AccMan)
    private DeliveryAddressType m_type;

    public DeliveryAddressImpl( DeliveryAddressType type ) {
    	super();
    	m_type = type;
    }

    /**
     * Leaves the type null until setType is called.
     */
    public DeliveryAddressImpl() {
    	super();
    }
    
    // ***************** Getters **************

    @Override
    public String getAddress() {
        return m_address;
    }

    @Override
    public ChannelType getDeliveryChannelType() {
        return m_deliveryChannelType;
    }

    // ***************** Setters **************

    @Override
    public void setAddress(String address) {
        // A null address keeps the previous value, which is the empty string on a fresh object.
        if (address != null) {
            m_address = address;
        }
    }

    @Override
    public void setDeliveryChannelType(ChannelType channelType) {
        if (channelType != null) {
            m_deliveryChannelType = channelType;
        }
    }

    @Override
    public boolean isDefault() {
        return m_isDefaultDeliveryAddress;
    }

    @Override
    public void setIsDefault(boolean status) {
        m_isDefaultDeliveryAddress = status;
    }

	@Override
	public DeliveryAddressType getType() {
		return m_type;
	}
	
	@Override
	public void setType( DeliveryAddressType type ) {
		// Unlike the address and channel setters, this stores null as given.
		m_type = type;
	}
}

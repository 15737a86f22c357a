/*
 * Rebuilds one address from the current row: the base class fills the shared fields, then the
 * delivery-address column supplies the address text.
 */
package jaltevio.datatier.recipient.address;

import java.sql.ResultSet;
import java.sql.SQLException;

import jaltevio.datatier.recipient.JDBCDhDeliveryAddressImpl;
import jaltevio.logictier.recipient.DeliveryAddressType;
import jaltevio.logictier.recipient.IDeliveryAddress;

public class NCAddressHandlerImpl extends AbstractAddressHandler {
	public NCAddressHandlerImpl(DeliveryAddressType type)	{
		super(type);
	}
	
	public IDeliveryAddress[] getAddresses(ResultSet rs) {
		IDeliveryAddress delivery_address = buildCommonComponents(rs);
		
		try
		{
			String address = rs.getString(JDBCDhDeliveryAddressImpl.JTDIF_DELIVERY_ADDRESS);
			delivery_address.setAddress(address);
			// The stored address text also serves as the name.
			delivery_address.setName(address);
		}
		catch (SQLException e)
		{
			
		}				
		
		// Always a one-element array, since one row holds one address.
		return new IDeliveryAddress[]{delivery_address};
	}
}

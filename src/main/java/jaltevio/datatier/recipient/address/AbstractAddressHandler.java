/*
 * Shared base for handlers that write and rebuild recipient delivery addresses in the
 * delivery-address table. storeAddress inserts one row per call on the caller's connection.
 * Subclasses implement getAddresses by first calling buildCommonComponents for the columns every
 * address type shares, then reading their own columns. Each handler is bound at construction to
 * one DeliveryAddressType, which buildCommonComponents passes to every address it creates.
 */
package jaltevio.datatier.recipient.address;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jaltevio.datatier.DTException;
import jaltevio.datatier.recipient.JDBCDhDeliveryAddressImpl;
import jaltevio.logictier.recipient.DeliveryAddressImpl;
import jaltevio.logictier.recipient.DeliveryAddressType;
import jaltevio.logictier.recipient.IDeliveryAddress;

public abstract class AbstractAddressHandler implements IAddressHandler{
	private DeliveryAddressType m_addressType;
	
	public AbstractAddressHandler(DeliveryAddressType type)
	{
		m_addressType = type;
	}

	DeliveryAddressType getType()
	{
		return m_addressType;
	}
	
	
	/**
	 * The column order here fixes the placeholder indexes bound in storeAddress: 1 id, 2 address
	 * text, 3 channel index, 4 default flag, 5 recipient id, 6 address type.
	 */
	private final String store_sql = "INSERT INTO " + JDBCDhDeliveryAddressImpl.JT_DELIVERY_ADDRESS +"( " +
										JDBCDhDeliveryAddressImpl.JTDIF_PK_OID + ", " + JDBCDhDeliveryAddressImpl.JTDIF_DELIVERY_ADDRESS + ", " +
										JDBCDhDeliveryAddressImpl.JTDIF_CHANNEL_TYPE + ", " + JDBCDhDeliveryAddressImpl.JTDIF_ISDEFAULT + ", " +
										JDBCDhDeliveryAddressImpl.JTDIF_FK_RECIPIENT + ", " + JDBCDhDeliveryAddressImpl.JTDIF_ADDRESS_TYPE +
										") VALUES (?, ?, ?, ?, ?, ?)";
	
	public void storeAddress(Connection conn, IDeliveryAddress address, NCObjectId recipient_id) throws DTException
	{
		PreparedStatement ps = null;
        int updated_count;
        
		try
		{
			ps = conn.prepareStatement(store_sql);
		    NCObjectId.setIntoStatement(address.getNCObjectId(), 1, ps);
		    ps.setString(2, address.getAddress());
		    ps.setInt(3, address.getDeliveryChannelType().getIndex());
		    // Stored as 1 or 0, and buildCommonComponents reads any nonzero value back as true.
		    ps.setInt(4, (address.isDefault() ? 1 : 0));
		    NCObjectId.setIntoStatement(recipient_id, 5, ps);
		    ps.setInt(6, address.getType().getSQLValue());

		    updated_count = ps.executeUpdate();
		    // A row count other than one is only logged as a warning, so the caller gets no
		    // exception in that case.
		    if (updated_count != 1)
		    {
		       SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_UNABLE_TO_STORE_DELIVERY_ADDRESS_FOR_RECIPIENT);   
		    }
					
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_RECIPIENT_DELIVERY_ADDRESS);
			// The SQLException is logged at debug level and replaced by a DTException that carries
			// only the message code.
			throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_RECIPIENT_DELIVERY_ADDRESS);
		}
		finally
		{
			// This runs on both success and failure. No result set is opened here, so only the
			// statement is passed.
			closeResources(null, ps);
		}	
	}
	
	/**
	 * Reads the current row of rs. The caller must already have positioned the cursor, because
	 * this method never calls next.
	 */
	protected IDeliveryAddress buildCommonComponents(ResultSet rs)
	{
		NCObjectId deliAddressId = null;
		IDeliveryAddress deliveryAddress = new DeliveryAddressImpl(this.getType());
		
		try
		{				
			deliAddressId = NCObjectIdUtil.instance().createObjectId(rs, JDBCDhDeliveryAddressImpl.JTDIF_PK_OID);
			// A null id throws DTException, which the catch below absorbs, so the address comes
			// back with none of the row's fields set.
			checkForNull(deliAddressId);
	
			int channelTypeIndex = rs.getInt(JDBCDhDeliveryAddressImpl.JTDIF_CHANNEL_TYPE);
			ChannelType channelType = ChannelType.get(channelTypeIndex);
	
			int isDefault = rs.getInt(JDBCDhDeliveryAddressImpl.JTDIF_ISDEFAULT);
	
			deliveryAddress.setNCObjectId(deliAddressId);
			deliveryAddress.setDeliveryChannelType(channelType);
			// Any nonzero value, for example 1 or 2, counts as default, and 0 does not.
			deliveryAddress.setIsDefault((0 != isDefault));
			deliveryAddress.setDescription("");
		}
		catch (SQLException e)
		{
			// The partially built address is returned as is
		}
		catch (DTException e)
		{
			// The partially built address is returned as is
		}
		
		return deliveryAddress;
	}
	
	/**
	 * Returns quietly for a non-null argument. For null it logs a warning and throws.
	 */
	private void checkForNull(Object anObj) throws DTException
	{
		if (null != anObj) 
			return;

		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_NO_ID_IS_DEFINED_FOR_THE_DELIVERY_ADDRESS);
		throw new DTException(I18NCode.MSG_NO_ID_IS_DEFINED_FOR_THE_DELIVERY_ADDRESS);		
	}

	/**
	 * Either argument may be null. A close failure is logged at debug level and not rethrown, so a
	 * call from a finally block adds no new exception.
	 */
	protected void closeResources(ResultSet rs, Statement stmt) 
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES);
		}
	}
}

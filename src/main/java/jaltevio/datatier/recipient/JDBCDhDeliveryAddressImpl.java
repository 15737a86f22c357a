package jaltevio.datatier.recipient;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jaltevio.datatier.DTException;
import jaltevio.datatier.recipient.address.AddressFactoryImpl;
import jaltevio.datatier.recipient.address.IAddressHandler;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.recipient.DeliveryAddressType;
import jaltevio.logictier.recipient.IDeliveryAddress;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.services.NCPackage;

public class JDBCDhDeliveryAddressImpl implements IJDBCDhDeliveryAddress
{
	public static final String JT_DELIVERY_ADDRESS = "NC_DELIVERYADDRESS";
	public static final String JTDIF_PK_OID = "PK_DELADDRESS_ID";
	public static final String JTDIF_CHANNEL_TYPE = "CHANNEL_TYPE";
	public static final String JTDIF_FK_RECIPIENT = "FK_RECIPIENT_ID";
	public static final String JTDIF_DELIVERY_ADDRESS = "DELIVERY_ADDRESS";
	public static final String JTDIF_ISDEFAULT = "IS_DEFAULT";
	public static final String JTDIF_ADDRESS_TYPE = "ADDRESS_TYPE";
	
	private String JT_RECIPIENT_SCHEDULE = "NC_RECIPIENTSCHEDULE";
	private String JTDIF_SCHEDULE_ID = "PK_SCHEDULE_ID";
	private String JTDIF_FK_DELADDRESS = "FK_DELADDRESS_ID";


	private String sqlAllAddressesStmt = "SELECT " + JTDIF_PK_OID + ", " + JTDIF_DELIVERY_ADDRESS 
		+ ", " + JTDIF_CHANNEL_TYPE + ", " + JTDIF_ISDEFAULT + ", " + JTDIF_FK_RECIPIENT + ", " + JTDIF_ADDRESS_TYPE
		+ " FROM " + JT_DELIVERY_ADDRESS + " WHERE " + JTDIF_FK_RECIPIENT + " = ?";
		
	private String sqlScheduleAddressesStmt = "SELECT " +
										JTDIF_PK_OID + ", " + JTDIF_DELIVERY_ADDRESS + ", " +JTDIF_CHANNEL_TYPE + ", " + JTDIF_ISDEFAULT + ", "
										+ JT_DELIVERY_ADDRESS + "." + JTDIF_FK_RECIPIENT + ", " + JTDIF_ADDRESS_TYPE +" " + 
										"FROM " + JT_DELIVERY_ADDRESS + " , " + JT_RECIPIENT_SCHEDULE + " " +
										"WHERE " + JT_RECIPIENT_SCHEDULE + "." + JTDIF_FK_RECIPIENT + " = ?" + " "
										+ "AND " + JT_RECIPIENT_SCHEDULE +"."+ JTDIF_SCHEDULE_ID + " = ? "+ 
										"AND " + JT_DELIVERY_ADDRESS +"."+ JTDIF_PK_OID + " = " + JT_RECIPIENT_SCHEDULE + "." + JTDIF_FK_DELADDRESS;
		

	
	//Retrieve the recipient delivery addresses from the database
	public IDeliveryAddress[] retrieveDeliveryAddresses(Connection conn, IRecipient recipient, NCObjectId scheduleObjId, Principal principal) throws SQLException, DTException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		IDeliveryAddress deliveryAddresses[] = null;
		
		try 
		{
			String sqlStmt = (null == scheduleObjId) ? sqlAllAddressesStmt : sqlScheduleAddressesStmt; 
			ps = conn.prepareStatement(sqlStmt);  
			NCObjectIdUtil.instance().setIntoStatement(recipient.getNCObjectId(), 1, ps);
			if (null != scheduleObjId)
				NCObjectIdUtil.instance().setIntoStatement(scheduleObjId, 2, ps);
			
			rs = ps.executeQuery();
			deliveryAddresses = recreateDeliveryAddresses(rs, principal);
			return deliveryAddresses;
		}
		finally 
		{
			closeResources(rs, ps);
		}	
	}

	private IDeliveryAddress[] checkAddressType(IDeliveryAddress []new_addresses, String old_accman){
		IDeliveryAddress new_accman = null;
		Hashtable nc_table = new Hashtable();
		for (int i = 0; i < new_addresses.length; i++)
		{
			if (new_addresses[i].getType().isEqualTo(DeliveryAddressType.ACCMAN))
				new_accman = new_addresses[i];
			else
				nc_table.put(new_addresses[i].getAddress(),new_addresses[i]);
		}
		if (new_accman != null){
			if(!new_accman.getAddress().equals(old_accman)&& nc_table.containsKey(new_accman.getAddress())){
				//swap
				//old accman becomes NC
				new_accman.setType(DeliveryAddressType.JALTEVIO);
				IDeliveryAddress temp = (IDeliveryAddress)nc_table.get(new_accman.getAddress());
				//new accman set
				new_accman.setAddress(old_accman);
				new_accman.setName(old_accman);
				temp.setType(DeliveryAddressType.ACCMAN);
				nc_table.remove(new_accman.getAddress());
				nc_table.put(temp.getAddress(), temp);
			}
			else if(new_accman.getAddress().equals(old_accman) && nc_table.containsKey(new_accman.getAddress())){
				nc_table.remove(new_accman.getAddress());
			}
		}
		ArrayList list = new ArrayList(nc_table.values());

		if(new_accman != null)
			list.add(new_accman);

		return (IDeliveryAddress[])list.toArray(new IDeliveryAddress[list.size()]);
	}
	
	private IDeliveryAddress[] recreateDeliveryAddresses(ResultSet rs, Principal principal) throws SQLException, DTException
	{
		IAddressHandler handler = null;
		int type_index = -1;
		DeliveryAddressType type = null;
		Vector all_addresses = new Vector();
		String old_accman_address = "";
		
		try
		{
			while(rs.next())
			{
				type_index = rs.getInt(JTDIF_ADDRESS_TYPE);
				type = DeliveryAddressType.get(type_index);
				handler = AddressFactoryImpl.getInstance().create(type, principal);
				
				if (type.isEqualTo(DeliveryAddressType.ACCMAN)){
					
					old_accman_address = rs.getString(JTDIF_DELIVERY_ADDRESS);
				}
					
				if (null != handler)
				{
					IDeliveryAddress[] addresses = handler.getAddresses(rs);
					
					for (int i = 0; i < addresses.length; i++)
						all_addresses.add(addresses[i]);
				
					type_index = -1;
					handler = null;
				}
			}
		}
		catch (SQLException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(e);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(NCPackage.DATA_TIER.getLabel() +
					" SQL Error: Unable to rebuild a recipient delivery address from the returned Result Set."); 
			throw e;
		}
		catch (DTException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(e);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(NCPackage.DATA_TIER.getLabel() +
					" DTException: Unable to rebuild a recipient delivery address from the returned Result Set."); 
			throw e;
		}
		
		IDeliveryAddress[] addresses = (IDeliveryAddress[])all_addresses.toArray(new IDeliveryAddress[all_addresses.size()]);
		addresses = checkAddressType(addresses, old_accman_address);
		return addresses;
	}
	
	//Store the recipient delivery addresses to the database
	public void storeDeliveryAddresses(Connection conn, IRecipient recipient, Principal principal) throws DTException
	{
		try
		{
			deleteDeliveryAddresses(conn, recipient.getNCObjectId());
			IDeliveryAddress addresses[] = recipient.getDeliveryAddresses();
			IAddressHandler handler = null;
			for (int i = 0; i < addresses.length; i++)
			{
				handler = AddressFactoryImpl.getInstance().create(addresses[i].getType(), principal);
				handler.storeAddress(conn,  addresses[i], recipient.getNCObjectId());
			}
		}
		catch (DTException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.PERST_UNABLE_STORE_OBJECT, new String[] { NCObjectType.DELIVERY_ADDRESS.toString() });
			throw new DTException(I18NCode.PERST_UNABLE_STORE_OBJECT, new Object[] { NCObjectType.DELIVERY_ADDRESS }, e);
		}	
	}

	
	//Delete the recipient delivery addresses from the database
	public void deleteDeliveryAddresses(Connection conn, NCObjectId recipient_id) throws DTException 
	{
        String s_recipient_id = recipient_id.toString();
        String sql = "DELETE FROM " + JT_DELIVERY_ADDRESS + " WHERE " + JTDIF_FK_RECIPIENT + " = ?";
		PreparedStatement ps = null;
		
		try
		{
			ps = conn.prepareStatement(sql);
			NCObjectIdUtil.instance().setIntoStatement(recipient_id, 1, ps);
			ps.executeUpdate();
		}
		catch (SQLException sqle)
		{
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(sqle);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_TO_DELETE_ADDRESSES_FOR_RECIPIENT, new Object[]{s_recipient_id}, ap);
			throw new DTException(I18NCode.MSG_UNABLE_TO_DELETE_ADDRESSES_FOR_RECIPIENT, new Object[]{s_recipient_id});		
		}
		finally
		{
			closeResources(null, ps);
		}
	}   

	private void closeResources(ResultSet rs, Statement stmt) 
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
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap);
		}
	}


	
}

/*
 * Declares the data-tier operations for a recipient's delivery addresses, each run on a JDBC
 * connection supplied by the caller: reading them for a recipient and schedule, storing a
 * recipient's addresses, and deleting them by recipient id.
 */
package jaltevio.datatier.recipient;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;

import jaltevio.datatier.DTException;
import jaltevio.logictier.recipient.IDeliveryAddress;
import jaltevio.logictier.recipient.IRecipient;

public interface IJDBCDhDeliveryAddress
{
	public IDeliveryAddress[] retrieveDeliveryAddresses(Connection conn, IRecipient recipient, NCObjectId scheduleObjId, Principal principal) throws SQLException, DTException;
	public void storeDeliveryAddresses(Connection conn, IRecipient recipient, Principal principal) throws DTException;
	public void deleteDeliveryAddresses(Connection conn, NCObjectId recipientObjId) throws DTException;
}

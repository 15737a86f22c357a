/*
 * Contract for per-type address persistence: storeAddress writes one address for a recipient, and
 * getAddresses turns the current result-set row into address objects.
 */
package jaltevio.datatier.recipient.address;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.sql.Connection;
import java.sql.ResultSet;

import jaltevio.datatier.DTException;
import jaltevio.logictier.recipient.IDeliveryAddress;

public interface IAddressHandler {
	public void storeAddress(Connection conn, IDeliveryAddress address, NCObjectId recipient_id) throws DTException;
	public IDeliveryAddress[] getAddresses(ResultSet rs);
}

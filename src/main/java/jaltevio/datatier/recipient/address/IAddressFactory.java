/*
 * Contract for picking an address handler from a delivery address type and the calling principal.
 */
package jaltevio.datatier.recipient.address;

import java.security.Principal;

import jaltevio.datatier.DTException;
import jaltevio.logictier.recipient.DeliveryAddressType;

public interface IAddressFactory {
	public IAddressHandler create(DeliveryAddressType type, Principal principal) throws DTException;
}

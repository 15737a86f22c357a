/*
 * Singleton factory that maps a DeliveryAddressType to its address handler. Only the JALTEVIO type
 * is supported, and each call for it builds a new NCAddressHandlerImpl. Any other type raises
 * NCIllegalParameterException. The principal argument is not read.
 */
package jaltevio.datatier.recipient.address;

import java.security.Principal;

import jaltevio.datatier.DTException;
import jaltevio.datatier.NCIllegalParameterException;
import jaltevio.logictier.recipient.DeliveryAddressType;

public final class AddressFactoryImpl implements IAddressFactory {
	private static AddressFactoryImpl m_fact;

	/* (non-Javadoc)
	 * @see jaltevio.datatier.recipient.address.IAddressFactory#create(jaltevio.logictier.recipient.DeliveryAddressType, java.security.Principal)
	 */
	public IAddressHandler create(DeliveryAddressType type, Principal principal) throws DTException
	{
		IAddressHandler addressHandler = null;
		
		
		 if (DeliveryAddressType.JALTEVIO.isEqualTo(type))
		 {
			 addressHandler = new NCAddressHandlerImpl(type);
			 return addressHandler;
		 }
		 
		 throw new NCIllegalParameterException(null);
	}
	
	/**
	 * Creates the shared instance lazily and checks for null again under the class lock, so that
	 * two threads entering together build only one.
	 */
	public static AddressFactoryImpl getInstance()
	{
		if (null == m_fact)
		{
			synchronized (AddressFactoryImpl.class)
			{
				if (null == m_fact)
				{
					m_fact = new AddressFactoryImpl();
				}
			}
		}
		
		return m_fact;
	}
}

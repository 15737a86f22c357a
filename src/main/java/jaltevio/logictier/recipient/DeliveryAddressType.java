package jaltevio.logictier.recipient;

import java.io.Serializable;

/**
 * Type of a delivery address, telling where the address comes from.
 * 
 * Types: 0 - JALTEVIO 1 - ACCMAN
 */
public final class DeliveryAddressType implements Serializable {
	static final long serialVersionUID = 70009003L;
	private int m_addressType;
	private boolean m_allowDuplicates = false;
	
	/**
	 * getSQLValue returns these values and get(int) maps them back, so they must stay stable for
	 * values already persisted.
	 */
	private static final int m_JALTEVIO = 0;	// JalteVio
	private static final int m_ACCMAN     = 1;	// Access Manager
	
	/**
	 * The private constructor limits construction to these two constants, and both disallow
	 * duplicates.
	 */
	public static final DeliveryAddressType JALTEVIO = new DeliveryAddressType( m_JALTEVIO, false );
	public static final DeliveryAddressType ACCMAN = new DeliveryAddressType( m_ACCMAN, false );
	
	/**
	 * Defines Delivery Address type.
	 * @param addressType From above
	 * @param allowDuplicates Defines whether or not views should allow this to have duplicates
	 */
	private DeliveryAddressType( int addressType, boolean allowDuplicates ) {
		super();
		m_addressType = addressType;
		m_allowDuplicates = allowDuplicates;
	}
	
	/**
	 * Looks up the type for a persisted SQL value.
	 * @param sqlValue the persisted value
	 * @return the matching type, or null if the value is unknown
	 */
	public static DeliveryAddressType get( int sqlValue ) {
		// An unknown value gives null, so callers must handle a missing type.
		DeliveryAddressType type = null;
		switch( sqlValue ) {
		case m_JALTEVIO: type = JALTEVIO;
						   break;
		case m_ACCMAN:     type = ACCMAN;
						   break;
		default: break;
		}
		return type;
	}
	
	/**
	 * Compares the address type and the duplicates flag.
	 * @param obj
	 * @return boolean
	 */
	public boolean isEqualTo( DeliveryAddressType obj ) {
		boolean result = ( obj != null && obj instanceof  DeliveryAddressType );
		if( result ) {
			DeliveryAddressType other = obj;
			// Two types are equal when the numeric type and the duplicates flag both match.
			// hashCode uses only the numeric type.
			result = ( m_addressType - other.m_addressType ) == 0;
			result = result && ( m_allowDuplicates == other.m_allowDuplicates );
		}
		return result;
	}
	
	/**
	 * @return hashCode, the address type value
	 */
	@Override
	public int hashCode() {
		// The two constants hash to 0 and 1.
		return m_addressType;
	}
	
	/**
	 * Returns the SQL value.
	 * We must persist whatever this returns
	 * @return
	 */
	public int getSQLValue() {
		return m_addressType;
	}
		
	public Integer getInteger() {
		Integer value = new Integer( m_addressType );
		return value;
	}
	
	@Override
	public String toString() {
		// An unknown type value renders as an empty string.
		String value = "";
		switch( m_addressType ) {
		case m_JALTEVIO: value = "JalteVio";
						   break;
		case m_ACCMAN:     value = "AccMan";
		   				   break;
		default: break;
		}
		return value;
	}
	
	/**
	 * The "target" address type should allow for duplicates from different sources
	 * @return boolean
	 */
	public boolean allowsDuplicates() {
		return m_allowDuplicates;
	}
}

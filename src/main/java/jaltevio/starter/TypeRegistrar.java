/*
 * Maps each identifier to the type constant created with it, so a type can be found again by its
 * id; getType throws TypeNotDefinedException for an unknown id.
 */
package jaltevio.starter;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.util.Hashtable;

public final class TypeRegistrar {
	private Hashtable m_types = new Hashtable();
	private static TypeRegistrar m_instance = null; 
	private TypeRegistrar()
	{}
	
	public synchronized static TypeRegistrar getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new TypeRegistrar();
		}
		return m_instance;
	}
	void registerType(IBasicType type, Object identifier)
	{
		// The check spans all type classes, so two constants of different classes that share one
		// id also throw, which fails class initialization of the second.
		if (m_types.containsKey(identifier))
		{
			String errMsg = identifier + " is already registered";
			throw new IllegalStateException(errMsg);
		}
		m_types.put(identifier, type);
	}
	
	public IBasicType getType(Object identifier) throws TypeNotDefinedException
	{
		if (!m_types.containsKey(identifier))
		{
			String errMsg = "no type is defined for identifier, "+identifier;
			throw new TypeNotDefinedException(I18NCode.GEN_3RD_PARTY_FAULT, new Object[]{"[OLD SDS CODE]"+errMsg});
		}
		return (IBasicType) m_types.get(identifier);
	}
}

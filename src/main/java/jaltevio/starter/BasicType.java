package jaltevio.starter;

/**
 * Type constant identified by an id; every id is registered once with the TypeRegistrar.
 */
public abstract class BasicType implements IBasicType{

	private Object m_id;
	
	/**
	 * Registration happens in the constructor, so a duplicate id fails the construction of the
	 * constant itself.
	 */
	protected BasicType(Object id)
	{
		m_id = id;
		TypeRegistrar.getInstance().registerType(this, id);
	}
	/**
	 * Equal only for the same concrete class, compared by name, and an equal id.
	 */
	public final boolean equals(Object another)
	{
		boolean result = false;
		if(null != another && this.getClass().getName().equals(another.getClass().getName()))
		{
			Object id = ((BasicType)another).m_id;
			if (m_id.equals(id))
			{
				result = true;
			}
		}
		return result;
	}
	public int hashCode()
	{
		return m_id.hashCode();
	}
	
	public String toString()
	{
		return m_id.toString();
	}
}

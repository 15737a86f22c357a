package com.norbevia.jsmcommon.version;

/**
 * The parts of a dotted build number ("major.minor.service.build"), by position.
 */
public enum BuildComposite
{
	/**
	 * Only position 0 is defined. Any new part needs its zero-based index in the dotted number.
	 */
	MAJOR_VERSION(0);

	private final int m_position;

	private BuildComposite(int position)
	{
		m_position = position;
	}

	/**
	 * @return the position of this part in the dotted build number
	 */
	public int getPosition()
	{
		return m_position;
	}
}

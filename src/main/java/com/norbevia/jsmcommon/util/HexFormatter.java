package com.norbevia.jsmcommon.util;

/**
 * Formats numbers as fixed-width hex strings.
 */
public final class HexFormatter
{
	private HexFormatter()
	{
	}

	/**
	 * @return the value in lower-case hex, left-padded with zeros to the width (longer if it does not fit)
	 */
	public static String toHex(long value, int width)
	{
		String hex = Long.toHexString(value);
		StringBuilder sb = new StringBuilder(width);
		// Nothing is padded when the hex is already as wide. For example, toHex(255, 4) gives
		// "00ff", and a negative value gives 16 two's-complement digits.
		for (int i = hex.length(); i < width; i++)
		{
			sb.append('0');
		}
		return sb.append(hex).toString();
	}
}

package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL "IN" clauses for long value lists, split into several clauses so that no clause
 * exceeds the number of list items a database accepts.
 */
public final class SQLParserUtils
{
	/** Values per clause. */
	private static final int MAX_IN_VALUES = 500;

	private SQLParserUtils()
	{
	}

	/**
	 * @param values the values; quoted as SQL strings if quoteStrings (quotes in values doubled)
	 * @return clauses "IN (v1,v2,...)", one per chunk of values; none for no values
	 */
	public static String[] createInClauses(String[] values, boolean quoteStrings)
	{
		return createInClauses(null, values, quoteStrings);
	}

	/**
	 * @return clauses "column IN (v1,v2,...)", one per chunk of values; none for no values
	 */
	public static String[] createInClauses(String column, String[] values, boolean quoteStrings)
	{
		List<String> clauses = new ArrayList<String>();
		if (values == null)
		{
			return new String[0];
		}
		// For example, 1200 values give three clauses with 500, 500 and 200 values. An empty array
		// gives no clause.
		for (int start = 0; start < values.length; start += MAX_IN_VALUES)
		{
			StringBuilder sb = new StringBuilder();
			if (column != null)
			{
				// The column is followed by one space.
				sb.append(column).append(' ');
			}
			sb.append("IN ("); //$NON-NLS-1$
			int end = Math.min(values.length, start + MAX_IN_VALUES);
			for (int i = start; i < end; i++)
			{
				if (i > start)
				{
					sb.append(',');
				}
				if (quoteStrings)
				{
					// A quote in a value is doubled, so it's becomes 'it''s'. A null value throws
					// here.
					sb.append('\'').append(values[i].replace("'", "''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					sb.append(values[i]);
				}
			}
			sb.append(')');
			clauses.add(sb.toString());
		}
		return clauses.toArray(new String[clauses.size()]);
	}
}

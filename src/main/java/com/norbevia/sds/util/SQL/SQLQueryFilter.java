package com.norbevia.sds.util.SQL;

import java.util.Collection;
import java.util.Map;

/**
 * A condition of a WHERE clause. Values are never written into the SQL: each
 * one is stored in the parameter map under a new key and the SQL holds the
 * placeholder :key (see SQLQueryBuilder.buildSQLAndCollectParams).
 */
public abstract class SQLQueryFilter
{
	/**
	 * Appends the condition to sql, storing the values it binds in params.
	 */
	abstract void appendSql(StringBuffer sql, Map<String, Object> params);

	/**
	 * Adds the names of the tables the condition reads to tables.
	 */
	abstract void addTables(Collection<String> tables);

	/**
	 * Stores value in params under a new key.
	 * 
	 * @return the placeholder to write in the SQL
	 */
	static String bind(Map<String, Object> params, Object value)
	{
		// Starts at the map size and skips keys already taken, so one value never overwrites
		// another. With keys ending in 0 and 1 present, the new key ends in 2.
		int index = params.size();
		while (params.containsKey(SQLQueryBuilder.PARAM_PREFIX + index))
		{
			index++;
		}
		String key = SQLQueryBuilder.PARAM_PREFIX + index;
		params.put(key, value);
		return ":" + key;
	}
}

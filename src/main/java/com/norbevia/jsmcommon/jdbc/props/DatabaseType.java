package com.norbevia.jsmcommon.jdbc.props;

/**
 * The kinds of database the content store can live in. The connection settings name one of them
 * (setting <code>database.type</code>); SQL that differs between databases is chosen by it.
 */
public enum DatabaseType
{
	/**
	 * The default when database.type is not set. Names are matched after trimming and
	 * upper-casing.
	 */
	DB2,
	ORACLE,
	MSSQL,
	SYBASE
}

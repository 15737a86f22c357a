/*
 * Singleton factory choosing the bulk-clean statement set for a database type: MSSQL, Oracle and
 * DB2 each get their own implementation, and any other type, including null, yields null, which
 * callers must check.
 */
package com.norbevia.monitor.tse.bclean;

import com.norbevia.jsmcommon.jdbc.props.DatabaseType;

public class BulkCleanStmtsObjectFactory {

	private static BulkCleanStmtsObjectFactory _instance = new BulkCleanStmtsObjectFactory();

	public static final BulkCleanStmtsObjectFactory getInstance() {
		return _instance;
	}

	public IBulkCleanStmtsObject makeObject(DatabaseType type) {
		IBulkCleanStmtsObject iBulkCleanObj = null;

		if (DatabaseType.MSSQL == type) {
			iBulkCleanObj = new MSSQLBulkCleanStmtsObject();
		} else if (DatabaseType.ORACLE == type) {
			iBulkCleanObj = new OraBulkCleanStmtsObject();
		} else if (DatabaseType.DB2 == type) {
			iBulkCleanObj = new DB2BulkCleanStmtsObject();
		}

		return iBulkCleanObj;
	}
}

package com.norbevia.jsmcommon.jdbc;

import java.sql.Connection;

/**
 * A connection to the content-store database handed out by an {@link AbstractFactory};
 * it is given back with {@link AbstractFactory#releaseConnection(JDBCConnection)}.
 */
public interface JDBCConnection extends Connection
{
}

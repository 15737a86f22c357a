/*
 * A callback that builds one result object from the ResultSet of a query.
 */
package jaltevio.datatier;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IJDBCValueGetter
{


	public Object getObject(ResultSet inRs) throws SQLException;

};

/*
 * A callback that fills an object it is given from the ResultSet of a query.
 */
package jaltevio.datatier;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IJDBCListValueGetter
{


	public void getObject(ResultSet inRs, Object inObject ) throws SQLException;

};

/*
 * A callback that binds one object's values into a PreparedStatement; returning false skips
 * execution.
 */
package jaltevio.datatier;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IJDBCListValueSetter
{

	
	public boolean setValues(PreparedStatement inStat, Object inObject ) throws SQLException;
	
};

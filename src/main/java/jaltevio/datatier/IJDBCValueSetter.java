/*
 * A callback that binds statement parameters; false tells JDBCExecute not to execute.
 */
package jaltevio.datatier;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface IJDBCValueSetter
{

	
	public boolean setValues(PreparedStatement inStat ) throws SQLException;
	
};

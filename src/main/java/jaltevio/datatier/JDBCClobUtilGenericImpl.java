/*
 * Handles CLOB columns as ordinary strings for databases other than Oracle. Values are bound with
 * setString and read back with getString, so the whole text travels in one step.
 */
package jaltevio.datatier;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCClobUtilGenericImpl extends JDBCDhUtil
{
	
	public JDBCClobUtilGenericImpl()
	{
		
		return;
	}
	
    /**
     * Stores the CLOB value as a plain string.
     */
	
	public void 	setClob(PreparedStatement inPs,int inIndex,String inData)
		throws SQLException
	{
		inPs.setString(inIndex,inData);
		return;
	}; 
	
	
	public void			updateClob(PreparedStatement inPs, String inData )
	{
		// Nothing is needed here, because setClob has already bound the full text.
		return;
	};
    
	public String		getClobString(ResultSet inRs,int inIndex)
		throws SQLException
	{
		String return_string = inRs.getString(inIndex);				
		return return_string;
	};
	public String		getClobString(ResultSet inRs,String inColName)
		throws SQLException
	{
		// The column name is resolved to its index, so both lookups share one read path.
		int index = inRs.findColumn(inColName);
		return getClobString(inRs,index);
	};



}

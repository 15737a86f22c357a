/*
 * An Oracle-style CLOB helper. It binds a fixed placeholder string in place of the caller's data,
 * and it reads CLOB columns through java.sql.Clob. When a column is SQL NULL it returns an empty
 * string instead of null.
 */
package jaltevio.datatier;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCClobUtilOracleImpl extends JDBCDhUtil
{
	public JDBCClobUtilOracleImpl()
	{
		return;
	}
    private static final String EMPTYCLOB   ="EMPTY_CLOB()";
    
    
    
	public void setClob (PreparedStatement inPs, int inIndex,String inString)
		throws SQLException
	{
            // Null or whitespace-only input binds SQL NULL. Any other text binds the EMPTYCLOB
            // placeholder string, so the caller's text itself is not bound in this method.
            if(inString != null && inString.trim().length() > 0)
            {
                inPs.setString(inIndex,EMPTYCLOB);
            }
            else
            {
                inPs.setString(inIndex,null);
            }
            return;
	};
    
	
	public void			updateClob(PreparedStatement inPs,String inData)
		throws SQLException
	{
            return;
	};
    
	public String		getClobString(ResultSet inRs,int inIndex)
		throws SQLException
	{
            Clob clob;
            int length;
            // This starts as "" so that a NULL column yields an empty string, where the generic
            // helper would return null.
            String return_string="";
            clob = inRs.getClob(inIndex);
            if(clob!=null)
            {
                // Clob positions start at 1, so getSubString(1, length) reads the whole value;
                // with a length of 5 it reads characters 1 through 5. The length is cast to int
                // before the call.
                length = (int)clob.length();
                return_string = clob.getSubString(1L,length);				
            }
            return return_string;
	};
    
    
	public String		getClobString(ResultSet inRs,String inColName)
		throws SQLException
	{
            int index = inRs.findColumn(inColName);
            return getClobString(inRs,index);
	};
    
}

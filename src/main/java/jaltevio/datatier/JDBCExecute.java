package jaltevio.datatier;

import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

/**
 * These are static JDBC helpers. The caller owns the connection, which is never closed or
 * committed here. Every statement and result set created here is closed in a finally block, even
 * when execution throws.
 */
public final class JDBCExecute
{
    /**
     * Executes an update statement
     * @param conn A connection to the database
     * @param sqlStr A pre-formatted String
     * @return int The number of rows affected
     * @exception SQLException Thrown on SQL error
     */
	
    public static int executeUpdate(Connection  conn,String sqlStr) throws SQLException
    {

            int     rows = -1;
            Statement stmt = null;
            
            try
            {
                stmt = conn.createStatement();
                rows = stmt.executeUpdate(sqlStr);
            }
            finally
            {
                	// There is no result set in this case. The statement is closed even if the
                	// update throws.
                	SqlResourceCloser.closeResources(null,stmt);
            }
    
            return rows;
    };
	/**
	 * The ExecuteQuery method
	 *
	 * @param conn The Connection object
	 * @param sqlStr The SQL string
	 * @param getter The Getter object
	 *
	 * @exception SQLException Thrown on SQL error
	 *
	 * @return The object read by the getter
	 */
    public static Object executeQuery(Connection conn,String sqlStr,IJDBCValueGetter getter) throws SQLException
    {
            Object  result = null;
            Statement stmt = null;
            ResultSet rs = null;
            
            try
            {
                stmt = conn.createStatement();
                // The fetch size is applied only when the SDS properties ask for it. It applies to
                // queries and is never set on the update statements.
                if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
                {
                	stmt.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
                }
                rs = stmt.executeQuery(sqlStr);
                // The result set is closed in the finally block right after this, so the getter
                // must return a fully materialised object.
                result = getter.getObject(rs);
            }
            finally
            {
                SqlResourceCloser.closeResources(rs,stmt);
            }
            return result;
    };
    
    
    
    /**
     * Executes a prepared update statement
     * @param conn A connection to the database
     * @param sqlStr A pre-formatted String
     * @param setter The Setter object
     * @return int The number of rows affected, or -1 if nothing was executed
     * @exception SQLException Thrown on SQL error
     */
    
    public static int executeUpdate(Connection  conn,String sqlStr,IJDBCValueSetter setter) throws SQLException
    {
    
            int     rows = -1;
            PreparedStatement ps = null;
            
            try
            {
                ps = conn.prepareStatement(sqlStr);
                // When the setter returns false nothing executes, and the method returns -1.
                if (setter.setValues(ps) == true)
                {
                    rows = ps.executeUpdate();
                }
            }
            finally
            {
                SqlResourceCloser.closeResources(null,ps );
            }
    
            return rows;
    };
    /**
     * The ExecuteQuery method
     
     * @param conn The Connection object
     * @param sqlStr The SQL string
     * @param setter The Setter object
     * @param getter The Getter object
     *
     * @exception SQLException Thrown on SQL error
     *
     * @return The object read by the getter
     */
    
    public static Object executeQuery(Connection conn,String sqlStr,IJDBCValueSetter setter,IJDBCValueGetter getter) throws SQLException
    {
            Object  result = null;
            PreparedStatement ps = null;
            ResultSet rs = null;

            
            try
            {
                ps = conn.prepareStatement(sqlStr);
                if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
                {
                	ps.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
                }
                // When the setter returns false no query runs, and the method returns null.
                if (setter.setValues(ps) == true)
                {
                    rs = ps.executeQuery();
                    
                    result = getter.getObject(rs);
                  
                   
                }
            }
            finally
            {
                    SqlResourceCloser.closeResources( rs,ps );
            }
    
            return result;
    };
    
    
    /**
     * The ExecuteQuery method
     *
     * @param conn The Connection object
     * @param sqlStr The SQL string
     * @param setter The Setter object
     * @param getter The Getter object
     * @param values The values to query for
     *
     * @exception SQLException Thrown on SQL error
     */
    
    public static void 	executeQuery(Connection conn,		String 			sqlStr,
    				  					 IJDBCListValueSetter setter,
    				  					 IJDBCListValueGetter getter, 
                                         Object []	values ) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            // One prepared statement serves every value. JDBC keeps parameter bindings between
            // executions, so the setter must bind every parameter each time.
            ps = conn.prepareStatement(sqlStr);
            if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
            {
            	ps.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
            }
            // A null array throws NullPointerException. An empty array runs nothing.
            for ( int counter =0; counter < values.length; counter++)
            {
                if (setter.setValues(ps,values[counter]) == true)
                {
                    rs = ps.executeQuery();
                    getter.getObject(rs,values[counter]);
                    
                    // Each result set is closed before the next execution, so at most one is open
                    // at a time. Resetting rs to null stops the finally block from closing it a
                    // second time.
                    rs.close();
                    rs = null;
                }
            }
        }
        finally
        {
            SqlResourceCloser.closeResources( rs,ps );
        }
    }
    
    /**
     * The ExecuteQuery method
     *
     * @param inConn The Connection object
     * @param inSql The SQL string
     * @param inSetter The Setter object
     * @param inGetter The Getter object
     * @param inValues The values to query for
     *
     * @exception SQLException Thrown on SQL error
     */
    
    public static void 	executeQuery( Connection  inConn,
    		  							  String 		inSql,
    		  							  IJDBCListValueSetter inSetter,
    		  							  IJDBCListValueGetter inGetter, 
                                          Iterator 	inValues ) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            ps = inConn.prepareStatement(inSql);
            if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
            {
            	ps.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
            }
            Object one_value = null;
            
            // The iterator is consumed here. Values for which the setter returns false get no
            // query and no getter call.
            while (inValues.hasNext())
            {
            	one_value = inValues.next();
                if (inSetter.setValues(ps,one_value) == true)
                {
                    rs = ps.executeQuery();
                    inGetter.getObject(rs,one_value);
                    rs.close();
                    rs = null;
                }
            }
        }
        finally
        {
            SqlResourceCloser.closeResources( rs,ps );
        }
    }
    
    /**
     * executeUpdate where every row has the same structure
     * 
     * @param collection A collection of objects to be updated
     */
    
    public static int	executeUpdate(Connection conn,String 		sqlStr,
               						  IJDBCListValueSetter setter,
               						  Collection 		collection )
    throws SQLException
    {
    	// The result stays -1 when no object reached executeUpdate, including an empty collection.
    	int rows = -1;
    	PreparedStatement ps = null;
    	
    	try
    	{
    		ps = conn.prepareStatement(sqlStr);
    		
    		Iterator iterator = collection.iterator();
    		Object one_object;
    		
    		while(iterator.hasNext())
    		{
    			one_object = iterator.next();
    			if (setter.setValues(ps,one_object) == true)
    			{
					// The first executed update replaces -1 with 0 before adding, so updates of 1,
					// 0 and 2 rows return 3. Each object is a separate execution, not a batch.
					rows = (rows < 0 ? 0 : rows) + ps.executeUpdate();
    			}
    		}
    	}
    	finally
    	{
    		SqlResourceCloser.closeResources(null,ps);
    	}
    	return rows;
    };


	
};

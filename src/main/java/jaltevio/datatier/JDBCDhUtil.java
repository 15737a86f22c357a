package jaltevio.datatier;

import com.norbevia.jsmcommon.jdbc.props.DatabaseType;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The base for database-specific CLOB helpers, with one shared instance that is created lazily.
 * getInstance reads the database type from the SDS connection properties. It builds the generic
 * string helper for every type except Oracle, where it throws a RuntimeException. Callers then use
 * the abstract setClob, updateClob and getClobString methods on the returned instance.
 */
public abstract class JDBCDhUtil
{
	/**
	 * A per-thread marker showing that this thread has already been through initialization, so
	 * later calls skip the synchronized block.
	 */
	private static ThreadLocal	m_initHolder = new ThreadLocal();
	private static JDBCDhUtil	m_instance = null;
	
	public static JDBCDhUtil	getInstance()
	{

		if (m_initHolder.get() == null)
		{
			synchronized(JDBCDhUtil.class)
			{
				// Checking again inside the lock means that only one instance is built, even if
				// several threads pass the outer check at the same time.
				if (m_instance == null)
				{
					
					DatabaseType dbType = JDBCConnectionProperties.instance("SDS").getDBType();
              
					if (DatabaseType.ORACLE.equals(dbType))
					{
						/**
						 * The Oracle CLOB implementation is not available in this build
                         */
                        throw new java.lang.RuntimeException("Call made to retrieve Oracle CLOB class driver. " +
                                "Re-build required with Oracle JDBC driver re-instantiated.");
					}
					else
					{
						/**
						 * The default class for other database types
						 */
						m_instance = new JDBCClobUtilGenericImpl();
					}
					
				}
			}// end of synchronized block
			// This is reached only if initialization did not throw. On the Oracle path the marker
			// stays unset, so every later call retries and throws again.
			m_initHolder.set(Boolean.TRUE);
	
		}// end of if null check

		return m_instance;

	};
	
	public abstract void		setClob(PreparedStatement inPs,int inIndex,String inData) throws SQLException;
    
    public abstract void 		updateClob(PreparedStatement inPs, String inData)throws SQLException;
	
	public abstract String 		getClobString(ResultSet inRs,String inColName) throws SQLException;

	public abstract String 		getClobString(ResultSet inRs,int inIndex)   throws SQLException;


		
};

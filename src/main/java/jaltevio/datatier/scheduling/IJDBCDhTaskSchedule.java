package jaltevio.datatier.scheduling;

import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.scheduling.nc.ITaskSchedule;

/**
 * Entity helper that persists task schedules on a connection supplied by the caller.
 */
public interface IJDBCDhTaskSchedule extends IJDBCEntityHelper {
    
    /**
     * Store the task schedule.
     *
     * @param connection the JDBC Connection
     * @param taskSchedule  the ITaskSchedule to store
     **/
    
    public void store(
            Connection connection,
            ITaskSchedule taskSchedule)
    throws DTException;
}

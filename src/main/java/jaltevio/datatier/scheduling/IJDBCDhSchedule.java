package jaltevio.datatier.scheduling;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;

/**
 * Entity helper for schedules. Every operation runs on a connection supplied by the caller and
 * names the acting user by principal.
 */
public interface IJDBCDhSchedule extends IJDBCEntityHelper {
    
    /**
     * Removes the schedule with the given id.
     *
     * @param connection  the connection to the database
     * @param id  the id of the schedule to remove.
     * @param principal  the user doing the remove.
     */
    
    public void remove(
            Connection connection,
            NCObjectId id,
            Principal principal)
    throws DTException;
}

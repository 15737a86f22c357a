package jaltevio.datatier.message;

import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.logictier.message.IMessageStruct;

/**
 * Supports Message Lines.
 * 
 * Besides the IJDBCEntityHelper methods this interface defines methods to
 * specific to message struct saves.
 * 
 * <br>
 * 
 */
public interface IJDBCDhJDBCMessageStruct extends IJDBCEntityHelper {

    /**
     * Checks to see if a message line exist or not. If exists returns true and
     * this means that the object needs to just be updated.
     * 
     * @param p_jdbc_connection
     *            the connection object to connect to the JDBC connection.
     * @param to_be_stored
     *            this object must be supplied with this call. It's field will be
     *            used to display information.
     * @return a boolean indicating if this object exsits or not.
     */
    boolean checkExistsMessageStruct(final Connection p_jdbc_connection, final IMessageStruct to_be_stored) throws DTException;

    /**
     * This method will do that store of these object.
     * 
     * @param p_conn
     *            the connection object to connect to the JDBC connection.
     * @param to_be_stored
     *            this object must be supplied with this call. It's field will be
     *            used to display information.
     */

    void storeExistingMessageStruct(final Connection p_conn, final IMessageStruct to_be_stored) throws DTException;
}

package jaltevio.datatier.property;

import java.sql.Connection;
import java.util.Properties;

/**
 * JDBC specific Properties of a JalteVio Tool.
 * 
 * <br>
 * 
 */
public interface IJDBCProperties {

    /**
     * Retrieves the values of the Properties defined for the JalteVio System.
     * The executor will run a select * from NC_CONFIGURATION to get values of
     * Properties , PROPERTY_KEY, PROPERTY_VALUE.
     * 
     * Does not throw any DT Exceptions if there are no Properties defined.
     * 
     * @param p_conn
     *            the Connection to be used
     * 
     * @return Properties
     */
    public Properties getProperties(Connection p_conn);

    /**
     * Updates the values in for the architecture properties to the paramete
     * values if and only if the PROPERTY_VALUE is equal to the old value.
     * 
     * @param p_conn
     *            the Connection to be used
     * @param p_property_key
     *            the String name of the property key to be updated
     * @param p_old_property_value
     *            the String previous property value
     * @param p_new_property_value
     *            the String of the property value to be updated to
     * @return the boolean to indicate the success of the update
     */
    public boolean updateProperty(Connection p_conn, String p_property_key, String p_old_property_value, String p_new_property_value);
}

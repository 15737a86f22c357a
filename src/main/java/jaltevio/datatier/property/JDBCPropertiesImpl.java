package jaltevio.datatier.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class implements the APIs to resolve the Architecture Properties. The
 * properties include the property key and property value.
 * <p>
 * 
 * <br>
 * 
 */
public class JDBCPropertiesImpl implements jaltevio.datatier.property.IJDBCProperties {
    /** table. */
    public static final String TABLE_NAME = "NC_CONFIGURATION"; //$NON-NLS-1$
    /** p key. */
    public static final String PROPERTY_KEY = "PROPERTY_KEY"; //$NON-NLS-1$
    /** propert value. */
    public static final String PROPERTY_VALUE = "PROPERTY_VALUE"; //$NON-NLS-1$

    /**
     * select all properties.
     * 
     * @param p_conn
     *            connection to database.
     * @return properties list.
     */
    @Override
    public Properties getProperties(final Connection p_conn) {
        // Columns are read by name, so the table must have PROPERTY_KEY and PROPERTY_VALUE
        // columns. For duplicate keys, the last row read wins.
        final String selectStatement = "SELECT * FROM " + TABLE_NAME; //$NON-NLS-1$

        ResultSet rs = null;
        Statement stmt = null;
        final Properties props = new Properties();
        try {

            stmt = p_conn.createStatement();

            rs = stmt.executeQuery(selectStatement);

            // first build it selecting everything.
            String propertyKey = null;
            String propertyValue = null;
            while (rs.next()) {
                propertyKey = rs.getString(PROPERTY_KEY);
                propertyValue = rs.getString(PROPERTY_VALUE);
                // Rows with a null value are skipped because Properties rejects null values. A
                // null key with a non-null value still throws NullPointerException, which the
                // SQLException catch does not handle.
                if (propertyValue != null) {
                    props.put(propertyKey, propertyValue);
                }
            }

        } catch (final SQLException ex) {
            // Errors are logged, and the properties read so far are still returned. Callers cannot
            // tell a failed or partial read from a short or empty table.
            final AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure"); //$NON-NLS-1$
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new String[] { PROPERTY_KEY, TABLE_NAME }, ap);

        } finally {
            // release all resources
            SqlResourceCloser.closeResources(rs, stmt);
        }
        return props;
    }

    /**
     * updates a proerty.
     * 
     * @param p_conn
     *            is connection to database
     * @param p_property_key
     *            is the key
     * @param p_old_property_value
     *            the original value
     * @param p_new_property_value
     *            the new property value
     * @return true if succeed
     */
    @Override
    public boolean updateProperty(final Connection p_conn, final String p_property_key, final String p_old_property_value, final String p_new_property_value) {
        boolean updated = false;

        // The row changes only if its stored value still equals p_old_property_value. If another
        // writer changed it first, nothing matches and false is returned. The key is set to
        // itself, so it never changes.
        final String updateStatement = "UPDATE " + //$NON-NLS-1$
                TABLE_NAME + " SET " + //$NON-NLS-1$
                PROPERTY_KEY + " = ?, " + PROPERTY_VALUE + " = ? " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "WHERE " + //$NON-NLS-1$
                PROPERTY_KEY + " = ? " + //$NON-NLS-1$ //$NON-NLS-2$
                "AND " + PROPERTY_VALUE + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$
        PreparedStatement ps = null;

        try {
            ps = p_conn.prepareStatement(updateStatement);
            ps.setString(1, p_property_key);
            ps.setString(2, p_new_property_value);
            ps.setString(3, p_property_key);
            // A null old value gives "= NULL", which matches no row in SQL, so the update returns
            // false.
            ps.setString(4, p_old_property_value);

            final int i = ps.executeUpdate();

            // just to be safe check for 1 row updated.
            if (i == 1) {
                updated = true;
            }

        } catch (final SQLException ex) {
            // SQL errors are logged and reported as false, not thrown.
            final AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure"); //$NON-NLS-1$
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR, new String[] { PROPERTY_KEY, TABLE_NAME }, ap);
        } finally {
            // release all resources
            SqlResourceCloser.closeResources(null, ps);
        }

        return updated;
    }
}

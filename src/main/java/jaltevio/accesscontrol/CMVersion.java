package jaltevio.accesscontrol;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The version is held as a BigInteger, but equals, hashCode and setIntoStatement all use its int
 * value.
 */
public class CMVersion implements Serializable {

    /**
     * A value of -1 marks a version that was never assigned, which is what the no-argument
     * constructor stores.
     */
    public static final BigInteger DEFAULT_VALUE = new BigInteger("-1");

    /**
     * Constructor for the CMVersion object
     */
    public CMVersion() {
        m_version = DEFAULT_VALUE;
    }
    
    
    /**
     * Constructor for the CMVersion object
     */
    public CMVersion(BigInteger version) {
        m_version = version;
    }

    
    /**
     * Constructor for the CMVersion object
     */
    public CMVersion(int version) {
        // The int is converted through its decimal text, so 7 becomes BigInteger 7.
        m_version = new BigInteger(String.valueOf(version));
    }


    /**
     * The GetVersion method
     *
     *
     *
     * @return The Int value
     */
    public int getVersion() {
        // intValue keeps only the low 32 bits, so 2^32 + 5 yields 5.
        return m_version.intValue();
    }
    

    /**
     * The GetBigVersion method
     *
     *
     *
     * @return The BigInteger value
     */
    public BigInteger getBigVersion() {
        return m_version;
    }


    /**
     * The IsLessThan method
     *
     *
     * @param version The other version being compared
     *
     * @return The Boolean value
     */
    public boolean isLessThan(CMVersion version) {
        // This compares the full BigInteger values, not the int values used by equals.
        int compare = m_version.compareTo(version.getBigVersion());
        return (compare < 0);
    }


    /**
     * The Equals method
     *
     *
     * @param another The other object being compared
     *
     * @return The Boolean value
     */
    public boolean equals(Object another) {
        boolean equals = another instanceof CMVersion;
        if (equals == true) {
            CMVersion theOther = (CMVersion) another;
            // Two versions are equal when their int values match, and hashCode returns that same
            // int to stay consistent.
            equals = (theOther.getVersion() == this.getVersion());
        }

        return equals;
    }


    /**
     * Consistent with equals, which compares the int versions
     */
    public int hashCode() {
        return getVersion();
    }


      /**
     * The SetIntoStatement method
     *
     * @param ps The The PreparedStatement object
     * @param index The The index into the SQL parameters
     *
     * @exception SQLException Thrown if the SQL statement fails
     */
    public void setIntoStatement(PreparedStatement ps,int index) throws SQLException {
        // The default of -1 is written to the parameter as -1, not as SQL NULL.
        ps.setInt(index,m_version.intValue());
    }


    private BigInteger       m_version;
}

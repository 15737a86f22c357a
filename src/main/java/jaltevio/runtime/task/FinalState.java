/*
 * Nine final outcomes of a task run, each keyed by an int from 0 to 8 that is stored in and read
 * from a database column through JDBC. The id indexes three parallel arrays: the shared instances,
 * English names for toString, and message codes localized by toShortString, so all three must keep
 * the same order. Reads return the shared instance for the stored id, so they are identical to the
 * public constants.
 */
package jaltevio.runtime.task;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class FinalState implements Comparable, Serializable {
    static final long serialVersionUID = 70009003;
    private int mState;

    /**
     * Position in this array equals the id, which getState relies on to map a column value
     * straight to its instance.
     */
    private static final transient FinalState allStates[] = {new FinalState(0), new FinalState(1), new FinalState(2), new FinalState(3), new FinalState(4), new FinalState(5),
        new FinalState(6), new FinalState(7), new FinalState(8)};

    public static final transient FinalState UNKNOWN = allStates[0];
    public static final transient FinalState MESSAGES_IN_QUEUE = allStates[1];
    public static final transient FinalState COMPLETED_NO_DATA = allStates[2];
    public static final transient FinalState SEND_FAILED = allStates[3];
    public static final transient FinalState MESSAGES_SENT = allStates[4];
    public static final transient FinalState ERROR_OCCURED = allStates[5];
    public static final transient FinalState NO_LOG_DATA = allStates[6];
    public static final transient FinalState MESSAGES_FILTERED = allStates[7];
    public static final transient FinalState NO_RECIPIENTS = allStates[8];

    private static final transient I18NCode[] i18NCodesToLocalize = new I18NCode[]{
        I18NCode.MSG_UNKNOWN_STATE,
        I18NCode.MSG_QUEUED_MESSAGES_CONDITION_MET,
        I18NCode.MSG_NO_MESSAGES_SENT_CONDITION_NOT_MET,
        I18NCode.MSG_ONE_OR_MORE_MESSAGES_FAILED_TO_BE_SENT,
        I18NCode.MSG_MESSAGES_ALL_SENT_CONDITION_MET,
        I18NCode.MSG_FAILED_TO_COMPLETE_ERROR,
        I18NCode.MSG_NO_LOG_DATA,
        I18NCode.MSG_COMPLETED_BUT_ONE_OR_MORE_MESSAGES_ARE_NOT_SENT,
        I18NCode.MSG_COMPLETED_NO_RECIPIENTS_SET
    };
    private static final transient String[] mNames = new String[]{
        "Unknown state",
        "Messages are queued to be sent - condition was met",
        "Completed but no data to send messages ",
        "Completed but one or more messages failed to be sent",
        "Completed and all the messages are sent",
        "Failed to complete its tasks ",
        "No data on this agent",
        "Completed but one or more messages are not sent",
        "Completed (no recipients set)"
    };

    private FinalState(int state) {
        mState = state;
    }

    /**
     * Gives the id as text for building SQL, e.g. MESSAGES_SENT becomes "4".
     */
    public static String getSqlString(FinalState state) {
        return Integer.toString(state.mState);
    }

    public static void setValue(FinalState state, PreparedStatement ps, int index) throws SQLException {
        // A null state is written as UNKNOWN's id 0 rather than SQL NULL.
        ps.setInt(index, state == null ? UNKNOWN.mState : state.mState);
    }

    public static FinalState getState(ResultSet rs, int index) throws SQLException {
        FinalState result = UNKNOWN;
        // getInt returns 0 for SQL NULL, so wasNull tells a real 0 from a missing value; missing
        // maps to UNKNOWN, and an id past 8 raises ArrayIndexOutOfBoundsException.
        int state = rs.getInt(index);
        if (!rs.wasNull())
            result = allStates[state];
        return result;
    }

    public static FinalState getState(ResultSet rs, String column) throws SQLException {
        FinalState result = UNKNOWN;
        // Same lookup as the index form, addressed by column name.
        int state = rs.getInt(column);
        if (!rs.wasNull())
            result = allStates[state];
        return result;
    }

    public boolean equals(FinalState state) {
        boolean result = false;
        if (state != null)
            result = mState == state.mState;
        return result;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj.getClass().equals(FinalState.class)) {
            FinalState state = (FinalState) obj;
            result = equals(state);
        }
        return result;
    }

    /**
     * Hash is the id, consistent with equals comparing ids.
     */
    public int hashCode() {
        return mState;
    }

    /**
     * Returns the id difference, e.g. SEND_FAILED (3) against MESSAGES_SENT (4) gives -1; a null
     * or non-FinalState argument also gives -1.
     */
    public int compareTo(Object o) {
        int result = -1;
        if (o instanceof FinalState) {
            FinalState fs = (FinalState) o;
            result = mState - fs.mState;
        }
        return result;
    }

    public String toString() {
        //Non-localized name of the state
        return mNames[mState];
    }

	public String toShortString() {
		//Localized description of the state
		String code = I18NUtil.getMessage(i18NCodesToLocalize[mState], SDSLogger.getLocale());
		return code;
	}
}

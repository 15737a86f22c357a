package jaltevio.util;

/**
 * Message ids set on a ValidResult (setMsgId) when a name check fails.
 */
public final class ValidityErrMsgs {

    /**
     * Ids come in pairs per kind: an odd id for an undefined name, the next even id for a
     * duplicate.
     */
    public static final int SCHEDULE_UNDEFINED  = 1;
    public static final int SCHEDULE_DUPLICATE  = 2;
    public static final int AGENT_UNDEFINED     = 3;
    public static final int AGENT_DUPLICATE     = 4;
    public static final int RECIPIENT_UNDEFINED = 5;
    public static final int RECIPIENT_DUPLICATE = 6;

    private ValidityErrMsgs() {
    }
}

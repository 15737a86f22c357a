/*
 * Fixed set of fourteen agent progress states, each wrapping an integer id from 0 to 13 that
 * orders, hashes and compares it and indexes its description. Instances are made only by the
 * private constructor into the constants, but cloned or deserialized copies are separate objects,
 * so equality goes through the id rather than identity.
 */
package jaltevio.runtime.task;

import java.io.Serializable;

import jaltevio.debug.Debug;

public final class AgentState implements Serializable, Comparable, Cloneable
{

    static final long serialVersionUID = 70009003;

    /**
     * These ids double as indexes into mStateDefinitions, so the two must stay in the same order.
     */
    private static final transient int mActivated = 0;
    private static final transient int mStarted = 1;
    private static final transient int mFindingTopics = 2;
    private static final transient int mWaitingForDre = 3;
    private static final transient int mProcessingData = 4;
    private static final transient int mSendingMessages = 5;
    private static final transient int mCompleted = 6;
    private static final transient int mMessageNotSent = 7;
    private static final transient int mMessageSent = 8;
    private static final transient int mMessagesFiltered = 9;
    private static final transient int mConditionSucceeded = 10;
    private static final transient int mConditionFailed = 11;
    private static final transient int mMessagesSent = 12;
    private static final transient int mConditionSucceededNoRecipients = 13;


    public static final AgentState ACTIVATED = new AgentState(mActivated);
    public static final AgentState STARTED = new AgentState(mStarted);
    public static final AgentState FINDING_TOPICS = new AgentState(mFindingTopics);
    public static final AgentState WAITING_FOR_DRE = new AgentState(mWaitingForDre);
    private static final AgentState PROCESSING_DATA = new AgentState(mProcessingData);
    public static final AgentState SENDING_MESSAGES = new AgentState(mSendingMessages);
    public static final AgentState COMPLETED = new AgentState(mCompleted);
    public static final AgentState SEND_FAILED = new AgentState(mMessageNotSent);
    public static final AgentState MESSAGE_SENT = new AgentState(mMessageSent);
    public static final AgentState MESSAGES_FILTERED = new AgentState(mMessagesFiltered);
    public static final AgentState CONDITION_SUCCEEDED = new AgentState(mConditionSucceeded);
    public static final AgentState CONDITION_FAILED = new AgentState(mConditionFailed);
    public static final AgentState MESSAGES_SENT = new AgentState(mMessagesSent);
    public static final AgentState CONDITION_SUCCEEDED_NO_RECIPIENTS = new AgentState(mConditionSucceededNoRecipients);

    /**
     * Descriptions returned by toString, one per id in id order; e.g. COMPLETED (6) reads
     * "execution completed".
     */
    private static String[] mStateDefinitions = new String[]{
        "activated",
        "started",
        "parsing involved objects to find the required topics",
        "waiting for data retrieval engine",
        "processing the values",
        "sending messages to recipients",
        "execution completed",
        "failed to send one or more messages",
        "one messages is sent",
        "one or more messages not sent - messages filtered",
        "execution completed - rules succeeded",
        "execution completed - rules failed",
        "All messages are sent",
        "Condition met - no recipients set into message"
            };

    private Integer mState = null;

    /**
     * Creates an agent state for given state id
     */
    private AgentState( int state) {
        
        // Rejects ids outside 0 to 13, so every constructed state has a description and a non-null
        // id.
        if (state >= mActivated && state <= mConditionSucceededNoRecipients)
            mState = new Integer(state);
        else
            throw new IllegalArgumentException( state + " is not valid for agent state");
    }

    /**
     * The id itself is the hash, matching equals, which compares ids.
     */
    public int hashCode() {
        checkState();
        return mState.intValue();
    }

    /**
     * Orders by id, so ACTIVATED (0) sorts before COMPLETED (6); a null argument yields -1.
     */
    public int compareTo(AgentState anState) {
        checkState();
        int result = -1;
        if (anState != null)
            result = mState.compareTo(anState.mState);
        return result;
    }

    public boolean equals(AgentState state) {
        checkState();
        boolean result = false;
        if (state != null)
            result = mState.equals(state.mState);
        return result;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        // Requires the exact AgentState class before comparing ids; any other object, or null, is
        // unequal.
        if (obj != null && obj.getClass().equals(AgentState.class)) {
            AgentState state = (AgentState) obj;
            result = equals(state);
        }
        return result;
    }

    public int compareTo(Object obj) {
        // The class check runs only when Debug.debug is set; otherwise a foreign object fails at
        // the cast with ClassCastException anyway.
        if (Debug.debug && obj != null && !obj.getClass().equals(AgentState.class))
            throw new ClassCastException(obj.getClass().getName() + " is not AgentState");
        AgentState state = (AgentState) obj;
        return compareTo(state);
    }


    /**
     * Shallow copy: the clone shares the same Integer id and is equal to, though not identical
     * with, the original.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Returns the string describing the current state
     */
    public String toString() {
        return mState == null ? "invalid agent state" : mStateDefinitions[mState.intValue()];
    }



    /**
     * Guards hashCode, compareTo and equals against a state whose id was never set.
     */
    private void checkState() {
        if (mState == null)
            throw new IllegalStateException("unidentifiable agent state");
    }

}

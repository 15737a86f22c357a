package jaltevio.datatier.helperoptions;

import java.io.Serializable;

import jaltevio.logictier.NCObjectType;

/**
 * This class is a place holder for the fully formed strings used in Extract
 * Helpers. Templates for these strings are stored in the following:
 * <ul>
 * <li>TASKSCHEDULE_FROM_TASK_ID, a tool to load TaskSchedule objects based on a
 * given Task id.</li>
 * <li>TASKSCHEDULE_FROM_SCHEDULE_ID, a tool to load TaskSchedule objects based
 * on a given Schedule id.</li>
 * <li>EMPTY_OPTION, a general purpose generator that returns an empty String.</li>
 * </ul>
 */
public abstract class HelperOption implements Serializable {
    /** Serial version UID. */
    static final long serialVersionUID = 70009003L;

    // The type of the object and given by the entity to be extracted ONLY.
    // TaskSchedule etc.
    /** object type. */
    private NCObjectType m_object_type;
    // The type of helper (flyweight or full).
    /** helper type. */
    private HelperType m_helper_type;
    /** out put string used for helpers. */
    protected String[] m_option_strings;
    /** for pre-fab parameters. */
    protected static final String m_param_key = "????";

    // This class is not an interface because we want to ensure that the users of
    // this class can not
    // create their own option helper. Only a few pre-fab helper options are
    // allowed.

    /**
     * Getter.
     * 
     * @return NCObjectType value .
     */
    public NCObjectType getNCObjectType() {
        // Null for EMPTY_OPTION, which is built with no object type.
        return m_object_type;
    }

    /**
     * Getter.
     * 
     * @return value HelperType .
     */
    public HelperType getHelperType() {
        return m_helper_type;
    }

    /**
     * Getter for the first option string.
     * 
     * @return value .
     */
    public String getOptionString() {
        // Only the first entry is returned. A helper built from several IN clauses shows just its
        // first clause here, so callers that need all of them must use getOptionStrings. An empty
        // array throws here.
        return m_option_strings[0];
    }

    /**
     * Getter.
     * 
     * @return Value.
     */
    public String[] getOptionStrings() {
        // The held array itself is returned, so changes made by the caller show through in this
        // helper.
        return m_option_strings;
    }

    /**
     * constructor.
     * 
     * @param option_string
     *            a String value.
     * @param object_type
     *            the type of NC Object being extracted.
     * @param helper_type
     *            the type of help.
     */
    protected HelperOption(final String option_string, final NCObjectType object_type, final HelperType helper_type) {
        // This constructor wraps the single string and calls the array one.
        this(new String[] { option_string }, object_type, helper_type);
    }

    /**
     * constructor.
     * 
     * @param helperOption
     *            the helper sql option with the params plugged returned the new
     *            object
     */
    protected HelperOption(final HelperOption helperOption) {
        // The source's array is shared, not copied. HelperOptionWithParam only reads the first
        // template from it and keeps its substituted text in its own field.
        m_option_strings = helperOption.m_option_strings;
        m_object_type = helperOption.m_object_type;
        m_helper_type = helperOption.m_helper_type;
    }

    /**
     * constructor.
     * 
     * @param option_strings
     *            a string array.
     * @param object_type
     *            the type of NC Object being extracted.
     * @param helper_type
     *            type of helper.
     */
    protected HelperOption(final String[] option_strings, final NCObjectType object_type, final HelperType helper_type) {
        // Stored as given, with no copy and no null check.
        m_option_strings = option_strings;
        m_object_type = object_type;
        m_helper_type = helper_type;
    }
}

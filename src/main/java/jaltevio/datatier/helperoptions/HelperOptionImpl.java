package jaltevio.datatier.helperoptions;

import com.norbevia.jsmcommon.util.SQLParserUtils;

import jaltevio.logictier.NCObjectType;
import jaltevio.scheduling.core.ISchedulableId;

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
public class HelperOptionImpl extends HelperOption {
    /** Serial version UID. */
    static final long serialVersionUID = 70009003L;

    // The empty option.
    public static final HelperOptionImpl EMPTY_OPTION = new HelperOptionImpl("", null, null);
    // Usig the task table in the query to load entities.
    /** all schedule options to make task. */
    public static final HelperOptionImpl TASKSCHEDULE_FROM_TASK_ID = new HelperOptionImpl(" FK_TASK_ID = " + m_param_key, NCObjectType.TASK_SCHEDULE, HelperType.FULL);
    // Using the Schedule table to load the tasksheduletask using the schedule's
    // id.
    /** all schedule options to make schedule. */
    public static final HelperOptionImpl TASKSCHEDULE_FROM_SCHEDULE_ID = new HelperOptionImpl(" PK_TASKSCHEDULE_ID IN (SELECT FK_TASKSCHEDULE_ID FROM R_TASKSCHEDULE_SCHEDULE WHERE FK_SCHEDULE_ID = " + m_param_key + ")", NCObjectType.TASK_SCHEDULE, HelperType.FULL);
    // Using the task table in the query to load entities with the specified
    // subtype.
    /** all schedule options to make task with subtype. */
    public static final HelperOptionImpl TASK_FEATHERWEIGHT_USING_SUBTYPE = new HelperOptionImpl(" SUBTYPE = " + m_param_key, NCObjectType.TASK, HelperType.FULL);
    // Using the agent table in the query to load entities with the specified
    // subtype.
    /** all schedule options to make agent with subtype. */
    public static final HelperOptionImpl AGENT_FEATHERWEIGHT_USING_SUBTYPE = new HelperOptionImpl(" SUBTYPE = " + m_param_key, NCObjectType.AGENT, HelperType.FULL);
    /** all schedule options to make schedule with subtype. */
    public static final HelperOptionImpl SCHEDULE_FEATHERWEIGHT_USING_SUBTYPE = new HelperOptionImpl(" SUBTYPE = " + m_param_key, NCObjectType.SCHEDULE, HelperType.FULL);
    /** all schedule options to make schedule with subtype and id lists. */
    public static final HelperOptionImpl FEATHERWEIGHT_USING_SUBTYPE_AND_ID = new HelperOptionImpl(" SUBTYPE = " + m_param_key + " AND PK_OID IN (" + m_param_key + ")", NCObjectType.SCHEDULE, HelperType.FULL);
    // Using the R_NEWITEMS table to determine if an agent is published as a
    // newsitem.
    /** all schedule options to make news item item published. */
    public static final HelperOptionImpl TASK_IS_PUBLISHED = new HelperOptionImpl("PK_OID = " + //$NON-NLS-1$
            "(SELECT FK_NCID FROM R_NEWSITEMS_NCOBJECTS WHERE FK_NCID = " + m_param_key + ")", NCObjectType.NC_AGENT, HelperType.FLYWEIGHT); //$NON-NLS-1$ //$NON-NLS-2$

    // Keys for all of the schdule ids.

    /**
     * Key for all of the schdule ids.
     */
    private static final String TASK_SCHEDULE_PK = "PK_TASKSCHEDULE_ID"; //$NON-NLS-1$
    /**
     * Key for all of the schedule ids.
     */
    private static final String SCHEDULE_PK = "PK_SCHEDULE_ID"; //$NON-NLS-1$

    /**
     * Constructor. This class is not visible to any users. We don't all anything
     * but supplied helpers to be used.
     * 
     * @param option_string
     *            a string.
     * @param object_type
     *            type of object.
     * @param type
     *            of help.
     */

    private HelperOptionImpl(final String option_string, final NCObjectType object_type, final HelperType type) {
        // Make sure that this constructor is closed to user's of this class. All
        // helper must be preconstructed with
        // this class.
        super(option_string, object_type, type);
    }

    /**
     * Constructor. This class is not visible to any users. We don't all anything
     * but supplied helpers to be used.
     * 
     * @param option_strings
     *            string.
     * @param object_type
     *            of extraction.
     * @param type
     *            of help.
     */

    private HelperOptionImpl(final String[] option_strings, final NCObjectType object_type, final HelperType type) {
        // Make sure that this constructor is closed to user's of this class. All
        // helper must be preconstructed with
        // this class.
        super(option_strings, object_type, type);
    }

    /**
     * This method will return a helper whose option strings select the given
     * ids.
     * 
     * @param objectType
     *            which we are returning a helper for
     * @param ids
     *            a list of ids.
     * @return a helper, or null if the type is not supported or there are no ids.
     */
    public static HelperOption getHelperOptionForIds(final NCObjectType objectType, final ISchedulableId[] ids) {
        // For now only TaskSchedules have this ability.
        if (objectType != null && objectType.equals(NCObjectType.TASK_SCHEDULE)) {
            // Only TASK_SCHEDULE is supported, and any other type, including null, returns null.
            // Null or empty ids also give null, so the private overload below always gets at least
            // one id.
            if (ids != null && ids.length >= 1) {
                // TaskSchedule ids are matched on the PK_TASKSCHEDULE_ID column.
                return getHelperOptionForIds(TASK_SCHEDULE_PK, ids, objectType);
            } else {
                return null;
            }
        } else {
            // No helpers found.
            return null;
        }
    }

    /***
     * This is a a simple method that converts the ids to strings and creates a
     * single helper holding the IN clauses for them.
     * 
     * @param value
     *            the ids' name column.
     * @param ids
     *            array of id(s).
     * @param type
     *            of extraction.
     * @return a helper option
     */

    private static HelperOption getHelperOptionForIds(final String value, final Object[] ids, final NCObjectType type) {
        // Each id becomes its toString text. A null entry in ids throws NullPointerException in
        // this loop.
        final String[] idsStrings = new String[ids.length];

        for (int i = 0; i < ids.length; i++) {
            idsStrings[i] = ids[i].toString();
        }

        // The ids go into the clauses unquoted, so each toString result must already read as an
        // SQL literal on its own, such as a number.
        final boolean quoteStrings = false;
        // The whole returned array becomes the helper's option strings, but getOptionString
        // exposes only its first element.
        final String[] inClauses = SQLParserUtils.createInClauses(value, idsStrings, quoteStrings);

        // Built through the private array constructor, so helpers can still only be made inside
        // this class.
        return new HelperOptionImpl(inClauses, type, HelperType.FULL);
    }

}

package jaltevio.datatier.helperoptions;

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
public class HelperOptionWithParam extends HelperOption {
    /** Serial version UID. */
    static final long serialVersionUID = 70009003L;
    /** with parameters. */
    private String m_option_helper_with_param;

    /**
     * constructor.
     * 
     * @param helper_option
     *            a helper option
     * @param parameters
     *            and array of strings to be placed with the HelperOptionImpls
     */
    public HelperOptionWithParam(final HelperOption helper_option, final String[] parameters) {
        // The template's object type and helper type are copied. Only its first option string is
        // filled in below, so any further strings of a multi-clause helper are dropped.
        super(helper_option);
        m_option_helper_with_param = super.getOptionString();

        // Each parameter fills the next "????" from the left, inserted verbatim. For example, "
        // SUBTYPE = ???? AND PK_OID IN (????)" with {"3", "7,8"} gives " SUBTYPE = 3 AND PK_OID IN
        // (7,8)". Extra parameters are ignored, and null parameters throw.
        int index_of_key;
        // go through the param and replace the ???? with the param text.
        for (int i = 0; i < parameters.length; i++) {
            // Find the index of the ????
            index_of_key = m_option_helper_with_param.indexOf(m_param_key);
            // If the index of is -1 then it is not found.
            if (index_of_key != -1) {
                final StringBuffer buffer = new StringBuffer();
                buffer.append(m_option_helper_with_param.substring(0, index_of_key));
                buffer.append((parameters)[i]);
                buffer.append(m_option_helper_with_param.substring(index_of_key + m_param_key.length()));
                m_option_helper_with_param = buffer.toString();
            }
        }

        // If there are MORE placeholders than params. Then do not output one.
        if (m_option_helper_with_param.indexOf(m_param_key) != -1) {
            // A remaining "????" means there were too few parameters. The result becomes an empty
            // string rather than a partly filled clause.
            m_option_helper_with_param = ""; //$NON-NLS-1$
        }
    }

    /** returns a helper with parameter option. */
    @Override
    public String getOptionString() {
        return m_option_helper_with_param;
    }

    /** returns a helper with parameter option. */
    @Override
    public String[] getOptionStrings() {
        // Always a one-element array, even when the template held several strings.
        return new String[] { m_option_helper_with_param };
    }
}

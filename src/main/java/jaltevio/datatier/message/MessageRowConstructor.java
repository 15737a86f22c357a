package jaltevio.datatier.message;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import jaltevio.logictier.message.MessageLineType;

/**
 * A class that constructs the message based on the elements found within each
 * row.
 */
public class MessageRowConstructor {
    /** maps rows and their associated types. */
    private Map m_rowTypes;
    /** maps index values to their associated element value. */
    private Map rows;

    private static final String name = "MessageRowConstructor:"; //$NON-NLS-1$

    /**
     * constructor.
     */
    public MessageRowConstructor() {
        // Both maps are keyed by row number. A row's line type is overwritten on every addElement
        // call, so the last type given wins.
        m_rowTypes = new HashMap();
        rows = new HashMap();
    }

    /**
     * This adds an element to a row in a message byat the given indexed location.
     * 
     */
    public void addElement(final MessageLineType line_type, final Integer row_number, final Integer element_index, final Object element) {
        // first update the row type for the given row
        m_rowTypes.put(row_number, line_type);
        // create a SortableElement object
        final SortableElement sortable = new SortableElement(element, element_index);

        // check if the row has any elements already associated to it
        if (rows.containsKey(row_number)) {
            // if it does, add this element to the collection
            final Collection elements = (Collection) rows.get(row_number);
            // The TreeSet keeps the row ordered by index. Adding an element whose index is already
            // present leaves the row unchanged, and the earlier element stays.
            elements.add(sortable);
        } else {
            // otherwise create the collection
            final Collection elements = new TreeSet(new ElementComparator());
            // add this element
            elements.add(sortable);
            // add to map
            rows.put(row_number, elements);
        }
    }

    /**
     * Returns the elements of the given row sorted by their index. If the row
     * has no elements a warning is logged and an empty collection is returned.
     * 
     */
    public Collection getSortedElements(final Integer row) {
        if (rows.containsKey(row)) {
            // The live set is returned, so later addElement calls for this row show up in it.
            return (Collection) rows.get(row);
        } else {
            final String message = "line number has no associated elements"; //$NON-NLS-1$
            final AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning"); //$NON-NLS-1$

            // log warning
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_UNABLE_PREPARE_MESSAGE, ap);
            // This is a fresh set that is not stored in rows, so anything added to it is lost. It
            // is also not built with ElementComparator.
            return new TreeSet();
        }
    }

    /**
     * getter for line type.
     * 
     * @param line
     *            the row number.
     * @return the appropriate types:
     *         <ul>
     *         <li>MessageLineType.DUMMY</li>
     *         <li>MessageLineType.STRING</li>
     *         <li>MessageLineType.SUBJECT</li>
     *         </ul>
     */
    public MessageLineType getMessageLineType(final Integer line) {
        // Null for a row never passed to addElement. Otherwise this is the type from the latest
        // addElement call for that row.
        return (MessageLineType) m_rowTypes.get(line);
    }
}

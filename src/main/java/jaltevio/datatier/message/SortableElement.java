package jaltevio.datatier.message;

/**
 * An object that stores the element with its associated index value.
 */
public class SortableElement {
    /** object for sorting. */
    Object m_object;
    /** comparison object. */
    Integer m_index;

    /**
     * constructor.
     * 
     * @param element
     *            element of object
     * @param index
     *            index in array for comparison.
     */
    public SortableElement(final Object element, final Integer index) {
        // Only the index decides order in ElementComparator, and the element never takes part in
        // comparison. A null index makes comparison throw.
        m_index = index;
        m_object = element;
    }

    /**
     * returns the stored element.
     * 
     * @return the element.
     */
    public Object getElement() {
        return m_object;
    }

    /**
     * returns a comparison value.
     * 
     * @return the index.
     */
    public Integer getIndex() {
        return m_index;
    }
}

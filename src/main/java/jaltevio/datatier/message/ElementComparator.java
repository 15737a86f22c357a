package jaltevio.datatier.message;

import java.util.Comparator;

/**
 * A comparator class which compares the elements of a given row according to
 * their index value.
 */
public class ElementComparator implements Comparator {

    /**
     * overrides the compare from comparator.
     * 
     * @param o1
     *            Object1
     * @param o2
     *            Object2
     * @return the result of comparing the two elements' indexes.
     */
    @Override
    public int compare(final Object o1, final Object o2) {
        int i = 0;
        final SortableElement e1 = (SortableElement) o1;
        final SortableElement e2 = (SortableElement) o2;
        // Orders by index alone. Two elements with the same index compare as equal, so a TreeSet
        // using this keeps only the first. A null index throws.
        return (e1.getIndex()).compareTo(e2.getIndex());

    }
}

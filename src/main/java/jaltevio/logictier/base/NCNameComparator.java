package jaltevio.logictier.base;

import java.util.Comparator;

/**
 * This class provides the logic to perform a comparison on two INCBaseObjectConsumers based upon their name values.
 */

public class NCNameComparator implements Comparator {

    /**
     * <code>compare</code> compares the names of the two INCBaseObjectConsumers that are passed as input, ignoring
     * case, and falls back to their object ids when the names are equal.
     *
     * @param o1
     *            The first INCBaseObject to be compared.
     * @param o2
     *            The second INCBaseObject to be compared.
     */
    public int compare(Object o1, Object o2) {
        // The result stays -1 for any pair where either argument is not an INCBaseObjectConsumer,
        // and that includes null.
        int result = -1;
        INCBaseObjectConsumer nc1;
        INCBaseObjectConsumer nc2;
        String name1;
        String name2;

        if ((o1 instanceof INCBaseObjectConsumer) && (o2 instanceof INCBaseObjectConsumer)) {
            if ((o1 != null) && (o2 != null)) {
                nc1 = (INCBaseObjectConsumer) o1;
                nc2 = (INCBaseObjectConsumer) o2;

                name1 = nc1.getName();
                name2 = nc2.getName();
                result = name1.compareToIgnoreCase(name2);
                // When names differ only in case, the object ids decide the order. Distinct
                // objects then do not compare as equal, so neither is dropped from a sorted set.
                if (result == 0) {
                    // names are same, so also compare OIDs
                    result = nc1.getNCObjectId().compareTo(nc2.getNCObjectId());
                }
            } else if (o1 == null && o2 == null) {
                result = 0;
            }
        }

        return result;
    } // end compare

    /**
     * Two NCNameComparators are always considered equal.
     *
     * @param obj
     *            the object we are comparing to
     * @return whether obj is equal to this
     */
    public boolean equals(Object obj) {
        boolean result = false;

        // Any two instances are equal, because the comparator holds no state.
        if (obj instanceof NCNameComparator) {
            result = true;
        }

        return result;
    } // end equals
}

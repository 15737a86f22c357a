/*
 * Orders AsynchDetailEventRecord objects for Arrays.sort by priority, by status name or by
 * requested start time, ascending or descending, as set when the comparator is built.
 */
package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.SortEnum;

import java.util.Comparator;

/**
 * Orders event records by priority, status or requested start time, in
 * ascending or descending order.
 */

class EvntRcdComparator implements Comparator
{

    OrderEnum sortOrder;
    SortEnum sortOn;

    public EvntRcdComparator(OrderEnum inOrder, SortEnum inOn)
    {

        sortOrder = inOrder;
        sortOn = inOn;

    }

    @Override
    public int compare(Object arg0, Object arg1)
    {
        int result = 0;
        AsynchDetailEventRecord er1;
        AsynchDetailEventRecord er2;
        // For DESCENDING the operands are swapped, so the ascending comparisons below give the
        // reversed order; for example, priorities 3 and 5 give -1 ascending and 1 descending.
        if (sortOrder == OrderEnum.DESCENDING)
        {
            er1 = (AsynchDetailEventRecord)arg1;
            er2 = (AsynchDetailEventRecord)arg0;
        }
        else
        {
            er2 = (AsynchDetailEventRecord)arg1;
            er1 = (AsynchDetailEventRecord)arg0;

        }

        // Only PRIORITY and STATUS are matched explicitly; any other sort item falls through to
        // requested start time.
        if (sortOn.equals(SortEnum.PRIORITY))
        {
            int p1 = er1.getPriority();
            int p2 = er2.getPriority();
            if (p1 > p2)
                result = 1;
            else if (p1 < p2)
                result = -1;
            else
                result = 0;
        }
        else if (sortOn.equals(SortEnum.STATUS))
        {
            String st1 = er1.getStatus();
            String st2 = er2.getStatus();
            // Status names compare in lexicographic String order.
            result = st1.compareTo(st2);
        }
        else
        {
            // sort over run date
            long r1 = er1.getRequestedStartTime()
                    .getTimeInMillis();
            long r2 = er2.getRequestedStartTime()
                    .getTimeInMillis();
            if (r1 > r2)
                result = 1;
            else if (r1 < r2)
                result = -1;
            else
                result = 0;
        }

        return result;
    }

}

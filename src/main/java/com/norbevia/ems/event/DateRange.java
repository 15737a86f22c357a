package com.norbevia.ems.event;

import java.util.Date;

/**
 * Utility class to track start/end dates
 */
public class DateRange
{
    /** instance storage fields */
    private Date m_start;
    private Date m_end;

    /**
     * Construct a date range.
     *
     * @param start
     *                start date
     * @param end
     *                end date
     */
    public DateRange(Date start, Date end)
    {
        m_start = start;
        m_end = end;
    }

    /**
     * Method to determine if a date falls into the range specified. Returns
     * true if the date falls after, or on the start date and before or on the
     * end date, otherwise returns false.
     *
     * @param date
     *                testing date
     * @return boolean true if date in range, otherwise false
     */
    public boolean isInRange(Date date)
    {
        // Both ends are inclusive, so a date equal to the start or the end is in range. A null
        // date is never in range.
        boolean isInRange = false;

        if (date != null)
        {
            if (date.equals(m_start) || date.after(m_start))
            {
                if (date.before(m_end) || date.equals(m_end))
                {
                    isInRange = true;
                }
            }
        }

        return isInRange;
    }

    /**
     * Get range end date.
     *
     * @return end date
     */
    public Date getEnd()
    {
        return m_end;
    }

    /**
     * Get range start date.
     *
     * @return start date
     */
    public Date getStart()
    {
        return m_start;
    }

    @Override
    public int hashCode()
    {
        // Hashes on the start only. This agrees with equals, because equal ranges always share a
        // start.
        return m_start.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof DateRange))
        {
            return false;
        }
        DateRange other = (DateRange)obj;
        return other.m_start.equals(m_start) && other.m_end.equals(m_end);
    }
}

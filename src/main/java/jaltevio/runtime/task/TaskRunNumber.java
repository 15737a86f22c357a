/*
 * Hands out run numbers 1, 2, and so on up to Integer.MAX_VALUE, then wraps to 0 and climbs again;
 * the method is synchronized across all callers.
 */
package jaltevio.runtime.task;

public class TaskRunNumber
{
    private static int m_runNumber = 0;
    private static int m_maxNumber = Integer.MAX_VALUE;

    public static final synchronized int getNextAvailableRunNumber() 
    {
        if ( m_runNumber >= m_maxNumber ) {
          m_runNumber = 0;
        } else { 
          m_runNumber++;
        }
        return m_runNumber;
    }
}

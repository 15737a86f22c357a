/*
 * Wraps an NCObjectId so it can serve as a scheduler id, taking equality, hashing, ordering and
 * string form all from the wrapped id.
 */
package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.scheduling.core.ISchedulableId;

  public class NCSchedulableId implements ISchedulableId {
    
    private NCObjectId m_ncObjectId;
    
    public NCSchedulableId(NCObjectId ncObjectId) {
      m_ncObjectId = ncObjectId;
    }
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
      boolean isEqual = false;
      if (o instanceof NCSchedulableId) {
        o = ((NCSchedulableId)o).m_ncObjectId;
        isEqual = m_ncObjectId.equals(o);
      }
      return isEqual;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
      return m_ncObjectId.hashCode();
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
      // Any object that is not an NCSchedulableId compares as less, because -1 is returned.
      int cmp = -1;
      if (o instanceof NCSchedulableId) {
        o = ((NCSchedulableId)o).m_ncObjectId;
        cmp = m_ncObjectId.compareTo(o);
      }
      return cmp;
    }
    
    public String toString()
    {
    	// PersistableSchedulerQueueEntry parses this string back into an NCObjectId, so it must
    	// stay the bare id text.
    	return m_ncObjectId.toString();
    }
  }

package jaltevio.logictier.agent;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class encloses the various task types possible.
 */
public class TaskType implements Serializable  {

    static final long serialVersionUID=70009003L;

    /**
     * These must stay above the constants. Otherwise their initializers would run later and wipe
     * the count and registry the constructors built.
     */
    private static int     ms_size    = 0;
    private static Vector  ms_members = null;

    private int     m_index;
    private String  m_name;
    
    /**
     * Indexes follow declaration order: BUSINESS_EVENT 0, PROXIMITY_EVENT 1, STATUS_EVENT 2.
     */
    public final static TaskType BUSINESS_EVENT = new TaskType( "Business" ); 
    public final static TaskType PROXIMITY_EVENT = new TaskType( "Proximity" ); 
    public final static TaskType STATUS_EVENT = new TaskType( "Status" );

   
    /**
     * Returns the number of different task types.
     *
     * @return int
     */
    public static int size()
    {
        return( ms_size );
    }

    /**
     * Returns an instance of this task type
     *
     * @param index 
     * @return task_type
     */
    public static TaskType get( int index )
    {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return ( TaskType )ms_members.elementAt( index );
    }

    public String toString()
    {
        return( m_name );
    }

    public int getIndex()
    {
        return( m_index );
    }

    /**
     * Equals
     *
     * @param task_type 
     * @return comparison
     */
    public boolean equals( Object task_type )
    {
        boolean equal = false;

        // Unlike DetectionOption, equality here compares names rather than indexes. Renaming a
        // constant changes which instances match.
        if(( task_type instanceof TaskType ) && ( m_name.equals( task_type.toString()) ))
        {
            equal = true;
        }
        return equal;
    }

    /**
     * Constructor for the TaskType object
     *
     * @param name 
     */
    private TaskType( String name )
    {
        m_name = name;
        // Post-increment makes the first type index 0, and ms_size ends equal to the number of
        // types.
        m_index = ms_size++;

        if( ms_members == null )
        {
            ms_members = new Vector();
        }

        ms_members.addElement( this );
    }
}

package jaltevio.logictier.agent;

import java.io.Serializable;
import java.util.Vector;

import jaltevio.services.NCEnum;

/**
 * This class encloses the various detection options possible in an agent task.
 */
public class DetectionOption implements NCEnum, Serializable  {

    static final long serialVersionUID=70009003L;

    /**
     * These must be declared above the constants. Static initializers run in text order, so if
     * they ran after the constants they would reset the count and registry that the constructors
     * just filled.
     */
    private static int     ms_size    = 0;
    private static Vector  ms_members = null;

    private int     m_index;
    private String  m_name;
    
    /**
     * Ordinals follow declaration order: CONTINUE 0, STOP 1, DELAY 2, SUCCESS_AFTER_FAILURE 3.
     * Reordering these lines changes get(index) and equality.
     */
    public final static DetectionOption CONTINUE = new DetectionOption( "Continue" );
    public final static DetectionOption STOP = new DetectionOption( "Stop" );
    public final static DetectionOption DELAY = new DetectionOption( "Delay" );
    public final static DetectionOption SUCCESS_AFTER_FAILURE = new DetectionOption( "Success after Failure" );

   
    /**
     * Returns the number of different detection options.
     *
     * @return int
     */
    public static int size()
    {
        return( ms_size );
    }

    /**
     * Returns an instance of this DetectionOption.
     *
     * @param index 
     * @return detection_option
     */
    public static DetectionOption get( int index )
    {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return ( DetectionOption )ms_members.elementAt( index );
    }

    public String toString()
    {
        return( m_name );
    }

    public int getOrdinal()
    {
        return( m_index );
    }

    /**
     * Equals
     *
     * @param detection_option 
     * @return comparison
     */
    public boolean equals( Object detection_option )
    {
        boolean equal = false;

        // Equality is by ordinal only, so a deserialized copy, which is a separate object, still
        // equals its constant.
        if(( detection_option instanceof DetectionOption ) && 
            ( getOrdinal() == (( DetectionOption )detection_option).getOrdinal()) )
        {
            equal = true;
        }
        return equal;
    }

    /**
     * Constructor for the DetectionOption 
     *
     * @param name 
     */
    private DetectionOption( String name )
    {
        m_name = name;
        // Post-increment gives the first constant index 0, and ms_size ends equal to the number of
        // constants.
        m_index = ms_size++;

        if( ms_members == null )
        {
            ms_members = new Vector();
        }

        ms_members.addElement( this );
    }
}

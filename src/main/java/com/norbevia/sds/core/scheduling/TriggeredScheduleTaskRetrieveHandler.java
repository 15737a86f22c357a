package com.norbevia.sds.core.scheduling;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.i18n.Calendar;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jaltevio.logictier.NCObjectType;

/**
 * TriggeredScheduleTaskRetrieveHandler retrieves the triggered tasks schedule
 * objects for the scheduler service
 * <ul>
 * <li> IN: DBConnection databaseConnection</li>
 * <li> IN: BiBusHeader bibusHeader </li>
 * <li> IN: Set triggerFolders (Optional)</li>
 * <li> IN: String triggerId</li>
 * <li> OUT: NCObjectId[] tasks</li>
 * </ul>
 */
public class TriggeredScheduleTaskRetrieveHandler implements ProcessHandler 
{
    /** Table name for the news items joins. */
    private static final String TAB_R_NEWSITEMS_NCOBJECTS = "R_NEWSITEMS_NCOBJECTS ";

    /** Database table column for ncObject identity */
    private static final String COL_FK_NCID = "FK_NCID";
    
    /** Database table column for the store id. */
    private static final String COL_NID = "NID";
    
    /** SQL PART 1 run the query to get the tasks for the given triggered schedules */
    private static final String SQL_TRIGGER_1 = "SELECT "+COL_FK_NCID+" FROM NC_SCHEDULE,R_TASKSCHEDULE_SCHEDULE, " +
                "R_NEWSITEMS_NCOBJECTS, NC_TASKSCHEDULE " +
                "WHERE (FK_TASK_ID = "+COL_FK_NCID+") AND (FK_TASKSCHEDULE_ID = PK_TASKSCHEDULE_ID) " +
                "AND (PK_SCHEDULE_ID = FK_SCHEDULE_ID) AND (START_DATE < ";

    /** SQL PART 2 run the query to get the tasks for the given triggered schedules */
    private static final String SQL_TRIGGER_2 = ") AND (END_DATE IS NULL OR END_DATE > ";

    /** SQL PART 3 run the query to get the tasks for the given triggered schedules */
    private static final String SQL_TRIGGER_3 = ") AND "+COL_NID+" IN (";

    /** SQL PART 4 run the query to get the tasks for the given triggered schedules */
    private static final String SQL_TRIGGER_4 = ")";
    
    /**
     * Retrieves the tasks of the active schedules for the trigger of the context.
     * 
     * @param context is the context on which the call is made. The context exposes processing mechanisms to the handler.
     */
    @Override
    public void invoke(ProcessContext context) throws ProcessHandlerException
    {
        try
        {
            String trigger = context.getTriggerId();
            Set folders = context.getTriggerFolders();
            BiBusHeader header = context.getBiBusHeader();
            // The values gathered here are the taskID properties of the matching schedules; the
            // task query matches them against the NID column.
            String[] schedules = retrieveScheduleIds(header, trigger, folders);
            NCObjectId[] ids = retrieveTaskIds( context.getConnection(),  schedules );
            context.setTriggeredTasks( ids );
        }
        catch (SQLException e)
        {           
            // Only database errors are translated here; content manager failures already arrive as
            // ProcessHandlerException from the schedule lookup.
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,
                I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[]{" schedule "} );
            
            throw new ProcessHandlerException( I18NCode.PERST_UNABLE_RETRIEVE_OBJECT,
                    new Object[]{NCObjectType.SCHEDULE} );
         
        }
    }
    
    
    /**
     * Gets the scheduleIds for triggered schedules in the given folders
     * 
     * @param bibusHeader is the bibusHeader to use for call an authentication
     * @param trigger is the trigger id to get tasks for
     * @param folders is the set of folders to look for this query
     * 
     * @return String[] with triggered schedule ids.
     * 
     * @throws ProcessHandlerException if the content manager cannot be queried
     * 
     */
    private String[] retrieveScheduleIds(BiBusHeader bibusHeader,
                                          String trigger, Set folders) 
                                          
        throws ProcessHandlerException
    {
        // A set, so an id found under two overlapping folders is kept once.
        Set ids = new HashSet();
    
        // The trigger is quoted once and the same literal is reused in every path built below.
        String literal = toSearchPathLiteral( trigger );
        if( literal == null )
        {
            // a name holding both quote kinds cannot be written as a single literal
            return new String[0];
        }
    
        //If the folders set is empty then we will search the entire content manager
        if( folders.isEmpty() )
        {
            // With no folders the descendant axis from the root searches the whole content store,
            // e.g. //schedule[@triggerName='t1'][@active='true'].
            StringBuffer path = new StringBuffer( 100 );
            path.append("//schedule[@triggerName=");
            path.append( literal );
            path.append("][@active='true']");             
            ids.addAll( getTriggerScheduleIDsForPath( bibusHeader, path.toString() ));
        }      
        else // Resolve each folder and run the query on each set
        {         
            Iterator iter = folders.iterator();
            while( iter.hasNext() )
            {
                String folderSearchPath = (String) iter.next();                         
              
                StringBuffer path = new StringBuffer( 200 );
            
                // Folder paths are made absolute, so "a/b" becomes "/a/b".
                if( (!folderSearchPath.startsWith("/")) )
                {
                    path.append("/");
                }      
                
                path.append( folderSearchPath );
                
                // Both branches give a descendant search below the folder: "/a/" plus "/schedule"
                // and "/a" plus "//schedule" both yield "/a//schedule[...]".
                if( folderSearchPath.endsWith("/") )
                {
                    path.append("/schedule[@triggerName=");
                }
                else
                {
                    path.append("//schedule[@triggerName=");
                }                      
                   
                path.append( literal );
                path.append("][@active='true']");
                
                ids.addAll( getTriggerScheduleIDsForPath( bibusHeader, path.toString() ));               
            }           
        }
                 
        // The order of the returned ids follows the HashSet and is not defined.
        return (String[])ids.toArray( new String[ids.size()] );  
    }
        
    
    /**
     * Wraps the value in quotes that it does not contain, for use in a search path.
     *
     * @param value is the value to quote
     * @return the quoted literal, or null if the value holds both quote kinds
     */
    private static String toSearchPathLiteral(String value)
    {
        // String.valueOf turns a null trigger into the text "null", which is then searched for
        // literally. Single quotes are tried first; a value such as it's falls back to double
        // quotes.
        String text = String.valueOf( value );
        if( text.indexOf('\'') < 0 )
        {
            return "'" + text + "'";
        }
        if( text.indexOf('"') < 0 )
        {
            return "\"" + text + "\"";
        }
        return null;
    }
    
    
    /**
     *  Method to get the list of schedules from the content manager
     * 
     * @param header is the biBusHeader
     * @param path is the search path
     * 
     * @return The set of schedules for this search path
     * 
     * @throws ProcessHandlerException if we cannot get to them
     * 
     */
    private Set getTriggerScheduleIDsForPath(BiBusHeader header, String path) throws ProcessHandlerException
    {
        ContentManagerServiceClientPort cm = null;
        BaseClass[] classes = null;
        Set ids = new HashSet();
           
        try
        {
            // The port is closed in the finally block whether or not the query succeeds; the
            // returned array is read only after that.
            cm = Client.instance().getContentManagerServiceClient( new JobBiBusHeaders( header ));
        
            // Only taskID is requested, as it is the only property read from the results.
            classes = cm.query( new SearchPathMultipleObject(path),
                new PropEnum[]{ PropEnum.taskID }, new Sort[] {}, new QueryOptions());
        }
        catch( EMFSecurityException e )
        {
            String msg = "TriggeredScheduleTaskRetrieveHandler.retrieveScheduleIds(...): Service Exception retrieving cached binding port.";
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug( msg);
            throw new ProcessHandlerException(
                I18NCode.IO_CM_COMMS_ERROR);
        }
        catch( SDKClientException e )
        {
            String msg = "TriggeredScheduleTaskRetrieveHandler.retrieveScheduleIds(...): SDKClient Exception retrieving current session information for the user.";
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug( msg);
            throw new ProcessHandlerException(
                I18NCode.IO_CM_COMMS_ERROR, e);
        }
        finally
        {
            if( cm != null)
            {
                cm.close();
            }
        }
       
        if( classes != null && classes.length > 0 )
        {
            for( int i = 0; i < classes.length; i++ )
            {            
                // Non-schedule results and schedules without a taskID are skipped, so the set can
                // be smaller than the result array.
                if( classes[i] instanceof Schedule )
                {
                    Schedule schedule = (Schedule) classes[i];
                                                  
                    String id = schedule.getTaskID() != null ? schedule.getTaskID().getValue(): null;
                    
                    if( id != null )
                    {
                        ids.add( id ); 
                    }
                }
            }       
        }
   
        return ids;
    }
    
    
    /**
     * Returns an array of tasks presently in the database for the matching schedules filtering
     * to only those where the dates enclose the current time.
     * 
     * @param dbConnection is the connection to use when querying the database.
     * @param schedules is the set of notificier schedule ids
     * 
     * @return NCObjectId array or an empty array if nothing is found
     * 
     * @throws SQLException if there is db error
     */
    private NCObjectId[] retrieveTaskIds( Connection dbConnection,  String schedules[]) 
        throws SQLException
    {
        List ids = new ArrayList();
        
        // At most 1000 ids go into one query, e.g. 2500 ids run as three queries of 1000, 1000 and
        // 500.
        ArrayBatch scheduleBatches = new ArrayBatch( schedules, 1000 );
        
        // With no ids no statement is created and an empty array is returned.
        if( scheduleBatches.hasMore() )
        {
            Statement stmt = null;
            ResultSet rs = null;

            try
            {
                // One statement serves every batch; each result set is closed before the next
                // query runs.
                stmt = dbConnection.createStatement();
                while( scheduleBatches.hasMore() )
                {                 
                    rs = stmt.executeQuery( getSQL(scheduleBatches.getBatch()) );
                    
                    while( rs.next() )
                    {
                        // Rows from all batches are appended without removing duplicates; a task
                        // reached through several matching schedules appears once per row.
                        ids.add( NCObjectIdUtil.instance().createObjectId( rs, COL_FK_NCID ) );
                    }
                    
                    rs.close();
                    // Cleared so the finally block closes only a result set that is still open.
                    rs = null;
                }
            }
            finally
            {
                SqlResourceCloser.closeResources(rs, stmt);                
            }
        }
        
        return (NCObjectId[])ids.toArray( new NCObjectId[ids.size()] );
    }
   
    
    /**
     * Constructs and returns SQL string for the schedule tasks that are identified by the ids array. 
     *
     * @param ids is the list of ids to narrow the query with
     * @return the select statement restricted to the given schedule ids and the current time
     */
    private String getSQL(String[] ids)
    {
        StringBuffer buffer = new StringBuffer(SQL_TRIGGER_1);
        
        // One instant bounds both dates, so a schedule counts only when START_DATE < now and
        // END_DATE is null or later than now, compared as epoch milliseconds. Each batch takes its
        // own now.
        Date now = Calendar.getInstance().getTime();
        long currentTimeInMillis = now.getTime();       
       
        buffer.append(currentTimeInMillis);
        
        buffer.append(SQL_TRIGGER_2);
        
        buffer.append(currentTimeInMillis);
        
        buffer.append(SQL_TRIGGER_3);
       
        // Ids {"a","b"} become 'a', 'b' inside the IN list.
        for( int i = 0; i < ids.length; i++ ) 
        {       
            // quotes inside an id are doubled so the literal stays closed
            buffer.append( "'" + String.valueOf(ids[i]).replace("'", "''") +"'");
            if( i != ids.length-1 )
            {
                buffer.append(", ");
            }
        }
        
        buffer.append(SQL_TRIGGER_4);
        
        return buffer.toString();
    }
    
    
    /**
     * ArrayBatch splits an array into consecutive batches of at most a given size.
     *
     */
    private static class ArrayBatch
    {

        private String[] m_source;
        private int m_batch_size;
        private int m_cursor = 0;

        /**
         * Construct arraybatch using ids as the source and batch_size as the batch size maximum.
         *
         * @param batch_size int representing the max size of each batch.
         * @param ids String[] of elements that are to be batched
         */
        public ArrayBatch(String[] ids, int batch_size)
        {
            m_source = ids;
            // A non-positive size falls back to 1000 so every batch takes at least one element.
            m_batch_size = (batch_size > 0) ? batch_size : 1000;
        }

        /**
         * Returns true if there are elements left to batch.
         */
        public boolean hasMore()
        {
            // A null source has nothing to batch; getBatch reads m_source.length, so it is only
            // called after hasMore returns true.
            return (m_source != null && m_cursor < m_source.length);
        }

        /**
         * Returns the next batch of elements. 
         * 
         * @return String[] if there are no more return an array with zero length.
         */
        public String[] getBatch()
        {

            if (m_source.length - m_cursor <= 0)
            {
                return new String[0];
            }

            int batch_size = 0;

            // With 2500 elements, cursor 2000 and size 1000, 500 remain and the last batch holds
            // 500.
            if (m_source.length - m_cursor > m_batch_size)
            {
                batch_size = m_batch_size;
            }
            else
            {
                batch_size = m_source.length - m_cursor;
            }

            String[] batch = new String[batch_size];
            System.arraycopy(m_source, m_cursor, batch, 0, batch_size);

            // Advancing by the copied count makes the batches consecutive and non-overlapping.
            m_cursor += batch_size;
            return batch;
        }
    }
}

package com.norbevia.sds.core.scheduling;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Retrieves the tasks of the active schedules whose periodical producer is
 * the producer of the context.
 */
public class TriggeredSubscriptionScheduleTaskRetrieveHandler implements ProcessHandler
{
    /**
     * The three placeholders are bound in order: producer store id, then the current time twice as
     * epoch milliseconds. Only link rows with IS_ACTIVE = 1 are counted.
     */
    private String M_SELECT = "SELECT NC_TASK.PK_TASK_ID " +
    		"FROM " +
            "NC_SCHEDULE, NC_TASK, NC_TASKSCHEDULE, R_TASKSCHEDULE_SCHEDULE " +
            "WHERE " +
            "NC_TASKSCHEDULE.FK_TASK_ID = NC_TASK.PK_TASK_ID AND " +
            "NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID = R_TASKSCHEDULE_SCHEDULE.FK_TASKSCHEDULE_ID AND " +
            "R_TASKSCHEDULE_SCHEDULE.FK_SCHEDULE_ID = NC_SCHEDULE.PK_SCHEDULE_ID AND " +
            "R_TASKSCHEDULE_SCHEDULE.IS_ACTIVE = 1 "+
            "AND NC_SCHEDULE.PERIODICAL_PRODUCER_ID = ? "+ // producer store id
            "AND NC_SCHEDULE.START_DATE < ? "+ // current Time
            "AND (NC_SCHEDULE.END_DATE IS NULL OR NC_SCHEDULE.END_DATE > ?)"; // current time 
    

    /**
     * Retrieves the tasks scheduled for the producer of the context.
     * 
     * @param context is the context on which the call is made. The context exposes processing mechanisms to the handler.
     */
    @Override
    public void invoke(ProcessContext context) throws ProcessHandlerException
    {       
        String producerID =context.getProducerID();
       
        // Null when the content manager does not return exactly one object; the task query then
        // runs with a null producer id.
        String producerStoreID = getProducerStoreID( producerID, context );     
        
        NCObjectId[] ids = retrieveTaskIds( context.getConnection(), producerStoreID );
        
        context.setTriggeredTasks( ids );
        
        return;
    }
      
    /**
     * Returns an array of tasks presently in the database for the given producer filtering
     * to only those with active schedules whose dates enclose the current time.
     * A database error is logged and yields the tasks read so far.
     * 
     * @param dbConnection is the connection to use when querying the database.
     * @param producerStoreID of the subscription producer
     * 
     * @return NCObjectId array or an empty array if nothing is found
     */
    private NCObjectId[] retrieveTaskIds( Connection dbConnection,  String producerStoreID) 
    {
        ArrayList ids = new ArrayList();
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try
        {
            ps = dbConnection.prepareStatement( M_SELECT );
            
            ps.setString(1, producerStoreID);
            
            // One instant for both bounds, so start and end are checked against the same time.
            Date now = new Date();
            
            long currentTimeInMillis = now.getTime();            
            
            ps.setLong(2, currentTimeInMillis);            
            ps.setLong(3, currentTimeInMillis);
                        
            rs = ps.executeQuery();
            
            while( rs.next() )
            {
                // Column 1 is NC_TASK.PK_TASK_ID, the only selected column.
                ids.add( NCObjectIdUtil.instance().createObjectId( rs, 1 ) );
            }
        }
        catch(SQLException e)
        {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug( e );  
        }
        finally
        {
            SqlResourceCloser.closeResources(rs, ps);                
        }
         
        return (NCObjectId[])ids.toArray( new NCObjectId[ids.size()] );
    }
    
    
    /**
     * Method to get the producerID or StoreID of the subscription assoicated with this trigger 
     * 
     * @param producerID
     * @param context 
     * 
     * @return The storeID of the subscription
     * 
     * @throws ProcessHandlerException if the content manager cannot be queried
     * 
     */
    private String getProducerStoreID( String producerID, ProcessContext context) throws ProcessHandlerException
    {       
        String producerStoreID = null;
              
        // A producer given as a storeID reference is cut directly, without a content manager call.
        if( producerID.startsWith( "storeID(") )
        {           
            // Always 33 characters; a producerID shorter than 42 characters throws
            // StringIndexOutOfBoundsException.
            producerStoreID = producerID.substring( 9, 42 ); // characters 9 to 42 hold the store ID
        }       
        else
        {
            ContentManagerServiceClientPort cm = null;
            BaseClass[] classes = null;
            
            try
            {
                cm = Client.instance().getContentManagerServiceClient( new JobBiBusHeaders( context.getBiBusHeader() ));
                
                // Any other form is resolved as a search path, and only its storeID is requested.
                classes = cm.query( new SearchPathMultipleObject(producerID),
                    new PropEnum[]{ PropEnum.storeID }, new Sort[] {}, new QueryOptions());
            }
            catch( EMFSecurityException e )
            {
                String msg = "TriggeredSubscriptionScheduleTaskRetrieveHandler.retrieveScheduleIds(...): Service Exception retrieving cached binding port.";
                SDSLogger.getLogger(EventManagementCategory.TRACE).debug( msg);
                throw new ProcessHandlerException(
                    I18NCode.IO_CM_COMMS_ERROR);
            }
            catch( SDKClientException e )
            {
                String msg = "TriggeredSubscriptionScheduleTaskRetrieveHandler.retrieveScheduleIds(...): SDKClient Exception retrieving current session information for the user.";
                SDSLogger.getLogger(EventManagementCategory.TRACE).debug( msg);
                throw new ProcessHandlerException(
                    I18NCode.IO_CM_COMMS_ERROR, e);
            }
            finally
            {
                // The port is closed even when the query throws.
                if( cm != null)
                {
                    cm.close();
                }
            }
                        
            // Zero or several matches leave the store id null.
            if( classes != null && classes.length == 1 )
            {
                producerStoreID = classes[0].getStoreID().getValue().get_value();
            }
        }

        return producerStoreID;
    }   
}

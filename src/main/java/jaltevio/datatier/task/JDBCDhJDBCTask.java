/*
 * Stores task records in the NC_TASK table over JDBC and rebuilds them as task objects, keeping
 * each task's message structs and the link rows to them in step. Writes go through store, storeNew
 * and the two delete methods; reads go through findTaskByOid, which runs one joined query and
 * hands the first row to readTask before it collects the linked message-struct ids from every row.
 * Updates use optimistic locking: the UPDATE matches only when MODCOUNT still equals the caller's
 * count, and it raises MODCOUNT by one. Message structs are persisted through the persist manager
 * or the message-struct data helper, which is looked up lazily on first use. Link rows between
 * tasks and message structs go through the JDBCRhTask relation helper built in the constructor.
 */
package jaltevio.datatier.task;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.datatier.IObjectViewPlus;
import jaltevio.datatier.NCObjectStoreException;
import jaltevio.datatier.SQLRepositoryException;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.message.IJDBCDhJDBCMessageStruct;
import jaltevio.datatier.scheduling.IJDBCDhTaskSchedule;
import jaltevio.datatier.scheduling.JDBCDhTaskScheduleImpl;
import jaltevio.debug.Debug;
import jaltevio.exceptions.LogictierException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.AgentException;
import jaltevio.logictier.agent.DetectionOption;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.agent.TaskImpl;
import jaltevio.logictier.agent.TaskType;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.logictier.message.RecipientRetrieverImpl;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.NCObjectUpdateImpl;
import jaltevio.persist.PersistManagerException;
import jaltevio.persist.StoreObjectException;
import jaltevio.services.RepositoryServicesImpl;

/**
 * Keeps no per-call state, only three helper references. Two are set in the constructor and the
 * message-struct helper is filled in on first use, so one instance can serve repeated calls.
 */
public final class JDBCDhJDBCTask implements IJDBCEntityHelper,IObjectViewPlus {
    
    /**
     * Used by the store, storeNew, getObjectList and getTaskModCount queries. update_sql_string,
     * DELETE_STMT and the findTaskByOid query spell NC_TASK out literally, so renaming the table
     * means editing those strings as well.
     */
    private final String JDBC_TASK_TABLE = "NC_TASK";

    /**
     * Primary key column. It is bound through NCObjectIdUtil in every prepared statement here, and
     * findTaskByOid also joins on it against the catalogue and link tables.
     */
    private final String F_TASK_ID = "PK_TASK_ID";
    private final String F_NAME = "NAME";
    private final String F_DESCRIPTION = "DESCRIPTION";
    private final String F_MODCOUNT="MODCOUNT";
    private final String F_THRESHOLD="THRESHOLD";
    /**
     * Every update and insert here binds a null id to this column. The getObjectList overload that
     * takes an NCObjectId selects tasks by it.
     */
    private final String F_BIE_LINK="FK_BIE_ID";
    /**
     * Holds the task weights as one semicolon-terminated string, written by generateWeightsString
     * and parsed back by generateWeightsCollection.
     */
    private final String F_WEIGHTS="WEIGHTS"; 
    /**
     * Stores the TaskType index. readTask turns it back into a TaskType with TaskType.get.
     */
    private final String F_TASK_TYPE = "TASK_TYPE";
    private final String F_DATEFORMAT = "DATEFORMAT";
    /**
     * Stores the DetectionOption ordinal. readTask maps it back with DetectionOption.get.
     */
    private final String F_DETECTION_OPTION = "DETECTION_OPTION";
    private final String F_LAST_MOD_TIME = "LASTMOD_TIME";
    /**
     * TYPE and SUBTYPE are never written by this class. Only the findTaskByOid query reads them,
     * as columns 4 and 5 of its joined result.
     */
    private final String F_TYPE = "TYPE"; 
    private final String F_SUB_TYPE = "SUBTYPE";
    private final String F_LOCATION_ROOT = "LOCATION_ROOT";
    private final String F_OBJECT_CLASS = "OBJECT_CLASS";
    private final String F_OWNED_BY = "OWNED_BY";

    /**
     * Builds and runs the link-table statements. Its statementsAreBatched answer decides whether
     * linkToMessageStructs must call executeBatch itself.
     */
    private JDBCRhTask mRelationBuilder = null;
    private IJDBCDhTaskSchedule mDhTaskSchedule = null;
    /**
     * Stays null until getMsgStructHelper first fetches the message-struct data helper from the
     * persist manager.
     */
    private IJDBCDhJDBCMessageStruct mDhMsgStructHelper = null;
    private String m_CLASS_NAME = "JDBCDhJDBCTask";

    /*
     * Construct an instance of JDBCDhJDBCTask
     */
    public JDBCDhJDBCTask() {
        mDhTaskSchedule = new JDBCDhTaskScheduleImpl();
        mRelationBuilder = new JDBCRhTask(false);
    }
    
    /**
     * Mutable out-parameter that lets findTaskByOid return a task while readTask reports the row's
     * MODCOUNT on the side. Callers that do not need the count pass null instead of a holder.
     */
    private class ModCountHolder{
        int modCount;
        int getModCount()
        {
            return modCount;
        }
        void setModCount(int aModCount)
        {
            modCount = aModCount;
        }
        
    }

    /**
     * The SET list takes parameters 1 to 10, the task id is parameter 11 and the expected MODCOUNT
     * is parameter 12. For example, if the caller read count 5, the row is updated only while it
     * still holds 5 and then becomes 6. A writer that commits first leaves this statement matching
     * zero rows.
     */
    String update_sql_string = "UPDATE NC_TASK SET "  + 
			F_NAME + " = ?, " + 
			F_DESCRIPTION + " = ?, " + 
			F_BIE_LINK + " = ?, " + 
			F_THRESHOLD + " = ?, " + 
			F_WEIGHTS + " = ?, " + 
			F_TASK_TYPE + " = ?, " + 
			F_DATEFORMAT + " = ?, " + 
			F_DETECTION_OPTION + " = ?, " +
			F_OBJECT_CLASS + " = ?, " +
                        F_OWNED_BY + " = ?, " +
			F_MODCOUNT + " = " + F_MODCOUNT + " + 1 WHERE " + 
			F_TASK_ID + " = ?" + " AND " + 
			F_MODCOUNT + " = ?";
		      
    
    /**
     * Rewrites only the NC_TASK columns and leaves the task's message structs and link rows
     * untouched. A stale modCount or a missing task both show up as an affected-row count other
     * than one, which is raised as a DTException.
     */
    public void shallowUpdateTask(Connection connection, ITask task, int modCount, Principal user) throws DTException {
        PreparedStatement prepared_statement = null;
        try {
            prepared_statement = connection.prepareStatement(update_sql_string);
           
            prepared_statement.setString(1, task.getName());
            prepared_statement.setString(2, task.getDescription());
            // A null id is bound to FK_BIE_ID on every update, whatever the task holds.
            NCObjectIdUtil.instance().setIntoStatement(null,3,prepared_statement);
            prepared_statement.setInt(4, task.getThreshold());
            // Weights are flattened to text. For example, weights 10, 20 and 5 are stored as
            // "10;20;5;".
            prepared_statement.setString(5, generateWeightsString(task.getWeights()));
            prepared_statement.setInt(6, task.getTaskType().getIndex());
            prepared_statement.setString(7, "");
            prepared_statement.setInt(8, task.getDetectionOption().getOrdinal());
            prepared_statement.setString(9, task.getObjectClass());
            prepared_statement.setString(10, task.getOwner());
            
            // WHERE clause binds: the task's own id goes in as parameter 11, and the count the
            // caller expects goes in as parameter 12.
            NCObjectIdUtil.instance().setIntoStatement(task.getNCObjectId(),11,prepared_statement);
            prepared_statement.setInt(12, modCount);

            //execute the update
            int updatedRows = prepared_statement.executeUpdate();
            // Zero rows means another writer has already raised MODCOUNT or the task row is gone.
            // The caller gets an exception rather than a silent lost update.
            if( updatedRows != 1 ) {
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                        SDSLevel.ERROR, I18NCode.MSG_NUMBER_OF_ROWS_UPDATED_IN_TASK_TABLE_ARE, 
                        new String[]{Integer.toString(updatedRows) },
                        ap );
                throw new DTException(I18NCode.MSG_NUMBER_OF_ROWS_UPDATED_IN_TASK_TABLE_ARE,
				    new Object[] { Integer.toString(updatedRows) });
            }    
        }catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_UPDATE_TASK_ATTRIBUTES, 
                    new String[]{task.getNCObjectId().toString()}, ap );
            throw new DTException(I18NCode.MSG_FAILED_TO_UPDATE_TASK_ATTRIBUTES, new Object[] {
					task.getNCObjectId() });
        }finally{
            SqlResourceCloser.closeResources(null, prepared_statement);
        }	
    }
   
    /**
     * Rejects read-only connections before any write. It then updates the task row first and the
     * message structs second, so a stale modCount aborts the call before any message struct is
     * touched.
     */
    private void updateTask(Connection connection, ITask task, int modCount, Principal user) throws DTException {
        PreparedStatement prepared_statement = null;
        try {  
            if (connection.isReadOnly()) {                
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                        SDSLevel.ERROR, I18NCode.MSG_READONLY_CONNECTION_PASSESD_TO_DATA_HELP, ap );

                throw new DTException(I18NCode.MSG_READONLY_CONNECTION_PASSESD_TO_DATA_HELP);         
            }
            shallowUpdateTask(connection, task, modCount, user);
            // Runs only after the task row update succeeded. This syncs the message structs held
            // by the task with the stored ones.
            updateMessageStructs(connection,task,user);

        }catch (SQLException ex) {     
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_TAS, 
                    new String[]{task.getNCObjectId().toString()}, ap );
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_TAS, new Object[] {
						task.getNCObjectId() });    
        }finally{
            closeResources(null, prepared_statement);
        }	
    }
    
    /**
     * store updates an existing record, using its current modified count.
     */
    public void store(Connection connection, ITask task, Principal user) throws DTException {
        int modCount=0;
        boolean shouldCloseConnection = false;

        NCObjectId taskId = task.getNCObjectId();
        // Puts the id's string form directly into the SQL text, unlike the prepared-statement
        // queries elsewhere in this class.
        String sqlStr = "SELECT " + F_MODCOUNT + " FROM " + JDBC_TASK_TABLE + " WHERE " + F_TASK_ID + " = " + taskId;
        Statement stmt = null;
        ResultSet rs = null;
        try {  
            //get current object, check modCount
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sqlStr);
            // The id is the primary key, so at most one row comes back. Only the first column,
            // MODCOUNT, is read.
            if(rs.next()){
                modCount = rs.getInt(1); //modcount is first field
            }else {
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                        SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
                        new String[]{ task.getName(), taskId.toString() }, ap );

                    throw new DTException(I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
				    new Object[] {task.getName(), taskId }); 
            } 
         
        }catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
                    new String[]{ task.getName(), taskId.toString() }, ap );

            throw new DTException(I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK,
			    new Object[] {task.getName(), taskId }); 
        }finally{
            closeResources(rs, stmt);
        }	
   
        // Runs after the finally block, so the SELECT's statement and result set are already
        // closed when the update prepares its own statement.
        updateTask(connection, task, modCount, user);
    }

    /**
     * Update an existing task.
     * @param connection to the JDBC datastore
     * @param object_update - a wrapper for a task, and a modified count
     * @param user - the user performing the update
     * @throws DTException
     */
    @Override
    public void store(Connection connection, INCObjectUpdate object_update, Principal user) throws DTException {
        checkForNull(connection, I18NCode.MSG_CONNECTION_OBJECT_PASSED_TO_AGENT_TASK);
        checkForNull(object_update, I18NCode.MSG_UPDATE_OBJECT_IS_NULL);

        INCBaseObjectConsumer localObject = object_update.getObject();
        // Only task payloads are accepted. Any other consumer type is logged with its class name
        // and rejected before a cast is attempted.
        if(!(localObject instanceof ITask)){
	    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_LOCALOBJECT_CANNOT_BE_CAST_TO, 
                    new String[]{localObject.getClass().getName() }, ap );

            throw new DTException(I18NCode.MSG_LOCALOBJECT_CANNOT_BE_CAST_TO,
                        new Object[] {localObject.getClass().getName()});
        }
        ITask task = (ITask)localObject;
        int modCount = object_update.getStamp();
	
        // do the update
        updateTask(connection, task, modCount, user);
    }

    /**
     * Appends each element's toString followed by ';', including after the last one. A null
     * iterator gives an empty string, and so does an iterator with no elements.
     */
    private String generateWeightsString(Iterator weights)   {
        StringBuffer theWeights = new StringBuffer();
        if (weights != null) {
            while (weights.hasNext()) {
                theWeights.append(weights.next().toString());
                theWeights.append(';');
            }   
        }
        return theWeights.toString();
    }
    
    /**
     * Splits on both ';' and space and does not return the delimiters, so the trailing ';' from
     * generateWeightsString produces no empty token. For example, "10;20;5;" parses to [10, 20,
     * 5]. A null string returns an empty list.
     */
    private Collection generateWeightsCollection(String weights) {
        List result = new ArrayList();

        if (weights != null){
            StringTokenizer weightTokens = new StringTokenizer(weights,"; ", false);
            String oneToken = null;
            Integer oneWeight = null;

            while(weightTokens.hasMoreTokens()) {
                oneToken = weightTokens.nextToken();
                try {
                    oneWeight = Integer.valueOf(oneToken);                    
                } 
                catch (NumberFormatException ex) {
                    String errMsg = "Failed to convert " + oneToken + " to an integer.";
                    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(SDSLevel.WARN, null, new String[]{errMsg}, ap );
                }          
                result.add(oneWeight);
            }                 
        }	  	      				
        return result;
    }	

    /**
     * The column order here fixes the parameter indexes used in storeNew: 1 id, 2 name, 3
     * description, 4 BIE link, 5 threshold, 6 weights, 7 task type, 8 date format, 9 detection
     * option, 10 modcount, 11 object class and 12 owner.
     */
    private final  String store_new_statement = "INSERT INTO " + JDBC_TASK_TABLE + " ( " +
	        F_TASK_ID + ", " + F_NAME + ", " + F_DESCRIPTION + ", " + F_BIE_LINK + ", " + 
	        F_THRESHOLD + ", " + F_WEIGHTS + ", " + F_TASK_TYPE + ", " + 
	        F_DATEFORMAT + ", " + F_DETECTION_OPTION + ", " + F_MODCOUNT + ", " +
	        F_OBJECT_CLASS + ", " + F_OWNED_BY + " ) " +
		 "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
		 ;

    /**
     * Inserts the task row, stores each message struct through the persist manager, and then
     * writes the link rows. The cast to ITask is unchecked, so a non-task object fails with a
     * ClassCastException before any SQL runs.
     */
    @Override
    public void storeNew(Connection connection, INCBaseObjectConsumer object, Principal user) throws DTException {
        PreparedStatement prepared_statement = null;
        ITask task = (ITask)object;
       
        try {                        
	    prepared_statement = connection.prepareStatement( store_new_statement );

	    NCObjectIdUtil.instance().setIntoStatement(task.getNCObjectId(),1,prepared_statement);
	    prepared_statement.setString(2, task.getName());
	    prepared_statement.setString(3, task.getDescription());
            NCObjectIdUtil.instance().setIntoStatement(null,4,prepared_statement);
	    prepared_statement.setInt(5, task.getThreshold());
	    prepared_statement.setString(6, generateWeightsString(task.getWeights()));
	    prepared_statement.setInt(7, task.getTaskType().getIndex());
	    // DATEFORMAT is inserted as an SQL NULL typed as CHAR.
	    prepared_statement.setNull(8,Types.CHAR);
	    prepared_statement.setInt(9, task.getDetectionOption().getOrdinal());
            // New tasks start at MODCOUNT 1. The first findByOid then returns stamp 1, and the
            // first optimistic update expects 1 and leaves 2.
            prepared_statement.setInt(10, 1);//set initial modCount to 1
            prepared_statement.setString(11, task.getObjectClass());
            prepared_statement.setString(12, task.getOwner());

            int inserted_rows = prepared_statement.executeUpdate();
            // An insert reports one affected row. Any other count is logged with the object type
            // and table name and raised as a DTException.
            if( inserted_rows != 1 ) {
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                        SDSLevel.ERROR, I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, 
                        new String[]{NCObjectType.TASK.toString(), JDBC_TASK_TABLE }, ap );

                    throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new Object[] {
		    NCObjectType.TASK, JDBC_TASK_TABLE });
            }
			   
               //store the new message structs too.
               Iterator messageStructs = task.getMessages();
               IMessageStruct messageStruct = null;
               Object oneElement = null;
               while(messageStructs.hasNext()){
                   oneElement = messageStructs.next();
                   // A non-message element aborts the call after the task row and any earlier
                   // structs were written on this connection. Whether those writes persist depends
                   // on how the caller handles the transaction.
                   if(!(oneElement instanceof IMessageStruct)){
                       AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );
                       SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                               SDSLevel.ERROR, I18NCode.MSG_OBJECT_TYPE_IS_AND_NOT, 
                               new String[]{oneElement.getClass().getName()}, ap );
                           throw new DTException(I18NCode.MSG_OBJECT_TYPE_IS_AND_NOT,new Object[] {
			    oneElement.getClass().getName()});
                   }
                   messageStruct = (IMessageStruct)oneElement;
                   try
                   {
                      IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
		      // Each struct is stored with a null principal, as a MESSAGE_STRUCT for both type
		      // arguments.
		      pm.storeNew(messageStruct,NCObjectType.MESSAGE_STRUCT,NCObjectType.MESSAGE_STRUCT,connection,null);
                   }catch(StoreObjectException e){
                       AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
                       SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.INFO, e  );
                       SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                               SDSLevel.ERROR, I18NCode.MSG_UNABLE_TO_STORE_THE_MESSAGE_STRUCT, ap );
                       throw new DTException(I18NCode.MSG_UNABLE_TO_STORE_THE_MESSAGE_STRUCT,e);
                   }
               }
                  
               // Calls getMessages again to get an iterator over the same structs, now stored, and
               // links each one to the task id.
               linkToMessageStructs(connection, task.getNCObjectId(), task.getMessages());
	} catch (SQLException ex) {
	    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_STORE_TASK_ATTRIBUTES, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_STORE_TASK_ATTRIBUTES);
        } finally{
            closeResources(null, prepared_statement);
        }
    }

    /**
     * Works like delete, but the relation helper also removes the recipients linked to the task's
     * message structs. It first removes the rows tied to the task and its schedule link, then
     * deletes the task row. Unlike delete, it does not reject a null id up front.
     */
    public void deleteTaskAndRecipients(Connection connection, NCObjectId object_id) throws DTException 
    {
	PreparedStatement ps = null;
        try {
	    // Dependent rows go first, so by the time the DELETE runs nothing written by this class
	    // still points at the task.
	    getRelationHelper().unlinkTaskAndDeleteMessageStructAndLinkedRecipients(connection,object_id);
	    getRelationHelper().unlinkTaskSchedule(connection, object_id);
            StringBuffer deleteInfo = new StringBuffer();
	    ps = connection.prepareStatement(DELETE_STMT);
            NCObjectIdUtil.instance().setIntoStatement(object_id,1,ps);
	    // The deleted-row count is only logged, not checked. An unknown id deletes zero rows and
	    // still returns normally.
	    int deletedTaskRecords = ps.executeUpdate();
	    deleteInfo.append(Integer.toString(deletedTaskRecords) + " records are deleted from task repository");
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Success" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.INFO, null, new String[] { deleteInfo.toString() }, ap ); 
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_DELETE_TASK, ap );    
            throw new DTException(I18NCode.MSG_FAILED_TO_DELETE_TASK);
	} catch (PersistManagerException ex){
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_DELETE_TASK, ap );    
            throw new DTException(I18NCode.MSG_FAILED_TO_DELETE_TASK);
        } finally{
            closeResources(null, ps);
        }	
    }
    
     /**
      * Shared by delete and deleteTaskAndRecipients. The task id is its only parameter.
      */
     private String DELETE_STMT = "DELETE FROM NC_TASK WHERE PK_TASK_ID = ?";
    
    @Override
    public void delete(Connection connection, NCObjectId object_id, Principal user) throws DTException {
        checkForNull(object_id,I18NCode.MSG_OBJECT_ID_IS_NULL);
        PreparedStatement ps = null;
        try {
	    getRelationHelper().unlinkTaskAndDeleteMessageStruct(connection,object_id);
	    getRelationHelper().unlinkTaskSchedule(connection, object_id);
            StringBuffer deleteInfo = new StringBuffer();
	    ps = connection.prepareStatement(DELETE_STMT);
            NCObjectIdUtil.instance().setIntoStatement(object_id,1,ps);
	    int deletedTaskRecords = ps.executeUpdate();
	    deleteInfo.append(Integer.toString(deletedTaskRecords) + " records are deleted from task repository");
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Success" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.INFO, null, new String[] { deleteInfo.toString() }, ap ); 
          } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_DELETE_TASK, ap );    
            throw new DTException(I18NCode.MSG_FAILED_TO_DELETE_TASK);
	} finally{
            closeResources(null, ps);
        }	
    }

    /*
     * Find a Task with the specified NCObjectId
     */
    @Override
    public INCObjectUpdate findByOid(Connection connection, NCObjectId object_id, Principal principal) throws DTException {
        INCObjectUpdate result = null;
        // Empty holder that readTask fills with the row's MODCOUNT during findTaskByOid.
        ModCountHolder modCount = new ModCountHolder();

        INCBaseObject localObject = findTaskByOid(connection, object_id, modCount);
        if (localObject == null) 
            return null;
        
        try { 
	    	 // The stamp is the MODCOUNT read alongside the task. Passing this update back to
	    	 // store(connection, update, user) makes the write succeed only if nobody changed the
	    	 // row in between.
	    	 result = new NCObjectUpdateImpl(localObject, NCObjectType.AGENT,
					modCount.getModCount());
	    	 return result;
        } catch ( LogictierException ex ) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                                
	    SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );            
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    (SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_GENERATE_OBJECT_UPDATE_FOR_TAS,
            new String[] { object_id.toString() }, ap );
            throw new DTException(I18NCode.MSG_FAILED_TO_GENERATE_OBJECT_UPDATE_FOR_TAS );
        }
    }

    // DON'T IMPLEMENT
    @Override
    public Iterator findByName(Connection connection, String name) throws DTException {
        AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );                                
        SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                ( SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap );
	throw new DTException(I18NCode.OTH_UNSUPPORTED_OPERATION);
    }

    // DON'T IMPLEMENT
    @Override
    public Iterator findByDescription(Connection connection, String description) throws DTException {
        AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );                                
        SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                ( SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap );
        throw new DTException(I18NCode.OTH_UNSUPPORTED_OPERATION);
    }

    // Loads the message structs with the given ids and adds them to the task.
    private void addLinks(Connection connection, ITask task, List messageStructs) throws SQLException, DTException {
 
        NCObjectId oneId = null;

        //get the instance of the PersistManager
	IPersistManager thePM = RepositoryServicesImpl.instance().getPersistManager();
	// Fails with a DTException if the persist manager is unavailable, before any message struct is
	// loaded.
	checkForNull(thePM, I18NCode.MSG_FAILED_TO_GET_PERSISTMANAGER);
        
        IMessageStruct oneMsgStruct = null;

        Iterator elements = messageStructs.iterator();
        while (elements.hasNext()) {
            // The list holds the distinct NCObjectIds that findTaskByOid gathered from the joined
            // column.
            oneId = (NCObjectId)elements.next();
            // A struct the persist manager cannot find is logged and skipped, not raised. The task
            // then loads with fewer messages instead of failing.
            try {
                oneMsgStruct = (IMessageStruct) thePM.findNCObjectConsumerCopyByOid(oneId, NCObjectType.MESSAGE_STRUCT);
                task.addMessage(oneMsgStruct);
            } catch (PersistManagerException ex) {     
                String errMsg = "failed to get message struct with id, " + oneId + " for task, " + task.getName();
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );                        
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.INFO, ex );               
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                        ( SDSLevel.WARN, I18NCode.MSG_MESSAGE_STRUCT_NOTFOUND, 
                          new String[]{oneId.toString() }, ap );
            }
        }      
    }

    /**
     * Maps the current row, columns 1 to 13, in the order of the findTaskByOid SELECT list. It
     * never moves the cursor, so the caller decides which row it reads.
     */
    private ITask readTask( ResultSet rs, ModCountHolder modCountHolder ) throws SQLException, AgentException, DTException {
        ITask task = null;
        
        NCObjectId taskId = NCObjectIdUtil.instance().createObjectId(rs,1);
	// A null key column stops the load with a DTException before the task object is built.
	checkForNull(taskId, I18NCode.MSG_RETRIEVED_TASK_ID_IS_NULL);
        String taskName = rs.getString(2);
        String taskDescription = rs.getString(3);
        task = new TaskImpl(taskId, taskName, taskDescription);
        
        NCObjectType agentType = NCObjectType.valueOf(rs,4);
	NCObjectType agentSubType = NCObjectType.valueOf(rs,5);
	// SUBTYPE wins when it is set, and TYPE is the fallback. For example, a TYPE of X with an
	// UNKNOWN SUBTYPE sets the agent subtype to X. When both are UNKNOWN, the row is rejected.
	if (!NCObjectType.UNKNOWN.equals(agentSubType)) {
		task.setAgentSubType(agentSubType);
	} else {
		if (NCObjectType.UNKNOWN.equals(agentType)) {
                    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );                        
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( 
                            SDSLevel.ERROR, I18NCode.MSG_NEITHER_AGENT_TYPE_NOR_SUB_TYPE_IS_DEFIN, 
                            new String[]{taskId.toString() }, ap );
		    throw new DTException(I18NCode.MSG_NEITHER_AGENT_TYPE_NOR_SUB_TYPE_IS_DEFIN,
				    new Object[] {taskId } );
		}
	    task.setAgentSubType(agentType);
        }
        
        // JDBC getInt returns 0 for an SQL NULL, so a null THRESHOLD loads as 0.
        int threshold = rs.getInt( 6 );
	task.setThreshold(new Integer(threshold));
        
        String weightsStr = rs.getString(7);
        Collection taskWeights = generateWeightsCollection(weightsStr);
	// A Vector is built from the parsed list, because the task's setter is given a Vector here.
	task.setWeights(new Vector(taskWeights));
        int taskTypeIndex = rs.getInt(8);
        TaskType taskType = TaskType.get(taskTypeIndex);
	task.setTaskType(taskType);	
        // Column 9 is read but not applied to the task.
        String aDateFormat = rs.getString(9); //not used
        int detectionOptionOrdinal = rs.getInt(10);
        DetectionOption detectionOption = DetectionOption.get(detectionOptionOrdinal);
        task.setDetectionOption(detectionOption);   
        
        int modCount = rs.getInt( 11 );
        // Callers without a holder, such as findCopyByOid and getObjectList, skip the count.
        if( modCountHolder != null )
            modCountHolder.setModCount(modCount);
       
        task.setObjectClass(rs.getString(12));
        task.setOwner(rs.getString(13));
        return task;
    }
    
    /*
     * Find a Task with the specified NCObjectId
     */
    @Override
    public INCBaseObjectConsumer findCopyByOid( Connection connection, 
                                                NCObjectId objectId,
                                                Principal principal ) throws DTException {
        // Loads the task without its MODCOUNT and returns null when the id has no row.
        return findTaskByOid(connection, objectId, null);
    }
    
    /**
     * Loads one task and its message structs in one joined query plus one lookup per linked
     * struct. It returns null when no row matches, and an optional holder receives the MODCOUNT.
     */
    private ITask findTaskByOid(Connection connection, NCObjectId taskId, ModCountHolder modCountHolder) throws DTException {
        ITask task = null;
 	
	checkForNull(connection, I18NCode.MSG_CONNECTION_OBJECT_IS_NULL);	
        checkForNull(taskId, I18NCode.MSG_OBJECT_IS_NULL);
  
	// The query returns one row per linked message struct. Columns 1 to 13 feed readTask, column
	// 14 is the linked struct id and column 15 the last modification time. The INNER JOIN means a
	// task with no catalogue row is not found, while the LEFT OUTER JOIN keeps a task that has no
	// links.
	String sqlStr =  "SELECT " + 
			F_TASK_ID + ", " + 
			"NC_TASK." + F_NAME + ", " + 
			"NC_TASK." + F_DESCRIPTION + ", " + 
			F_TYPE + ", " + 
			F_SUB_TYPE + ", " + 
			F_THRESHOLD + ", " + 
			F_WEIGHTS+ ", " + 
			F_TASK_TYPE + ", " + 
			F_DATEFORMAT + ", " + 		
			F_DETECTION_OPTION + ", " + 
			"NC_TASK." + F_MODCOUNT + ", " + 
			F_OBJECT_CLASS + ", " + 
			F_OWNED_BY + ", " + 
			"FK_MESSAGESTRUCT_ID" + ", " + 
	                F_LAST_MOD_TIME + 
			" FROM NC_TASK" + 
			" INNER JOIN NC_OBJECTCATALOGUE ON " + F_TASK_ID + " = " + "PK_OID" +
			" LEFT OUTER JOIN R_MESSAGESTRUCT_TASK ON " + F_TASK_ID + " = " + "FK_TASK_ID" +
			" WHERE " + F_TASK_ID + " = ? ";
       
	PreparedStatement ps = null;
	ResultSet rs = null;
        try {                                 
	    ps = connection.prepareStatement(sqlStr);
	    NCObjectIdUtil.instance().setIntoStatement(taskId,1,ps);

            rs = ps.executeQuery();
            //table NC_TASK includes only one-to-one or many-to-one mappings, like AlertsPlus Core Object interface
            if (rs.next() == true) {
                task = readTask(rs, modCountHolder );
                   
		//The result set may contain:
		// - No record: However, this cannot happen, since from the selection input above, we know
		//				that the specified object id is already in the returned record set.
		// - Just one record: When there is no joins.
		// - A joins: Each join will be a pair from linked tables.
		//Here we deal with the last 2 cases of the execute query result
		NCObjectId messageStructId = null;
		ArrayList linkedMessageStructs = new ArrayList();
		// Uses do-while because the cursor already sits on the first row. For example, a task
		// linked to structs A and B yields two rows and the list [A, B]. A task with no links
		// yields one row whose column 14 is null, which leaves the list empty.
		do { 
                        messageStructId = NCObjectIdUtil.instance().createObjectId(rs,14);
			// Skips nulls from the outer join and any repeated id, so each struct is loaded once.
			if (messageStructId != null && !linkedMessageStructs.contains(messageStructId)) {
				linkedMessageStructs.add(messageStructId);
			}
			// Every row carries the same value, so the date from the last row is the one that
			// stays.
			task.setLastModDate(rs.getDate(15));
		} while (rs.next() == true);
		// Closes the cursor and clears the reference before addLinks issues more queries, so the
		// finally block does not close it a second time.
		rs.close();
		rs = null;
			// Now, we need to create the list of message structs we need as well and insert them into the task.
		addLinks(connection, task, linkedMessageStructs);
	    } else {
                  //no object for that id, the task stays null
		  AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                  // A missing task is not an error here. It is logged at INFO and the method
                  // returns null.
                  SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                          ( SDSLevel.INFO, 
                            I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE, 
                            new String[]{taskId.toString() }, ap );                                     
		}
	} catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );            
	    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    (SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE, 
                       new String[]{taskId.toString() }, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE,
				    new Object[] { taskId });
	} catch (AgentException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(SDSLevel.INFO, ex  );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    (SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_SET_TASK_OBJECT_ATTRIBUTES, ap );
		throw new DTException(I18NCode.MSG_FAILED_TO_SET_TASK_OBJECT_ATTRIBUTES, ex);
	} finally{
            closeResources(rs, ps);
        }	       
        
        return task;
    } 
    
    
    /**
     * Returns the schedule id from the first NC_TASKSCHEDULE row for the task, or null when there
     * is none. It does not read any further rows.
     */
    public NCObjectId findTaskScheduleId(Connection connection, NCObjectId taskId) throws DTException {
        ITask task = null;
 	
	checkForNull(connection, I18NCode.MSG_CONNECTION_OBJECT_IS_NULL);	
        checkForNull(taskId, I18NCode.MSG_OBJECT_IS_NULL);
  
	NCObjectId taskScheduleId = null;
	String sqlStr =  "SELECT " + 
			"PK_TASKSCHEDULE_ID" + 
			" FROM " + 
			"NC_TASKSCHEDULE" + 
			" WHERE " + 
			"FK_TASK_ID" + " = ? ";
       
	PreparedStatement ps = null;
	ResultSet rs = null;
        try {                                 
	    ps = connection.prepareStatement(sqlStr);
	    NCObjectIdUtil.instance().setIntoStatement(taskId,1,ps);

            rs = ps.executeQuery();
            if (rs.next() == true) {
		taskScheduleId = NCObjectIdUtil.instance().createObjectId(rs,1);
	    } else {
                  //no schedule for that task id, the result stays null
		  AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                  SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                          ( SDSLevel.INFO, 
                            I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECTS_TASK_SCHEDULE, 
                            new String[]{taskId.toString() }, ap );                                                   }
	} catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );            
	    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    (SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECTS_TASK_SCHEDULE, 
                       new String[]{taskId.toString() }, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECTS_TASK_SCHEDULE,
				    new Object[] { taskId });
	} finally{
            closeResources(rs, ps);
        }	       
        
        return taskScheduleId;
    } 
    
    
    /*
     * Find a Task using a task 's name
     */
    @Override
    public Iterator findCopyByName(Connection connection, String object_name ) throws DTException {
        // Always logs a warning and throws, whatever name is passed.
        String errMsg = "Method not supported: DhTaskImpl::findCopyByName";
        AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );                                
        SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                ( SDSLevel.WARN, I18NCode.OTH_UNSUPPORTED_OPERATION, ap );
        throw new DTException(I18NCode.OTH_UNSUPPORTED_OPERATION);
    }

    /**
     * Lists every task by delegating with the empty helper option.
     */
    @Override
    public Iterator getObjectList(Connection connection, java.security.Principal user) throws DTException
    {
	    return getObjectList(connection, user, HelperOptionImpl.EMPTY_OPTION);
    }

    /**
     * Closes the result set before its statement. A close failure becomes a DTException, and when
     * that is thrown from a finally block it replaces any exception already on its way out.
     */
    private void closeResources(ResultSet rs, Statement st) throws DTException {
       try
	{
	 	if (rs != null) rs.close();
	 	if (st != null) st.close();
	}
	catch( SQLException ex )
	{
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );                
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap );
		throw new DTException(I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES);
	}
    }

    /**
     * Shared guard that turns a null argument into a DTException carrying the caller's message
     * code.
     */
    private void checkForNull( Object anObject, I18NCode code ) throws DTException
    {
	if( anObject == null )
	    throw new DTException( code );
    }

    /**
     * Replaces the task's links in two steps: it removes all existing links for the task id, then
     * links every message the task currently holds.
     */
    public void updateLinkToMessageStructs (Connection connection, ITask task) throws DTException {
        NCObjectId taskId = task.getNCObjectId();
        Iterator messageStructs = task.getMessages();
        Statement stmt = null;
        try{
	    stmt = connection.createStatement();
            getRelationHelper().unlinkTaskToMessageStruct(connection,taskId);
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( 
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_UNLINK_TASK_TO_MESSAGE_STRUCTS, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_UNLINK_TASK_TO_MESSAGE_STRUCTS);
        } finally{
            closeResources(null, stmt);
        }
        linkToMessageStructs(connection,taskId, messageStructs);        
    }
    
    /**
     * Ensures a link row exists for each struct the task holds, without removing links to structs
     * it no longer holds. A null struct aborts with a DTException.
     */
    private void shallowUpdateLinkToMessageStructs(Connection connection, ITask task) throws DTException {
        NCObjectId taskId = task.getNCObjectId();
	Iterator messageStructs = task.getMessages();
	Statement stmt = null;
	try{  
        JDBCRhTask taskRelationHelper = getRelationHelper();
	stmt = connection.createStatement();
	    while( messageStructs.hasNext() )
	    {
	        IMessageStruct messageStruct = (IMessageStruct)messageStructs.next();
	    	if( messageStruct == null )
	    	{
	    	    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( 
                            SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_UPDATE_LINKS_FROM_TASKS_TO_MES, ap);
                    throw new DTException(I18NCode.MSG_FAILED_TO_UPDATE_LINKS_FROM_TASKS_TO_MES);
	    	}
		//all we have to do here is make sure a link exists, update if not 'upsert'
		taskRelationHelper.updateTaskLinkToMessageStruct(stmt,taskId,messageStruct.getNCObjectId());
	     }	
	} catch (SQLException ex) {
	    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );       
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                     ( SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_UNLINK_TASK_TO_MESSAGE_STRUCTS, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_UNLINK_TASK_TO_MESSAGE_STRUCTS);
        } finally{
            closeResources(null, stmt);
        }	
    }

    /**
     * A null iterator is logged as a warning and ignored. The statement is created only when at
     * least one element exists, so an empty iterator runs no SQL at all.
     */
    private void linkToMessageStructs(Connection connection, NCObjectId taskId, Iterator messageStructs) throws DTException{ 
  	if( messageStructs == null ){
            String errMsg = "no message struct objects is passed to be linked";
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    ( SDSLevel.WARN, 
                    I18NCode.MSG_MESSAGE_STRUCT_NOTFOUND, 
                    new String[] {"null messageStruct" }, ap);
            return;
	}

	IMessageStruct oneMessageStruct = null;
	Object oneObject = null;
	NCObjectId msgId = null;
        Statement stmt = null;

        try {     
	    if (messageStructs.hasNext())
		stmt = connection.createStatement();
	    
	    while(messageStructs.hasNext()) {
		oneObject = messageStructs.next();
		// Every element must be a message struct. Links added before a bad element remain on the
		// statement's batch, or were already run, when the exception is thrown.
		if( !( oneObject instanceof IMessageStruct ) ) {
		    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( 
                            SDSLevel.ERROR, I18NCode.MSG_ONE_OF_THE_OBJECTS_IS_NOT_A_MESSAGE_STRU, 
                            new String[]{oneObject.getClass().getName() }, ap );
		    throw new DTException(I18NCode.MSG_ONE_OF_THE_OBJECTS_IS_NOT_A_MESSAGE_STRU,
						    new Object[] { oneObject.getClass().getName() });
		}
		oneMessageStruct  = (IMessageStruct)oneObject;
		msgId = oneMessageStruct.getNCObjectId();
		getRelationHelper().linkTaskToMessageStruct(stmt, taskId, msgId); 
	    }			

	    // The relation helper either runs each link at once or adds it to the statement's batch.
	    // The batch is executed here only when batching is on and a statement was created.
	    boolean flag1 = getRelationHelper().statementsAreBatched();
	    boolean flag2 = stmt!= null;
	    if (flag1 && flag2)
		stmt.executeBatch();
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    ( SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_LINK_TASK_TO_THE_MESSAGE_STRUCTS, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_LINK_TASK_TO_THE_MESSAGE_STRUCTS);
        } finally{
            closeResources(null, stmt);
        }	
    }
   
    /**
     * Syncs the stored structs with the task's current list. It first deletes structs the task no
     * longer has, then updates each struct that already exists, and stores and links each one that
     * does not. The element cast is unchecked.
     */
    private void updateMessageStructs(Connection connection,ITask task, Principal user) throws DTException{
         IJDBCDhJDBCMessageStruct messageStructDataHelper = getMsgStructHelper();
    	 IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
    	 JDBCRhTask relationHelper = getRelationHelper();
         
        // Runs before any new struct is stored or linked in this call.
        deleteRedundantMessages(connection,task,user);
				     
    	 Iterator messageStructs = task.getMessages();
	 IMessageStruct messageStruct = null;
	 Object oneElement = null;
	     
	 while(messageStructs.hasNext()){
	     oneElement = messageStructs.next();
	     messageStruct = (IMessageStruct)oneElement;
             boolean existing = false;
             // The data helper decides whether the struct is already stored. Existing structs are
             // rewritten in place and need no new link.
             existing = messageStructDataHelper.checkExistsMessageStruct(connection,messageStruct);
             if (existing){
                messageStructDataHelper.storeExistingMessageStruct(connection,messageStruct);
	    	continue;
	    } else{
	        Statement st = null;
	      	try{
	      	    //store the new message
	            pm.storeNew(messageStruct,NCObjectType.MESSAGE_STRUCT,NCObjectType.MESSAGE_STRUCT,
	      	    connection, user);
	      	    // Each new struct gets its own statement for the link insert, and the finally
	      	    // block closes it on every pass.
	      	    st = connection.createStatement();	
	            //create link between newly stored message and existing task
                    relationHelper.linkTaskToMessageStruct(st, task.getNCObjectId(), messageStruct.getNCObjectId()); 
	    	}  catch (StoreObjectException e){ 
                    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.INFO, e  );               
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                              ( SDSLevel.ERROR, I18NCode.PERST_UNABLE_STORE_OBJECT, 
                              new String[]{ NCObjectType.MESSAGE_STRUCT.toString() }, ap );
		    throw new DTException (I18NCode.PERST_UNABLE_STORE_OBJECT,
			  new Object[] {NCObjectType.MESSAGE_STRUCT}, e);
		} catch (SQLException e) {
                    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( e );      
                    SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                         ( SDSLevel.ERROR, I18NCode.MSG_SQL_ERROR_FAILED_TO_STORE_A_NEW_MESSAGE, ap );
                    throw new DTException (I18NCode.MSG_SQL_ERROR_FAILED_TO_STORE_A_NEW_MESSAGE);
                 } finally{
            closeResources(null, st);
        }	
	    }  					
	 }
     }
    
    // Unlinks and deletes the message structs that are no longer part of the task.
    private void deleteRedundantMessages(Connection connection, ITask task, Principal user) throws DTException {
    	
    	// Finds the redundant struct ids over a separate read-only connection from the connection
    	// factory and releases that connection in the finally block. It then unlinks and deletes
    	// those structs on the caller's connection.
    	JDBCConnection ro_connection = null;
    	
    	ArrayList delete_list = null;
        try {
            
             ro_connection = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
             
             Collection redundantMSIds = getRelationHelper().getRedundantMessageStructIds(ro_connection, task);
             
             Iterator itr = redundantMSIds.iterator();
             
             // The ids are copied into a local list so they stay usable after the read-only
             // connection is released.
             delete_list = new ArrayList(redundantMSIds.size());
            
             while (itr.hasNext()) {
              NCObjectId id = (NCObjectId)itr.next();
              //ro_connection will be released shortly when exits try{} block
              delete_list.add(id);
             }
        } catch (SQLException e) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( e );      
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    ( SDSLevel.ERROR, I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM, 
                    new String[]{e.getMessage()+""} ,ap ); 
	    // Any SQL failure while reading the redundant ids stops the call before anything is
	    // unlinked or deleted.
	    throw new DTException(I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM);
        } finally {
            try {
                NCConnection.instance().getConnectionFactory().releaseConnection(ro_connection);
            } catch (SQLException e) {
                  AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
                  SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( e );      
                  SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                         (SDSLevel.ERROR, I18NCode.MSG_SQL_ERROR_UNABLE_TO_RELEASE_CONNECTION_,
                          new String[]{e.getMessage()+""}, ap );
                  // A failure to release the read-only connection is also raised, and it replaces
                  // any exception thrown from the try block.
                  throw new DTException(I18NCode.MSG_SQL_ERROR_UNABLE_TO_RELEASE_CONNECTION_);
            }
        }
        
        NCObjectId[] delete_array = new NCObjectId[delete_list.size()]; 
        delete_list.toArray(delete_array);

        try{
            for (int i = 0; i<delete_array.length; i++) {
                //delete join table rows for that MessageStruct, but not for this task
                getRelationHelper().unlinkMessageStructFromTask(connection, task.getNCObjectId(), delete_array[i]);
                //once we've checked for RHS in that read-only special connection, go ahead & delete the row.
                getMsgStructHelper().delete(connection, delete_array[i], user);
            } 
        } catch (SQLException e) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );          
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( e );      
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log
                    (SDSLevel.ERROR, I18NCode.PERST_UNABLE_DELETE_OBJECT,
                    new String[]{NCObjectType.MESSAGE_STRUCT.toString()}, ap );
            throw new DTException(I18NCode.PERST_UNABLE_DELETE_OBJECT,
                    new Object[]{NCObjectType.MESSAGE_STRUCT});
        } 
    }
    
    private IJDBCDhTaskSchedule getScheduleRelationHelper() {
        return mDhTaskSchedule;
    }
    
    /**
     * Uses double-checked locking on this instance. The persist manager is asked for the helper
     * only while the field is still null, and a failure leaves the field null so the next call
     * tries again.
     */
    private IJDBCDhJDBCMessageStruct getMsgStructHelper() throws DTException{
        //under synchronized block, lazy instantiation 
        if (mDhMsgStructHelper == null) {
            synchronized (this) {
                if (mDhMsgStructHelper == null) 
                    try {
                        mDhMsgStructHelper = 
                          (IJDBCDhJDBCMessageStruct)RepositoryServicesImpl.instance().getPersistManager().getDataHelper(NCObjectType.MESSAGE_STRUCT);
                    } catch (PersistManagerException ex){
                        AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );            
                        SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.INFO, ex  ) ;                               
                        SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                        SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_GET_HELPER_FOR_MESSAGE_STRUCT, ap );
                        throw new DTException(I18NCode.MSG_FAILED_TO_GET_HELPER_FOR_MESSAGE_STRUCT,ex);
                    }     
            }
        }
        return mDhMsgStructHelper;
    }
    
    /**
     * Returns the relation helper created in the constructor. The delete and link methods all go
     * through it.
     */
    public JDBCRhTask getRelationHelper() {
    	return mRelationBuilder;
    } 

    /*
     * Get the tasks matching the given option
     */
    @Override
    public Iterator getObjectList(Connection connection, Principal user, HelperOption  option)	throws DTException {
	List task_id_list = new ArrayList();
	String sql_string = "SELECT "+ F_TASK_ID + " FROM " + JDBC_TASK_TABLE;
	
	if (option != null ) {
	    sql_string += " WHERE " + option.getOptionString();
	}
	
	Statement statement = null;
	ResultSet result_set = null;
		
	try {
	    statement = connection.createStatement();	
		
	    // Applies the configured fetch size only when the connection properties ask for one.
	    if( JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
		statement.setFetchSize(JDBCConnectionProperties.instance(null).getFetchSize());	

	    result_set  = statement.executeQuery(sql_string);			
	    while (result_set.next() == true )
	    {
                task_id_list.add(NCObjectIdUtil.instance().createObjectId(result_set, 1));
	    }		
        }
	catch (SQLException sql_exception) {
	    AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                        
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( sql_exception );                
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_RETRIEVE_TASK_IDS_FROM_REPOSIT, ap );
	    throw new DTException(I18NCode.MSG_FAILED_TO_RETRIEVE_TASK_IDS_FROM_REPOSIT);
	} finally{
            closeResources(result_set, statement);
        }	
	    
        // Phase two starts only after the id cursor is closed, so the per-task queries never run
        // while it is still open.
        List task_list = new ArrayList();
        
    	Iterator element = task_id_list.iterator();
        
	while (element.hasNext())
	{
            // findTaskByOid returns null for an id whose row vanished after the first phase, so
            // the list can hold null entries.
            task_list.add( findTaskByOid(connection, (NCObjectId)element.next(), null) );
	}
               
	return task_list.iterator();     
    }
    
    @Override
    public INCObjectUpdate[] findNCObjectUpdateByHelperOption( Connection conn,
                                                               HelperOption option )
                                                               throws DTException {

        return new INCObjectUpdate[0];
    }
    
    /**
     * Sorts the given array in place by recipient id, which changes the caller's array, and then
     * binary-searches it for the featherweight's id. It returns null when there is no match. When
     * several links share an id, binarySearch may return any of them.
     */
    private IRecipientLink getRecipientLink(INCFeatherWeight fwRecipient,
                    IRecipientLink[] recipientLinks) {

        int index = -1;
        Object key = fwRecipient.getNCObjectId();
        IRecipientLink link = null;
        
        // The binary search below needs the array ordered by the same key and comparator, so this
        // sort must come first.
        Arrays.sort(recipientLinks, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int sortResult = 0;
                    IRecipientLink r1 = (IRecipientLink) o1;
                    IRecipientLink r2 = (IRecipientLink) o2;
                    sortResult = r1.getRecipientId().compareTo(r2.getRecipientId());
                    return sortResult;
                }
        });
        
        index = Arrays.binarySearch(recipientLinks, key, new Comparator() {
            public int compare(Object recipientObj, Object key) {
                IRecipientLink link = (IRecipientLink) recipientObj;
                NCObjectId comparisonKey = link.getRecipientId();
                return comparisonKey.compareTo((NCObjectId) key);
            }
        });
            
        if (index >= 0) link = recipientLinks[index];
        
        return link;
    }

    /**
     * Removes the link from the in-memory struct, then rewrites the struct through the
     * message-struct helper. A DTException from storing is rethrown as an NCObjectStoreException
     * carrying the struct's type and id.
     */
    private void removeRecipientFromMessage(Connection conn,
				    IRecipientLink recipientLink,
				    IMessageStruct message,
				    INCFeatherWeight agent) throws DTException {
	
	message.removeRecipientLink(recipientLink);
	
	try {
	    
	    // When debugging is on, the removal message is written both to the trace log and to
	    // standard output.
	    if (Debug.debug) {
		String msg = "Removing recipient [" 
		+ recipientLink.getRecipient(new RecipientRetrieverImpl()).getName() 
		+ "] from agent [" 
		+ agent.getName() 
		+ "] with message subject ["
		+ message.getSubject()
		+ "]";
		SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug(msg);
		System.out.println(msg);
	    }
	    getMsgStructHelper().storeExistingMessageStruct(conn, message);
	} catch (DTException ex) {
	    throw new NCObjectStoreException(NCObjectType.MESSAGE_STRUCT.toString(),
			message.getNCObjectId().toString(), ex);
	}
    }

    /**
     * Reads the current MODCOUNT the same way store does, but reports a missing row or an SQL
     * failure as an SQLRepositoryException.
     */
    private int getTaskModCount(Connection connection, INCFeatherWeight task) throws DTException, SQLRepositoryException {
        int modCount=0;
        NCObjectId taskId = task.getNCObjectId();
        
	String sqlStr = "SELECT " + F_MODCOUNT + " FROM " + JDBC_TASK_TABLE + " WHERE " + F_TASK_ID + " = " + taskId;
	Statement stmt = null;
	ResultSet rs = null;
        try {  
            //get current object, check modCount
	    stmt = connection.createStatement();
	    rs = stmt.executeQuery(sqlStr);
	    if(rs.next()){
                modCount = rs.getInt(1); //modcount is first field
            }else {
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Warning" );          
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.ERROR, 
                I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
                new String[]{ task.getName(), taskId.toString() }, ap );

	        throw new SQLRepositoryException(I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
	                            new Object[]{task.getName(), task.getNCObjectId()});	 
            } 
         
       }catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( ex );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( 
                    SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK, 
                    new String[]{ task.getName(), task.getNCObjectId().toString() }, ap );
	    throw new SQLRepositoryException(I18NCode.MSG_FAILED_TO_GET_MODIFIED_COUNTER_FOR_TASK,
			    new Object[] {task.getName(), task.getNCObjectId() }); 
       }finally{
            SqlResourceCloser.closeResources(rs, stmt);
       }	
        return modCount;
    }

    /**
     * Returns the tasks whose FK_BIE_ID equals the given id, loading each one in full after the id
     * cursor is closed.
     */
    @Override
    public Iterator getObjectList(Connection connection, Principal user, NCObjectId id)
	    throws DTException {
	
	    List task_id_list = new ArrayList();
	    String sql_string = "SELECT "+ F_TASK_ID + " FROM " + JDBC_TASK_TABLE + " WHERE " + F_BIE_LINK + " = ?";
	
	    		
	    ResultSet result_set = null;
	    PreparedStatement ps = null;
	
	    try {
	        ps = connection.prepareStatement(sql_string);
	        NCObjectIdUtil.instance().setIntoStatement(id,1,ps);
								
		    // The fetch size is set only when the "SDS" properties ask for it, as in the
		    // option-based getObjectList.
		    if( JDBCConnectionProperties.instance("SDS").shouldSetFetchSize())
			ps.setFetchSize(JDBCConnectionProperties.instance(null).getFetchSize());				
            
		    result_set  = ps.executeQuery();
                    while (result_set.next() == true )
                    {                       
                        task_id_list.add(NCObjectIdUtil.instance().createObjectId(result_set, 1));
                    }		
            }
	    catch (SQLException sql_exception) {
                AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );                        
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).debug( sql_exception );                
                SDSLogger.getLogger( JSMCommonCategory.TRACE ).log(
                  SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_RETRIEVE_TASK_IDS_FROM_REPOSIT, ap );
                throw new DTException(I18NCode.MSG_FAILED_TO_RETRIEVE_TASK_IDS_FROM_REPOSIT);
            } finally{
                closeResources(result_set, ps);
            }	
	    
            List task_list = new ArrayList();

            Iterator element = task_id_list.iterator();

            while (element.hasNext())
            {
                // As in the option-based listing, a task removed between the two phases is added
                // to the list as null.
                task_list.add( findTaskByOid(connection, (NCObjectId)element.next(), null) );
            }
               
            return task_list.iterator();      
    }
    
}

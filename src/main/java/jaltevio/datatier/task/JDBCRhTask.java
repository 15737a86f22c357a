/*
 * Deletes, inserts and updates rows in the task-to-message-struct link table and the two task
 * schedule tables through JDBC, and can also delete the message structs and their statically
 * linked recipients through the repository's persist manager and data helpers. Callers supply the
 * Connection or Statement and own the transaction, since nothing here commits or rolls back.
 * Statements created inside a method are closed by that method through closeResources, while a
 * Statement passed in by the caller is left open. Every SQL failure handled here is logged and
 * rethrown as a DTException carrying a message code.
 */
package jaltevio.datatier.task;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.datatier.message.JDBCDhJDBCMessageStruct;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.services.RepositoryServicesImpl;

/**
 * JDBC Helper that works on the relationships of a task
 *
 */
public class JDBCRhTask
{

    /**
     * Table names are concatenated straight into each SQL string below, so they must match the
     * schema exactly.
     */
    static final String JDBC_MESSAGESTRUCT_TASK	 = "R_MESSAGESTRUCT_TASK";
    static final String JDBC_TASKSCHEDULE      = "NC_TASKSCHEDULE";
    static final String JDBC_TASKSCHEDULE_SCHEDULE = "R_TASKSCHEDULE_SCHEDULE";

  //Column name constants
    static final String R_TASK_ID                       = "FK_TASK_ID";
	static final String R_RULE_ID                       = "FK_RULE_ID";
	static final String R_LITERAL_TYPE               = "LITERAL_TYPE";
    static final String R_CHILD_AGENT_ID             = "FK_CHILD_AGENT_ID";
    static final String R_PARENT_AGENT_ID            = "FK_PARENT_AGENT_ID";
    static final String R_MESSAGESTRUCT_ID              = "FK_MESSAGESTRUCT_ID";
    static final String R_TASK_SCHEDULE_ID              = "PK_TASKSCHEDULE_ID";
    static final String R_AVOID_MSG_DUPES        = "AVOID_MSG_DUPES";

    static final String R_FK_TASKSCHEDULE                       = "FK_TASKSCHEDULE_ID";
    static final String R_CHILD_ID                           = "FK_CHILD_ID";

    /**
     * Only the field initializer assigns this, so it stays false and every method takes its
     * executeUpdate path instead of addBatch.
     */
    private boolean mSupportsBatchUpdates = false;/* Assume no batch support. */

    JDBCRhTask( boolean supportsBatchUpdates )
    {
         /* The argument is ignored; batch support stays off. */
    }

    /**
     * Under JDBC, a true result would mean SQL was only queued on the caller's Statement and still
     * needed executeBatch; with the flag false, statements have already run.
     */
    boolean statementsAreBatched()
    {
        return mSupportsBatchUpdates;
    }
    //Jdbc SQL
    private final String delete_link = "DELETE FROM "  + JDBC_MESSAGESTRUCT_TASK +
		" WHERE "  + R_TASK_ID + " = ? AND " + R_MESSAGESTRUCT_ID + " = ?";

    /**
     * Removes only the single link row matching both ids; other tasks linked to the same struct
     * keep their rows. If no row matches, the update count is zero and nothing is reported.
     */
    public void unlinkMessageStructFromTask(Connection conn, NCObjectId taskId, NCObjectId structId) throws SQLException{
        PreparedStatement ps = null;
        try{
            ps = conn.prepareStatement( delete_link);
            // Parameter indexes follow the placeholder order in delete_link: task id first, struct
            // id second.
            NCObjectIdUtil.instance().setIntoStatement(taskId, 1, ps);
            NCObjectIdUtil.instance().setIntoStatement(structId, 2, ps);
            ps.executeUpdate();
        }finally{
            closeResources(null, ps);
        }

    }

    /**
     * This will break any links of messageStructs between an associated Task and that task
     * @param con
     * @param taskId
     * @throws SQLException
     */
    void unlinkTaskToMessageStruct(Connection con, NCObjectId taskId) throws SQLException, DTException{

        // Deletes every link row for the task in one statement; the message structs themselves are
        // left in place.
        removeLinks( con, JDBC_MESSAGESTRUCT_TASK, R_TASK_ID, taskId, "failed to unlink to messages");

    }

    private static final String m_getMessageStructSql =  "select FK_MESSAGESTRUCT_ID from " +
            JDBC_MESSAGESTRUCT_TASK + " where " + R_TASK_ID + " = ?";

        /**
     * This will break any links of messageStructs between an associated Task and that task,
     * then delete the message structs and the recipients statically linked to them.
     * @param con
     * @param taskId
     * @throws SQLException
     */
    void unlinkTaskAndDeleteMessageStructAndLinkedRecipients(Connection con, NCObjectId taskId)
            throws SQLException, DTException, PersistManagerException {

        // The struct ids must be read before removeLinks runs, because that query reads the same
        // link rows and would return nothing once they are deleted.
        NCObjectId[] msgStructIds = findMessageStructs(con, taskId);

        // collect the recipient links of the MSG_STRUCTs before the message structs
        // are deleted
        JDBCDhJDBCMessageStruct msgHelper =
                (JDBCDhJDBCMessageStruct)RepositoryServicesImpl.instance().getPersistManager().getDataHelper(NCObjectType.MESSAGE_STRUCT);

        // Recipient links from every struct are pooled into one list so they can all be deleted
        // after the structs are gone. Structs with no static recipients add nothing.
        ArrayList recipLinks = new ArrayList();
        for(int i = 0; i < msgStructIds.length; i++)
        {
            final IRecipientLink[] tmp = msgHelper.getStaticRecipientLinks( msgStructIds[i], con );
            recipLinks.addAll(Arrays.asList(tmp));
        }
        final IRecipientLink[] links = (IRecipientLink[])recipLinks.toArray(new IRecipientLink[0]);

        // Steps run in a fixed order: read the struct ids, gather the recipient links, delete the
        // link rows, delete the structs, then delete the recipients. A failure partway leaves the
        // earlier steps applied unless the caller's transaction rolls them back.
        removeLinks( con, JDBC_MESSAGESTRUCT_TASK, R_TASK_ID, taskId, "failed to unlink to messages");

        deleteMessageStructs(con, msgStructIds);

        // delete the linked recipients.
        final IJDBCEntityHelper recipHelper =
                RepositoryServicesImpl.instance().getPersistManager().getDataHelper(NCObjectType.RECIPIENT);
            // Each recipient is deleted by its own call on the same connection, so it joins
            // whatever transaction the caller has open.
            for(int i = 0; i < links.length; i++)
            {
                recipHelper.delete(con, links[i].getRecipientId(), null);
            }


    }

    /**
     * This will break any links of messageStructs between an associated Task and that task
     * and then delete the message structs.
     * @param con
     * @param taskId
     * @throws SQLException
     */
    void unlinkTaskAndDeleteMessageStruct(Connection con, NCObjectId taskId) throws SQLException, DTException {

        // Same order as the recipient-deleting variant without touching recipients: the ids are
        // captured before their link rows are removed.
        NCObjectId[] msgStructIds = findMessageStructs(con, taskId);

        removeLinks( con, JDBC_MESSAGESTRUCT_TASK, R_TASK_ID, taskId, "failed to unlink to messages");

        deleteMessageStructs(con, msgStructIds);

    }

    /**
     * Runs the prepared lookup and turns each FK_MESSAGESTRUCT_ID value into an NCObjectId. A task
     * with no links returns an empty array, which lets the delete loops that follow run zero
     * times.
     */
    private NCObjectId[] findMessageStructs(Connection con, NCObjectId taskId) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement( m_getMessageStructSql);
        NCObjectIdUtil.instance().setIntoStatement(taskId, 1, ps);
        ResultSet rs= null;
        ArrayList msgStructIds = new ArrayList();
        try{
            rs = ps.executeQuery();

            while(rs.next()){
                msgStructIds.add(NCObjectIdUtil.instance().createObjectId(rs, R_MESSAGESTRUCT_ID));
            }
        } finally {
            closeResources( rs, ps);
        }

        // The list is copied into a typed array sized to the row count, for example three rows
        // give a three-element array.
        NCObjectId[] ids = new NCObjectId[msgStructIds.size()];
        msgStructIds.toArray(ids);
        return ids;
    }

    /**
     * Deletes each struct through the persist manager in array order. A PersistManagerException
     * stops the loop, is logged, and is wrapped with its cause in a DTException, while
     * SQLException passes straight through.
     */
    private void deleteMessageStructs(Connection con,  NCObjectId[] messageStructIds  )
            throws SQLException, DTException{
        try
        {
            final IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
            for ( int x = 0; x < messageStructIds.length; x++)
            {
                pm.delete( messageStructIds[x], NCObjectType.MESSAGE_STRUCT,
                                  null, con);
            }

        }
        catch (PersistManagerException e)
        {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.ERROR, I18NCode.MSG_ERROR_TRYING_TO_DELETE_AN_AGENTS_MESSAGE, ap );
            throw new DTException(I18NCode.MSG_ERROR_TRYING_TO_DELETE_AN_AGENTS_MESSAGE, e);
        }
    }

    /**
     * The ids are placed into the INSERT text through string concatenation rather than bind
     * parameters, so the SQL relies on how NCObjectId renders as a string. The caller's Statement
     * runs the insert and stays open.
     */
    public void linkTaskToMessageStruct(Statement stmt, NCObjectId taskId, NCObjectId msgStructId) throws SQLException, DTException
    {
        final String sqlStr = "INSERT INTO " + JDBC_MESSAGESTRUCT_TASK
                                    + " ( " + R_TASK_ID + ", " + R_MESSAGESTRUCT_ID
                                    + ") VALUES ( " + taskId  + ", " + msgStructId  +" )";
        try
        {
            if ( mSupportsBatchUpdates )
            {
                stmt.addBatch( sqlStr );
            }
            else
            {
                stmt.executeUpdate( sqlStr );
            }
        }
        catch (SQLException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_LINK_TASK_TO_MESSAGE_STRUCT, ap );
            throw new DTException(I18NCode.MSG_FAILED_TO_LINK_TASK_TO_MESSAGE_STRUCT);
        }
    }

    /**
     * Moves every link row of the given struct to taskId, whatever task it pointed to before. The
     * update count is ignored, so a struct with no link row changes nothing and raises no error.
     */
    public void updateTaskLinkToMessageStruct(Statement stmt, NCObjectId taskId, NCObjectId msgStructId) throws SQLException, DTException
    {
        final String sqlStr = "UPDATE " + JDBC_MESSAGESTRUCT_TASK + " SET " + R_TASK_ID +
        " = " + taskId + " WHERE " +R_MESSAGESTRUCT_ID + " = " + msgStructId;
        try
        {
            if ( mSupportsBatchUpdates )
            {
                stmt.addBatch( sqlStr );
            }
            else
            {
                stmt.executeUpdate( sqlStr );
            }
        }
        catch (SQLException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_LINK_TASK_TO_MESSAGE_STRUCT, ap );
            throw new DTException(I18NCode.MSG_FAILED_TO_LINK_TASK_TO_MESSAGE_STRUCT);
        }
    }


    /**
     * Unlinks and deletes Rows/Columns that have some link to the task schedules
     * of the given task.
     *
     * @param conn
     * @param taskId - The id of the task whose task schedules are unlinked.
     * @throws DTException
     */
    public void unlinkTaskSchedule(Connection conn, NCObjectId taskId)
        throws SQLException, DTException
    {

        // 1. Do the deletion of data in the R_TASKSCHEDULE_SCHEDULE cause it has foreign key
        // references to the NC_TASKSCHEDULE table;
        // delete from R_TASKSCHEDULE_SCHEDULE where FK_TASKSCHEDULE_ID In
        // (select PK_TASKSCHEDULE_ID from NC_TASKSCHEDULE where FK_TASK_ID = {taskID});

        // 2. delete from NC_TASKSCHEDULE where FK_TASK_ID = {taskID};

        final String delete_sched =
            "DELETE FROM " + JDBC_TASKSCHEDULE_SCHEDULE +
            " WHERE " + R_FK_TASKSCHEDULE + " IN (" +
            "SELECT " + R_TASK_SCHEDULE_ID + " FROM " + JDBC_TASKSCHEDULE +
            " WHERE " + R_TASK_ID + " = " + NCObjectIdUtil.instance().getSqlString(taskId) + ")";

        // The task id is written into both DELETE strings through getSqlString, so neither needs
        // bound parameters and one plain Statement can run both.
        final String delete_tasksched =
            "DELETE FROM " + JDBC_TASKSCHEDULE +
            " WHERE " +         R_TASK_ID + " = " + NCObjectIdUtil.instance().getSqlString(taskId);

        Statement statement = conn.createStatement();

        int rows_deleted=0;

        try
        {
            // The loop runs i = 1 and then i = 2, which fixes the order: schedule link rows first,
            // then the task schedule rows. The default branch is never reached.
            for ( int i = 1; i < 3; i++ )
            {
                switch (i)
                {
                    case 1:
                        rows_deleted = statement.executeUpdate(delete_sched);
                        break;

                    case 2:
                        rows_deleted = statement.executeUpdate(delete_tasksched);
                        break;

                    default:
                        break;
                }
            }
        }
        catch(SQLException sqle)
        {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_ERROR_DELETING_TASKSCHEDULE_LINKS, ap);
            throw new DTException(I18NCode.MSG_ERROR_DELETING_TASKSCHEDULE_LINKS);
        }
        finally
        {
                closeResources( null, statement);

        }
    }

    /**
     * Builds an INSERT of one id pair into any two-column link table and either queues it or runs
     * it, depending on the batch flag. Failures are logged under the escalation-agent link message
     * code and rethrown as DTException.
     */
    private void linkObjectToObject(Statement stmt,String linkTableName,
                            String objOneColName,NCObjectId objOneId,
                            String objTwoColName,NCObjectId ObjectTwo) throws SQLException, DTException{
        final String sqlStr = "INSERT INTO " + linkTableName
                                    + " ( " + objOneColName + ", " + objTwoColName
                                    + ")" + " VALUES ( " + objOneId  + ", " + ObjectTwo +" )";
        try{
            if ( mSupportsBatchUpdates ){
                stmt.addBatch( sqlStr );
            }else{
                stmt.executeUpdate( sqlStr );
            }
        }
        catch (SQLException ex){
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_LINK_AGENT_TO_ESCALATION_AGENT, ap );
            throw new DTException(I18NCode.MSG_FAILED_TO_LINK_AGENT_TO_ESCALATION_AGENT);
        }
    }

   /**
    * Deletes every row in the table whose key column equals keyId, using its own Statement that is
    * closed in the finally block. The errorMessage argument does not appear in the SQL, and any
    * SQLException reaches the caller unchanged.
    */
   private void removeLinks(Connection con,String linkTableName, String keyColName, NCObjectId keyId, String errorMessage) throws SQLException{
       final String sqlStr = "DELETE FROM " + linkTableName
                                + " WHERE " + keyColName + " = " + NCObjectIdUtil.instance().getSqlString( keyId);
       Statement stmt = con.createStatement();

       try{
           if (mSupportsBatchUpdates ){
               stmt.addBatch( sqlStr);
           }else{
               stmt.executeUpdate(sqlStr);
           }
       }finally{
           closeResources(null, stmt);
       }
   }

    /**
     * Either argument may be null. A close failure is logged as a warning and swallowed, so
     * cleanup in a finally block never replaces the exception or result of the method that called
     * it.
     */
    private void closeResources(ResultSet rs, Statement stmt){

        try{
            if (rs != null){
                rs.close();
            }

            if (stmt != null){
                stmt.close();
            }
        }catch(SQLException ex){
            AuditProperties ap = AuditPropUtil.doProps( this.getClass(), "Failure" );
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap );
        }
    }

    /**
     * Gets the database ids of all MessageStruct rows that are
     * linked to the specified Task's database row id but not to
     * the Task's list of messageStructs.
     *
     * @param connection
     * @param task
     * @return Collection of NCObjectId
     * @throws DTException
     */
    public Collection getRedundantMessageStructIds( Connection connection, ITask task)
        throws DTException
    {
        // Builds a comma-separated list of the task's current struct ids and selects the linked
        // ids that are not in it. For example, if the task's messages render as ids 7 and 9, the
        // filter becomes " AND FK_MESSAGESTRUCT_ID NOT IN (7, 9)".
        ArrayList idList = new ArrayList();

        IMessageStruct messageStruct = null;
        StringBuffer  buffer = new StringBuffer();

        Iterator messageStructs = task.getMessages();
        boolean noMessagesLeft = false;

        // The first id is appended without a separator so that the list never starts with a comma.
        if (messageStructs.hasNext())
        {
            messageStruct = (IMessageStruct) messageStructs.next();
            buffer.append(messageStruct.getNCObjectId());
        }
        else
        {
            // With no messages the NOT IN clause is dropped entirely, since an empty list would
            // not be valid SQL, and then every struct linked to the task counts as redundant.
            noMessagesLeft = true;
        }

        //If there is more than one then we need to a put a comma
        //between each message.
        while(messageStructs.hasNext())
        {
            buffer.append(", ");
            messageStruct = (IMessageStruct) messageStructs.next();
            buffer.append(messageStruct.getNCObjectId());
        }

        NCObjectId taskId = task.getNCObjectId();

        // option is either empty or a complete AND clause, so it can be appended directly after
        // the task id condition.
        String option = noMessagesLeft ? "" : " AND " + R_MESSAGESTRUCT_ID + " NOT IN (" + buffer + ")";
        String selectStmt = "SELECT " + R_MESSAGESTRUCT_ID + " FROM " + JDBC_MESSAGESTRUCT_TASK +
                            " WHERE " + R_TASK_ID + " = " + taskId
                            + option;

        Statement stmt = null;
        ResultSet rs = null;
        NCObjectId oneId = null;

        try
        {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(selectStmt);

            while (rs.next())
            {
                oneId = NCObjectIdUtil.instance().createObjectId(rs, R_MESSAGESTRUCT_ID);
                // A null id from createObjectId is skipped, so the returned collection holds only
                // non-null NCObjectIds and is empty when nothing is redundant.
                if (oneId != null) idList.add(oneId);
            }
        }
        catch (SQLException ex)
        {
            // The SQLException is logged and replaced by a DTException with no cause attached, so
            // only the message code reaches the caller.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_TO_OBTAIN_REDUNDANT_MESSAGESTRUCT, ap);
            throw new DTException(I18NCode.MSG_FAILED_TO_OBTAIN_REDUNDANT_MESSAGESTRUCT);
        }
        finally
        {
            closeResources( rs, stmt);
        }

        return idList;
    }

}

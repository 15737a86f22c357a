/*
 * Adds an "update" output adapter to the process context for each schedule whose task row still
 * lacks an object class or owner. Only the first call to invoke does any work, because of the
 * static flag. It gets candidate GUIDs from the database, keeps those that the context's input
 * adapters carry and its output adapters do not, logs the rest, and appends the new adapters after
 * any existing ones.
 */
package com.norbevia.ems.handlers;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.adapter.ScheduleSynchInputAdapter;
import com.norbevia.sds.adapter.ScheduleSynchOutputAdapter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UpgradeSchedulesHandler implements ProcessHandler {

    /**
     * Selects the NID of each type 908 relationship row whose task has a null OBJECT_CLASS or
     * OWNED_BY, ordered by NID.
     */
    private static final String SELECT_CM_SCHEDULABLE_AGENTS =
        "SELECT R_NEWSITEMS_NCOBJECTS.NID FROM NC_TASK, " +
        "R_NEWSITEMS_NCOBJECTS WHERE NC_TASK.PK_TASK_ID=R_NEWSITEMS_NCOBJECTS.FK_NCID AND " +
        "R_NEWSITEMS_NCOBJECTS.TYPE=908 AND (NC_TASK.OBJECT_CLASS IS NULL OR NC_TASK.OWNED_BY " + 
        "IS NULL) ORDER BY R_NEWSITEMS_NCOBJECTS.NID";

    private static UpgradeSchedulesHandler instance = new UpgradeSchedulesHandler ();
    /**
     * Static and shared by every caller of the class, so once cleared, later invocations return at
     * once.
     */
    private static boolean doProcess = true;

    protected UpgradeSchedulesHandler () {
    }

    public static UpgradeSchedulesHandler getInstance () {
        return instance;
    }

    public void invoke (ProcessContext context) throws ProcessHandlerException {
        if (!doProcess) {
            return;
        }
        // Cleared before the lookup, so a failed or empty lookup is not retried on later calls.
        doProcess = false;
        List schedulesToUpdate = getSchedulesToUpgrade (context);
        if (schedulesToUpdate != null && !schedulesToUpdate.isEmpty ()) {
            ScheduleSynchOutputAdapter[] outputAdapters =
                context.getScheduleSynchOutputAdapters ();
            if (outputAdapters == null) {
                // A null array is treated as empty so the copy and the length sums below still
                // work.
                outputAdapters = new ScheduleSynchOutputAdapter[0];
            }
            ScheduleSynchOutputAdapter[] newOutputAdapters =
                new ScheduleSynchOutputAdapter[outputAdapters.length + schedulesToUpdate.size ()];
            System.arraycopy (
                outputAdapters, 0, newOutputAdapters, 0, outputAdapters.length);
            // Append an update adapter for each schedule to upgrade
            int scheduleToUpdateIndex = 0;
            // For example, with 2 existing adapters and 3 GUIDs the new array has 5 slots: slots 0
            // and 1 keep the old adapters, and slots 2 to 4 get the GUIDs in list order.
            for (int i = outputAdapters.length; 
                 i < newOutputAdapters.length; 
                 i++) {
                String taskId = (String)schedulesToUpdate.get (scheduleToUpdateIndex++);
                ScheduleSynchOutputAdapter adapter =
                    ScheduleSynchOutputAdapter.createAdapter (taskId, "update");
                newOutputAdapters[i] = adapter;
            }
            // The context is replaced only when at least one adapter was added.
            context.setScheduleSynchOutputAdapter (newOutputAdapters);
        }
    }

    private List getSchedulesToUpgrade (ProcessContext context) {
        List schedulesToUpdate = getSchedulesToUpgradeGuids ();
        if (schedulesToUpdate.isEmpty ()) {
            return schedulesToUpdate;
        }
        // Ends up holding the task ids found on input adapters minus those already on output
        // adapters; the set also drops duplicates.
        Set inputGuidSet = new TreeSet ();
        ScheduleSynchInputAdapter[] inputAdapters =
            context.getScheduleSynchInputAdapters ();
        if (inputAdapters != null && inputAdapters.length > 0) {
            for (int i = 0; i < inputAdapters.length; i++) {
                inputGuidSet.add (inputAdapters[i].getTaskId ());
            }
        }
        ScheduleSynchOutputAdapter[] outputAdapters =
            context.getScheduleSynchOutputAdapters ();
        if (outputAdapters != null && outputAdapters.length > 0) {
            for (int i = 0; i < outputAdapters.length; i++) {
                inputGuidSet.remove (outputAdapters[i].getTaskId ());
            }
        }
        Iterator iter = schedulesToUpdate.iterator ();
        List schedulesNotInCm = new ArrayList ();
        while (iter.hasNext ()) {
            String guid = (String)iter.next ();
            // For example, if the query returns A, B and C, the inputs carry A and B, and an
            // output carries B, the set is {A}, so only A is kept and B and C are logged.
            if (!inputGuidSet.contains (guid)) {
                schedulesNotInCm.add (guid);
            }
        }
        //Remove schedules not in CM
        if (schedulesNotInCm.size () > 0) {
            // removeAll drops every occurrence of each GUID, including duplicates that came from
            // the query.
            schedulesToUpdate.removeAll (schedulesNotInCm);
            Iterator schedulesNotInCmIter = schedulesNotInCm.iterator ();
            while (schedulesNotInCmIter.hasNext ()) {
                String guid = (String)schedulesNotInCmIter.next ();
                logUpgradeError (guid);
            }
        }
        return schedulesToUpdate;
    }

    /**
     * Protected so subclasses can change how a schedule that is skipped is reported; here it is
     * logged only at debug level.
     */
    protected void logUpgradeError (String guid) {
        SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (
            "UpgradeSchedulesHandler: Schedule with guid [" + guid +
            "] is not in CM - unable to upgrade");
    }

    /**
     * Returns a mutable list that the caller filters in place. An SQLException is logged at debug
     * level, and any rows read before it are still returned.
     */
    protected List getSchedulesToUpgradeGuids () {
        JDBCConnection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        List guidsList = new LinkedList ();
        try {
        	connection = NCConnection.instance ().getConnectionFactory ().createReadOnlyConnection ();
            statement = connection.createStatement ();
            rs = statement.executeQuery (SELECT_CM_SCHEDULABLE_AGENTS);
            while (rs.next ()) {
                String guid = rs.getString (1); 
                guidsList.add (guid);
            }
        } catch (SQLException e) {
            SDSLogger.getLogger (EventManagementCategory.RUNTIME).debug (e);
        } finally {
            // The result set and statement are closed before the connection is released; the
            // connection is released only if it was obtained.
            SqlResourceCloser.closeResources (rs, statement);
            if (connection != null) {
            	SqlResourceCloser.releaseConnection(connection);
            }
        }
        return guidsList;
    }
}

/*
 * Builds the SQL Server form of the bulk cleanup statements, which getSQLstmts returns in running
 * order: create NC_TEMP, insert the candidate TASK_IDs, delete those IDs from five tables, drop
 * NC_TEMP. Both limits come from static fields read once at class load and are spliced into the
 * SQL text.
 */
package com.norbevia.monitor.tse.bclean;

import com.norbevia.jsmcommon.property.CRNProperties;

public class MSSQLBulkCleanStmtsObject implements IBulkCleanStmtsObject {
    private long minOldTimeConstant =  24*60*60*1000; 
    private  static final String NC_TEMP_TABLE = "NC_TEMP";

    // Select finished tasks in NC_TSE_STATE_MAP whose queue entry is more
    // than olderThanTime older than the newest entry in the queue.
    
    private static  long olderThanTime = CRNProperties.getProperty("event.finished.check.time.threshold", 24*60*60*1000);
    /**
     * Becomes the TOP count; with the default 100 the candidate query returns at most 100 IDs.
     */
    private static int _maxrecords = CRNProperties.getProperty("event.finished.check.threshold", 100); 

    /**
     * This is a plain table rather than a temporary one, so sql8 has to run to remove it; the
     * primary key makes the insert fail on a duplicate TASK_ID from the join.
     */
    String sql1 = "CREATE TABLE " + NC_TEMP_TABLE + " (TASK_ID CHAR(45) PRIMARY KEY)";
    String candidatesSQL =
            "SELECT TOP " + _maxrecords + " t1.TASK_ID from NC_TSE_STATE_MAP as t1, NC_TASK_QUEUE as t2 where t1.TASK_ID = t2.TASK_ID and t1.STATUS >= 20 "+
            "and ((t2.DATE_ENTERED + " + olderThanTime + ") <= (SELECT MAX(DATE_ENTERED) FROM NC_TASK_QUEUE))";

    String sql2 = "INSERT INTO " + NC_TEMP_TABLE + " (TASK_ID) " + candidatesSQL;
    
    String sql3 = "DELETE FROM NC_TASK_ANCESTOR_STOREIDS where TASK_ID IN (select TASK_ID from " + NC_TEMP_TABLE +")";
    String sql4 = "DELETE FROM NC_TASK_HISTORY_DETAIL where TASK_ID IN (select TASK_ID from " + NC_TEMP_TABLE +")";
    String sql5 = "DELETE FROM NC_TASK_QUEUE where TASK_ID IN (select TASK_ID from " + NC_TEMP_TABLE +")";
    String sql6 = "DELETE FROM NC_TSE_STATE_MAP where TASK_ID IN (select TASK_ID from " + NC_TEMP_TABLE +")";
    String sql7 = "DELETE FROM NC_TASK_PROPERTY where TASK_ID IN (select TASK_ID from " + NC_TEMP_TABLE +")";
    String sql8 = "DROP TABLE " + NC_TEMP_TABLE;

    /**
     * Rebuilds candidatesSQL from the same static values, so it matches the query that the field
     * initializers already embedded in sql2.
     */
    MSSQLBulkCleanStmtsObject(){
        candidatesSQL =
            "SELECT TOP " + _maxrecords + " t1.TASK_ID from NC_TSE_STATE_MAP as t1, NC_TASK_QUEUE as t2 where t1.TASK_ID = t2.TASK_ID and t1.STATUS >= 20 "+
            "and ((t2.DATE_ENTERED + " + olderThanTime + ") <= (SELECT MAX(DATE_ENTERED) FROM NC_TASK_QUEUE))";
    }

    public String[] getSQLstmts(){
        String[] statements = {sql1, sql2, sql3, sql4, sql5, sql6, sql7, sql8};
        return statements;
    }

    public String getCandidateSQL(){ 
        return candidatesSQL;
    }

}

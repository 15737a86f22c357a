/*
 * Supplies the Oracle form of the bulk cleanup. getSQLstmts lists the statements in running order:
 * create the NC_TEMP global temporary table, copy the candidate TASK_IDs into it, delete those IDs
 * from five tables, and drop the table.
 */
package com.norbevia.monitor.tse.bclean;

import com.norbevia.jsmcommon.property.CRNProperties;

public class OraBulkCleanStmtsObject implements IBulkCleanStmtsObject {
    private  static final String NC_TEMP_TABLE = "NC_TEMP";
    /**
     * ROWNUM < _maxrecords is a strict bound, so the default 10 lets at most 9 rows through.
     */
    private static int _maxrecords = CRNProperties.getProperty("event.finished.check.threshold", 10);

        // Match up the tasks in NC_TSE_STATE_MAP with their queue entries
        // and then get the entries (fewer than _maxrecords) that are
        // more than 24 hours older than the newest entry in the queue.

    String candidateSQL =
            "select t1.TASK_ID from NC_TSE_STATE_MAP t1, NC_TASK_QUEUE t2 where t1.TASK_ID = t2.TASK_ID " +
                    "and t1.STATUS >= 20 and ((t2.DATE_ENTERED + 86400000) <= " +
                    "(select MAX(DATE_ENTERED) from NC_TASK_QUEUE)) and ROWNUM < " + _maxrecords;

    String sql1 = "create global temporary table NC_TEMP (TASK_ID CHAR(45) NOT NULL)";
    /**
     * The deletes read IDs from NC_TEMP rather than rerunning the query, since sql5 and sql6
     * remove the very rows it joins on.
     */
    String sql2 = "insert into NC_TEMP (TASK_ID) "+ candidateSQL;
    String sql3 = "delete from NC_TASK_ANCESTOR_STOREIDS where TASK_ID IN (select TASK_ID from NC_TEMP)";
    String sql4 = "delete from NC_TASK_HISTORY_DETAIL where TASK_ID IN (select TASK_ID from NC_TEMP)";
    String sql5 = "delete from NC_TASK_QUEUE where TASK_ID IN (select TASK_ID from NC_TEMP)";
    String sql6 = "delete from NC_TSE_STATE_MAP where TASK_ID IN (select TASK_ID from NC_TEMP)";
    String sql7 = "delete from NC_TASK_PROPERTY where TASK_ID IN (select TASK_ID from NC_TEMP)";
    /**
     * PURGE drops the table without keeping it in the Oracle recycle bin.
     */
    String sql8 = "drop table NC_TEMP purge";

    public String[] getSQLstmts(){
        String[] statements = {sql1, sql2, sql3, sql4, sql5, sql6, sql7, sql8};
        return statements;
    }

    public String getCandidateSQL(){
        return candidateSQL;
    }
}

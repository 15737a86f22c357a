/*
 * Supplies database-specific cleanup SQL and the query selecting tasks to remove.
 */
package com.norbevia.monitor.tse.bclean;

public interface IBulkCleanStmtsObject {
    public String[] getSQLstmts();
    public String getCandidateSQL();
}

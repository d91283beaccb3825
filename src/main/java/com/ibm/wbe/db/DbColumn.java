package com.ibm.wbe.db;

/**
 * Names a table column (optionally with a direction, e.g. "time ASC"). As a predicate value it is
 * written inline as the column reference, i.e. a join; it also names the order by / group by columns.
 */
public class DbColumn {
    private String m_name = null;

    /**
     * Create a new DbColumn object for the given column.
     *
     * @param name The column name, e.g. "table.id" or "time ASC"
     */
    public DbColumn(String name) {
        m_name = name;
    }

    /**
     * Get the column name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Get the column name, as written in SQL text.
     */
    @Override
    public String toString() {
        return m_name;
    }

}

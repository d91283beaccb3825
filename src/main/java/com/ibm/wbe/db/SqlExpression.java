package com.ibm.wbe.db;

/**
 * Holds a raw SQL expression string. toString returns it unchanged, or null when none was set.
 */
public class SqlExpression {
    private String m_sqlExpression = null;

    public SqlExpression() {
    }

    /**
     * Create a new SqlExpression object at the given string.
     *
     * @param expression The SQL expression (e.g. column name or function call)
     */
    public SqlExpression(String expression) {
        m_sqlExpression = expression;
    }

    /**
     * Get the expression string.
     */
    @Override
    public String toString() {
        return m_sqlExpression;
    }

     /**
     * This method sets the expression string.
     */
    public void setExpression(String sqlExpression) {

    	m_sqlExpression = sqlExpression;

    }

}

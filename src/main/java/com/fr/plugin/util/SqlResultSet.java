/*
 * Bundles a query's result set with the statement and connection that produced it, so that one
 * close releases all three.
 */
package com.fr.plugin.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 查询结果及其语句、连接，close 时一并关闭
 */
public class SqlResultSet {
    private final Connection connection;
    private final Statement statement;
    private final ResultSet resultSet;

    public SqlResultSet(Connection connection, Statement statement, ResultSet resultSet) {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Closes the result set, then the statement, then the connection, and skips nulls, so a failed
     * query with no result set still releases what it opened; a SQLException is printed and ends
     * the sequence.
     */
    public void close() {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

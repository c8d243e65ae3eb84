package com.fr.plugin.util;

import com.fr.data.impl.Connection;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 通过平台的数据连接执行查询
 */
public class DBUtils {

    /**
     * Runs the query on the named connection. Returns null, after printing the error, when the
     * connection is unknown or the query fails.
     */
    public static SqlResultSet executeQuery(String connectionName, String sql) {
        Connection connection = com.fr.data.core.db.DBUtils.checkDBConnection(connectionName);
        if (connection == null) {
            System.err.println("no data connection named " + connectionName);
            return null;
        }
        java.sql.Connection con = null;
        Statement statement = null;
        try {
            con = connection.createConnection();
            statement = con.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            return new SqlResultSet(con, statement, resultSet);
        } catch (Exception e) {
            e.printStackTrace();
            new SqlResultSet(con, statement, null).close();
            return null;
        }
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.data.impl;

import java.sql.DriverManager;
import java.sql.SQLException;

/** A named JDBC data connection of the host. */
public class Connection {

    private final String url;
    private final String user;
    private final String password;

    public Connection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}

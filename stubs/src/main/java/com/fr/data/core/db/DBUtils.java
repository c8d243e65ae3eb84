// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.data.core.db;

import com.fr.data.impl.Connection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The host's named data connections, read from a properties file (NAME.url, NAME.user,
 * NAME.password) whose path the system property fr.connections gives.
 */
public class DBUtils {

    public static final String CONNECTIONS_PROPERTY = "fr.connections";

    /** The connection of that name, or null when there is none. */
    public static Connection checkDBConnection(String name) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty(CONNECTIONS_PROPERTY, "stubs/connections.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the data connections", e);
        }
        String url = properties.getProperty(name + ".url");
        if (url == null) {
            return null;
        }
        return new Connection(url, properties.getProperty(name + ".user"), properties.getProperty(name + ".password"));
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.log;

public class FineLoggerFactory {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {

        public void debug(String message) {
            System.err.println("DEBUG " + message);
        }
    }
}

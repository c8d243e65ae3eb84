// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.stable;

public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}

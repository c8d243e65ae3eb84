// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.data;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NetworkHelper {

    public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
        return req.getParameter("sessionID");
    }

    /** Tells the browser not to keep the answer. */
    public static void setCacheSettings(HttpServletResponse res) {
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setHeader("Pragma", "no-cache");
        res.setDateHeader("Expires", 0);
    }
}

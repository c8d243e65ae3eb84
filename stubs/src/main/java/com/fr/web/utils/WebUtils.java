// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.utils;

import com.fr.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

public class WebUtils {

    public static void printAsJSON(HttpServletResponse res, JSONObject json) throws Exception {
        res.setContentType("application/json;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        writer.print(json.toString());
        writer.flush();
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }
}

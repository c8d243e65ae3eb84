// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A service the host dispatches to by the request's op parameter. */
public interface Service {

    String actionOP();

    void process(HttpServletRequest req, HttpServletResponse res, String op, String pathInfo) throws Exception;
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.decision.fun.impl;

import com.fr.third.springframework.web.bind.annotation.RequestMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** An HTTP handler of a plug-in, served under the plug-in's URL at getPath(). */
public abstract class BaseHttpHandler {

    /** The method it answers; null answers every method. */
    public abstract RequestMethod getMethod();

    public abstract String getPath();

    public abstract boolean isPublic();

    public abstract void handle(HttpServletRequest req, HttpServletResponse res) throws Exception;
}

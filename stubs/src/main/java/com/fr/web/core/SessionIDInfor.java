// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.core;

/** One open page session. */
public class SessionIDInfor {

    private final String sessionID;

    public SessionIDInfor(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The open sessions, by id. */
public class SessionPoolManager {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<>();

    public static void addSessionIDInfor(SessionIDInfor infor) {
        SESSIONS.put(infor.getSessionID(), infor);
    }

    /** The session of that id if it is of that type, else null. */
    public static <T extends SessionIDInfor> T getSessionIDInfor(String sessionID, Class<T> type) {
        SessionIDInfor infor = sessionID == null ? null : SESSIONS.get(sessionID);
        return type.isInstance(infor) ? type.cast(infor) : null;
    }
}

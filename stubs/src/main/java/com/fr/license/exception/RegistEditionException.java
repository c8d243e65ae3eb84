// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.license.exception;

import com.fr.license.function.VT4FR;

/** The licence does not grant a function. */
public class RegistEditionException extends RuntimeException {

    private final boolean session;

    public RegistEditionException(VT4FR function) {
        this(function, false);
    }

    public RegistEditionException(VT4FR function, boolean session) {
        super((session ? "the licence of this session does not grant " : "the licence does not grant ") + function.name());
        this.session = session;
    }

    public boolean isSession() {
        return session;
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.license.function;

/** Licensed functions. The stand-in licence grants none of them. */
public enum VT4FR {
    PrintExport;

    public boolean isSupport() {
        return false;
    }
}

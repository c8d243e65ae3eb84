// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.intelli.record;

public enum Original {
    PLUGIN
}

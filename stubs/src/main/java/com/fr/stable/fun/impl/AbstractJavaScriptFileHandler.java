// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.stable.fun.impl;

/** Script files that a plug-in adds to every report page. */
public abstract class AbstractJavaScriptFileHandler {

    public abstract String[] pathsForFiles();

    public abstract String encode();
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.report;

/** The report extensions that plug-ins register; none are registered here. */
public class ExtraReportClassManager {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    public Object getSingle(String mark) {
        return null;
    }
}

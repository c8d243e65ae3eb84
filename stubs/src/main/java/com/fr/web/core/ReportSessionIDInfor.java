// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.core;

/** The session of one opened report. */
public class ReportSessionIDInfor extends SessionIDInfor {

    private final String reportPath;

    public ReportSessionIDInfor(String sessionID, String reportPath) {
        super(sessionID);
        this.reportPath = reportPath;
    }

    public String getReportPath() {
        return reportPath;
    }
}

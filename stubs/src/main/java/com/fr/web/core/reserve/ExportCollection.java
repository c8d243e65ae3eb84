// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.core.reserve;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** One export of a report to a file. */
public interface ExportCollection {

    void doExport(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, String format) throws Exception;
}

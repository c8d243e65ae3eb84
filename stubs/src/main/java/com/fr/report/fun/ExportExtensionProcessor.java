// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.report.fun;

import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reserve.ExportCollection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Exports the report of a session. */
public interface ExportExtensionProcessor {

    String fileName(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception;

    ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor,
                                      String format, String fileName, boolean embed) throws Exception;
}

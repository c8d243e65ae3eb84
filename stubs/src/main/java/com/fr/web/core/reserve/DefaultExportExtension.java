// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.web.core.reserve;

import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host's own export. The exporters themselves are not rebuilt: an export names the file after
 * the session's report and only marks the answer as an attachment of that name and format,
 * writing no body.
 */
public class DefaultExportExtension implements ExportExtensionProcessor {

    @Override
    public String fileName(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        if (sessionIDInfor == null) {
            throw new IllegalArgumentException("no such session");
        }
        String name = sessionIDInfor.getReportPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public ExportCollection createCollection(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor,
                                             String format, String fileName, boolean embed) {
        return (request, response, infor, exportFormat) -> {
            if (exportFormat == null || exportFormat.trim().isEmpty()) {
                throw new IllegalArgumentException("no export format");
            }
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "." + exportFormat.toLowerCase() + "\"");
        };
    }
}

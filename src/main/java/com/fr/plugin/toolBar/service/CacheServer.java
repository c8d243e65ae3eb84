/*
 * Implements a Service answered for the op "cache". process first checks that the PrintExport
 * function is supported and throws RegistEditionException if it is not. When the request carries a
 * session id, process then looks up that session's report info and applies
 * NetworkHelper.setCacheSettings to the response. This code writes no response body.
 */
package com.fr.plugin.toolBar.service;

import com.fr.data.NetworkHelper;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reserve.DefaultExportExtension;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheServer implements Service {
    @Override
    public String actionOP() {
        return "cache";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String pathInfo) throws Exception{
        // The check runs before any session lookup, so a request without PrintExport support stops
        // with an exception and never touches the response.
        checkRegistEdition(req);
        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        // Without a session id, process returns and leaves the response as it was.
        if (sessionId != null){
            ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionId, ReportSessionIDInfor.class);
            NetworkHelper.setCacheSettings(res);
        }
    }

    /**
     * Returns the object registered as "ExportExtensionProcessor", or a new DefaultExportExtension
     * when none is registered.
     */
    private static ExportExtensionProcessor getExportExtensionProcessor() {
        ExportExtensionProcessor processor = (ExportExtensionProcessor) ExtraReportClassManager.getInstance().getSingle("ExportExtensionProcessor");
        if(processor == null){
            // 没有扩展就用默认的
            processor = new DefaultExportExtension();
        }
        return processor;
    }

    private static void checkRegistEdition(HttpServletRequest req) {
        // Which exception is thrown depends on the request: without a session id the one-argument
        // constructor is used, and with one, true is passed as a second argument.
        if (!VT4FR.PrintExport.isSupport()) {
            if(NetworkHelper.getHTTPRequestSessionIDParameter(req) == null){
                throw new RegistEditionException(VT4FR.PrintExport);
            } else {
                throw new RegistEditionException(VT4FR.PrintExport, true);
            }
        }

    }
}

/*
 * Serves the public path "/save/file" by exporting the report of the session named in the request.
 * The session id leads to the report session info. That info, the export file name from the
 * processor and the "format" request parameter are then passed to createCollection, and the
 * resulting export object's doExport. A JSON success object is written only when the export has
 * not already committed the response.
 */
package com.fr.plugin.toolBar.handler;

import com.fr.data.NetworkHelper;
import com.fr.decision.fun.impl.BaseHttpHandler;
import com.fr.json.JSONObject;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.third.springframework.web.bind.annotation.RequestMethod;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reserve.DefaultExportExtension;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveHandler extends BaseHttpHandler {

    @Override
    public RequestMethod getMethod() {
        return null;
    }

    @Override
    public String getPath() {
        return "/save/file";
    }

    @Override
    public boolean isPublic() {
        return true;
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 通过request参数获取会话id
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        // The session info fetched here is passed on unchanged to fileName, createCollection and
        // doExport, so all three work on the same session.
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        ExportExtensionProcessor exportProcessor = getExportExtensionProcessor();
        // 获取导出文件名字
        String fileName = exportProcessor.fileName(req,reportSessionIDInfor);
        // The same format value goes to both createCollection and doExport, so the export object
        // and the export run agree on the output type.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // 先创建export对象, 再导出数据
        exportProcessor.createCollection(req, res, reportSessionIDInfor,format,fileName, false)
                .doExport(req,res,reportSessionIDInfor,format);
        // 导出已把文件写入响应时, 不再追加JSON
        if (!res.isCommitted()) {
            WebUtils.printAsJSON(res, JSONObject.create().put("success", true));
        }
    }

    /**
     * Returns the single object registered under the key "ExportExtensionProcessor", cast to that
     * interface. When nothing is registered, a new DefaultExportExtension is created on every
     * call.
     */
    private static ExportExtensionProcessor getExportExtensionProcessor() {
        ExportExtensionProcessor processor = (ExportExtensionProcessor) ExtraReportClassManager.getInstance().getSingle("ExportExtensionProcessor");
        if(processor == null){
            // 没有扩展就用默认的
            processor = new DefaultExportExtension();
        }
        return processor;
    }
}

/*
 * Serves the public path "/cache/clear". Each request calls
 * CaffeineCacheManager.invalidateAllCache and then answers with the JSON object {"success": true}.
 */
package com.fr.plugin.toolBar.handler;

import com.fr.decision.fun.impl.BaseHttpHandler;
import com.fr.json.JSONObject;
import com.fr.plugin.cache.CaffeineCacheManager;
import com.fr.third.springframework.web.bind.annotation.RequestMethod;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheHandler extends BaseHttpHandler {

    @Override
    public RequestMethod getMethod() {
        return null;
    }

    @Override
    public String getPath() {
        return "/cache/clear";
    }

    @Override
    public boolean isPublic() {
        return true;
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // Success is reported only if invalidateAllCache returns. If it throws, the exception
        // leaves handle and no JSON is written.
        CaffeineCacheManager.invalidateAllCache();
        WebUtils.printAsJSON(res, JSONObject.create().put("success", true));
    }
}

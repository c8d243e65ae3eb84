/*
 * Supplies the script path /com/fr/plugin/web/calerCache.js to the platform's script-file
 * extension, telling it to read the file as UTF-8.
 */
package com.fr.plugin.toolBar.handler;

import com.fr.stable.fun.impl.AbstractJavaScriptFileHandler;

public class CacheButtonHandler extends AbstractJavaScriptFileHandler {

    @Override
    public String[] pathsForFiles() {
        return new String[]{"/com/fr/plugin/web/calerCache.js"};
    }

    @Override
    public String encode() {
        return "UTF-8";
    }
}

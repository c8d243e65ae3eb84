/*
 * Registers the image /com/fr/plugin/images/xml16.png as the toolbar icon named "clearCache" and
 * returns that name for button constructors.
 */
package com.fr.plugin.toolBar.core;

import com.fanruan.api.report.SundryKit;

public class IconLoader {

    public static String loadIcon() {
        String resourceName = "clearCache";
        SundryKit.loadToolbarIcon(resourceName, "/com/fr/plugin/images/xml16.png");
        return resourceName;
    }
}

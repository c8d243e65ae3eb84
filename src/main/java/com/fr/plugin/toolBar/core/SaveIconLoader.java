/*
 * Registers the same xml16.png image as the toolbar icon named "save" and returns that name for
 * SaveExtensionButton.
 */
package com.fr.plugin.toolBar.core;

import com.fanruan.api.report.SundryKit;

public class SaveIconLoader {

    public static String loadIcon() {
        String resourceName = "save";
        SundryKit.loadToolbarIcon(resourceName, "/com/fr/plugin/images/xml16.png");
        return resourceName;
    }
}

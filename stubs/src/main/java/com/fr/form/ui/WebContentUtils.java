// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.form.ui;

import com.fr.stable.web.Repository;

public class WebContentUtils {

    /** The page script expression of the report's content pane. */
    public static String getContentPanel(Repository repository) {
        return "window.contentPane";
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.report.fun.impl;

import com.fr.form.ui.Widget;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/** A toolbar button added by a plug-in: its text, its icon name and the script its click runs. */
public abstract class AbstractExtensionButton extends Widget {

    private final String text;
    private final String iconName;

    public AbstractExtensionButton(String text) {
        this(text, null);
    }

    public AbstractExtensionButton(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public String getText() {
        return text;
    }

    public String getIconName() {
        return iconName;
    }

    /** The script the host puts on the page for a click. */
    public JavaScriptImpl createClickAction(Repository repository) {
        return clickAction(repository);
    }

    public abstract Class<? extends Widget> classForDirectoryButton();

    public abstract String getParentDirectory();

    public abstract String getType();

    public abstract String getRelatedCheckBoxTitle();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);

    protected abstract JavaScriptImpl clickAction(Repository repository);
}

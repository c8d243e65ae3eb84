/*
 * Defines a report toolbar button whose click runs save() on the page's content panel. The
 * no-argument constructor takes its label from the "Plugin-Save" i18n key and its icon name from
 * SaveIconLoader, which registers the icon before returning the name.
 */
package com.fr.plugin.toolBar.core;

import com.fanruan.api.i18n.I18nKit;
import com.fr.form.ui.WebContentUtils;
import com.fr.form.ui.Widget;
import com.fr.js.JavaScriptImpl;
import com.fr.report.fun.impl.AbstractExtensionButton;
import com.fr.stable.web.Repository;

public class SaveExtensionButton extends AbstractExtensionButton {

    public SaveExtensionButton() {
        // SaveIconLoader.loadIcon registers the image under "save" first, so the icon already
        // exists when the superclass is given its name.
        super(I18nKit.getLocText("Plugin-Save"), SaveIconLoader.loadIcon());
    }

    public SaveExtensionButton(String name) {
        super(name);
    }

    public SaveExtensionButton(String name, String pathLoadFromReport) {
        super(name, pathLoadFromReport);
    }

    /**
     * 显示在哪组里边
     *
     * @return 哪组
     */
    @Override
    public Class<? extends Widget> classForDirectoryButton() {
        // Returns the runtime class, so a subclass is grouped under its own class rather than this
        // one.
        return this.getClass();
    }

    /**
     * 显示toolbarAPI 中的哪组里边
     *
     * @return 哪组
     */
    @Override
    public String getParentDirectory() {
        return null;
    }

    /**
     * 按钮类型标识
     */
    @Override
    public String getType() {
        return "Save.class";
    }

    /**
     * 显示checkbox
     *
     * @return 显示checkbox
     */
    @Override
    public String getRelatedCheckBoxTitle() {
        return null;
    }

    /**
     * 是否默认选中
     *
     * @return 是否默认选中
     */
    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * 是否默认选中设置
     *
     */
    @Override
    public void setSelected(boolean selected) {

    }

    @Override
    protected JavaScriptImpl clickAction(Repository repository) {
        StringBuilder js = new StringBuilder();
        // The script is the content-panel expression from WebContentUtils followed by ".save()",
        // so the panel object in the browser must have that method.
        js.append(WebContentUtils.getContentPanel(repository)).append(".save()");
        return new JavaScriptImpl(js.toString());
    }
}

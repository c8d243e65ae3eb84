/*
 * Designer toolbar item that adds the clear-cache button. It names ClearCacheExtensionButton as
 * the widget class, points to the shared xml16.png image and takes its label from the
 * "Plugin-Clear_Cache" key.
 */
package com.fr.plugin.toolBar.ui;

import com.fanruan.api.i18n.I18nKit;
import com.fr.design.fun.impl.AbstractToolbarItem;
import com.fr.form.ui.Widget;
import com.fr.plugin.toolBar.core.ClearCacheExtensionButton;

/**
 * is used for increase a button on toolbar
 */
public class ClearCacheToolbarUI extends AbstractToolbarItem {


    @Override
    public Class<? extends Widget> classForWidget() {
        return ClearCacheExtensionButton.class;
    }

    @Override
    public String iconPathForWidget() {
        return "/com/fr/plugin/images/xml16.png";
    }

    @Override
    public String nameForWidget() {
        String name = "";
        // Any Exception from the lookup, and a NoClassDefFoundError when the i18n kit cannot be
        // loaded, is printed. The empty default name is then returned instead of failing the
        // toolbar.
        try {
            name = I18nKit.getLocText("Plugin-Clear_Cache");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
        }
        return name;
    }
}

// Stand-in for the host report platform's API (the host is not available here): only what this plug-in calls.
package com.fr.design.fun.impl;

import com.fr.form.ui.Widget;

/** An item that a plug-in adds to the designer's toolbar list. */
public abstract class AbstractToolbarItem {

    public abstract Class<? extends Widget> classForWidget();

    public abstract String iconPathForWidget();

    public abstract String nameForWidget();
}

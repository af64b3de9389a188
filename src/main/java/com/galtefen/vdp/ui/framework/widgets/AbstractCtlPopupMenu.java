package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A menu that a CtlPopupMenuHandler opens. The menu is found in the page by its name, its CSS class
 * (e.g. "handler-save-menu"), so the opening script does not need the widget's id.
 */
public abstract class AbstractCtlPopupMenu extends Widget implements INamedWidget {

    private static final long serialVersionUID = 1L;

    protected final String name;

    protected AbstractCtlPopupMenu(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The script that opens or closes this menu; escaped for an HTML attribute when inAttribute is
     * true, plain for a "javascript:" URL otherwise.
     */
    public String getJavascript(CtlPopupMenuHandler handler, boolean inAttribute) {
        String script = "vdpPopupMenuToggle('" + HTMLUtils.getJSString(name) + "')";
        return inAttribute ? HTMLUtils.getHTMLAttrString(script) : script;
    }
}

package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A menu whose content is the screen of a navigate context, loaded in a frame the first time the menu
 * opens.
 */
public class CtlPopupMenuPart extends AbstractCtlPopupMenu {

    private static final long serialVersionUID = 1L;

    private final NavigateContext context;

    public CtlPopupMenuPart(String name, NavigateContext context) {
        super(name);
        this.context = context;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken("<div class=\"popup-menu " + HTMLUtils.getHTMLAttrString(name)
                + "\" style=\"display:none\"><iframe class=\"popup-menu-part\" data-src=\""
                + HTMLUtils.getHTMLAttrString(getNavigator().generateDirectUrl(context)) + "\"></iframe></div>");
    }
}

package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

/**
 * The footer of a page: a message zone (the message is given escaped), left out when empty unless told
 * to show empty.
 */
public class CtlFooter extends Widget {

    private static final long serialVersionUID = 1L;

    private String message;

    private boolean hideEmptyMessage = true;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHideEmptyMessage(boolean hideEmptyMessage) {
        this.hideEmptyMessage = hideEmptyMessage;
    }

    public IWritable render() throws RenderException {
        if ((message == null || message.isEmpty()) && hideEmptyMessage) {
            return null;
        }
        String text = message == null ? "" : message;
        message = null;
        return new TemplateToken("<div class=\"vdp-footer\"><span class=\"vdp-footer-message\">" + text + "</span></div>");
    }
}

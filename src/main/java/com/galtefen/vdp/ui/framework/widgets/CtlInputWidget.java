package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

/**
 * Base of the widgets that take input: editable or read-only, hidden or shown, with an error message
 * shown beside the input (renderErrorInfo) and sent to the page's message zone (renderInfoMessage).
 */
public abstract class CtlInputWidget extends Widget {

    private static final long serialVersionUID = 1L;

    private boolean editable = true;
    private boolean hidden;
    private String errorInfo;
    /** Whether the widget writes its error zone. */
    protected boolean includeErrorInfo = true;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** Sends the error message, if any, to the page's message zone of this widget. */
    protected void renderInfoMessage() {
        if (StringUtils.isNotEmpty(errorInfo)) {
            getNavigator().addMessage(false, getUserId(), errorInfo, null, false);
        }
    }

    /** The error zone: the escaped message, or nothing. */
    protected IWritable renderErrorInfo() {
        if (StringUtils.isEmpty(errorInfo)) {
            return null;
        }
        return new TemplateToken("<span class=\"vdp-error-info\">" + HTMLUtils.getHTMLString(errorInfo) + "</span>");
    }
}

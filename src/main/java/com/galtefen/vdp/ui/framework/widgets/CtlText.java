/*
 * Wraps a string as a widget that renders it HTML-escaped in a template token. Render goes through
 * getText, so a subclass that overrides getText changes the shown text while the escaping still
 * applies.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A plain text, written HTML-escaped.
 */
public class CtlText extends Widget {

    private static final long serialVersionUID = 1L;

    protected String text;

    public CtlText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken(HTMLUtils.getHTMLString(getText()));
    }
}

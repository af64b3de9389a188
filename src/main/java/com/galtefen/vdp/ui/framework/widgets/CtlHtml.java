/*
 * Wraps a fixed HTML string as a widget whose render passes it on unchanged in a template token.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

/**
 * A piece of HTML written as it is.
 */
public class CtlHtml extends Widget {

    private static final long serialVersionUID = 1L;

    private final String html;

    public CtlHtml(String html) {
        this.html = html;
    }

    public IWritable render() throws RenderException {
        // Nothing is escaped here, so whoever builds the widget is responsible for the markup
        // being well formed.
        return new TemplateToken(html);
    }
}

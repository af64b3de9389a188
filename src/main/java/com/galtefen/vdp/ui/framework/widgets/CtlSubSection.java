/*
 * Draws a sub-section as a div holding an escaped label div, followed by the single content widget
 * when one is set. Label and content are read when the returned writer runs, not when render is
 * called.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A titled sub-section holding one widget.
 */
public class CtlSubSection extends Widget {

    private static final long serialVersionUID = 1L;

    private String label;
    private Widget content;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContent(Widget content) {
        this.content = content;
    }

    public IWritable render() throws RenderException {
        return out -> {
            out.write("<div class=\"sub-section\"><div class=\"sub-section-label\">" + HTMLUtils.getHTMLString(label) + "</div>");
            // Without content, only the label is written.
            if (content != null) {
                content.write(out);
            }
            out.write("</div>");
        };
    }
}

/*
 * Wraps the flow layout's output in one div. The opening tag comes first, then every item written
 * in order by FreeLayout, then the closing tag.
 */
package com.galtefen.vdp.ui.framework.foundation.layouts;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Writes the widgets inside one div of the given CSS class.
 */
public class DivLayout extends FreeLayout {

    private static final long serialVersionUID = 1L;

    private String cssClass;

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void write(Collection<? extends IWritable> items, Writer out) throws IOException {
        // With no class set the tag is a bare div, so no empty class attribute is written.
        out.write(cssClass == null ? "<div>" : "<div class=\"" + HTMLUtils.getHTMLAttrString(cssClass) + "\">");
        super.write(items, out);
        out.write("</div>");
    }
}

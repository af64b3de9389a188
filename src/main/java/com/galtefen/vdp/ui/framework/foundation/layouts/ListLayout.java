/*
 * Places a container's widgets as the items of one ul of class vui-list, in the order of the
 * collection. A plain item is wrapped in an li here. A CtlListItem writes its own li carrying a
 * CSS class, so it is written bare and the list never gets an li nested in another.
 */
package com.galtefen.vdp.ui.framework.foundation.layouts;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Writes the widgets as the items of a list (ul); a {@link CtlListItem} writes its own item.
 */
public class ListLayout extends Layout {

    private static final long serialVersionUID = 1L;

    public void write(Collection<? extends IWritable> items, Writer out) throws IOException {
        out.write("<ul class=\"vui-list\">");
        for (IWritable item : items) {
            // The test looks at the item itself, so a CtlListItem held inside some other widget is
            // still wrapped in an extra li.
            if (item instanceof CtlListItem) {
                item.write(out);
            } else {
                out.write("<li>");
                item.write(out);
                out.write("</li>");
            }
        }
        out.write("</ul>");
    }

    /** An item of a list with its own CSS class. */
    public static class CtlListItem extends Widget {

        private static final long serialVersionUID = 1L;

        private final String cssClass;

        private final Widget content;

        public CtlListItem(String cssClass, Widget content) {
            this.cssClass = cssClass;
            this.content = content;
        }

        /**
         * The returned writable does nothing until the layout calls write on it; only then are the
         * li and the content widget written, so the content is rendered at that point.
         */
        public IWritable render() throws RenderException {
            return out -> {
                out.write("<li class=\"" + HTMLUtils.getHTMLAttrString(cssClass) + "\">");
                content.write(out);
                out.write("</li>");
            };
        }
    }
}

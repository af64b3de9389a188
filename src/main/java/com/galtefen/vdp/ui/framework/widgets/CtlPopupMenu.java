/*
 * Draws a popup menu as a hidden div whose classes are popup-menu plus the escaped menu name, with
 * one list item per widget in items. Callers fill the menu through the live list returned by
 * getItems. The list is read when the writer runs, so widgets added after render still appear.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of widgets (links, buttons), hidden until its handler opens it.
 */
public class CtlPopupMenu extends AbstractCtlPopupMenu {

    private static final long serialVersionUID = 1L;

    private final List<Widget> items = new ArrayList<Widget>();

    public CtlPopupMenu(String name) {
        super(name);
    }

    public List<Widget> getItems() {
        return items;
    }

    public IWritable render() throws RenderException {
        return new IWritable() {
            public void write(Writer out) throws IOException {
                out.write("<div class=\"popup-menu " + HTMLUtils.getHTMLAttrString(name) + "\" style=\"display:none\"><ul>");
                // Each widget writes itself inside its own li, in list order.
                for (Widget item : items) {
                    out.write("<li>");
                    item.write(out);
                    out.write("</li>");
                }
                out.write("</ul></div>");
            }
        };
    }
}

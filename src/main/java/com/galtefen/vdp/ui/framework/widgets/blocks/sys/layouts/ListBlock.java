/*
 * Draws its children through a list layout and, when a CSS class is set, wraps that drawing in a
 * div carrying the class; without a class the container's own drawing is returned unchanged.
 */
package com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;

/**
 * A block showing its children as a list.
 */
public class ListBlock extends Container {

    private static final long serialVersionUID = 1L;

    private String cssClass;

    public ListBlock() {
        super(new ListLayout());
    }

    /** The CSS class of the list. */
    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    public void addChild(Widget child) {
        add(child);
    }

    public IWritable render() throws RenderException {
        IWritable list = super.render();
        // No class means no wrapping div at all.
        if (cssClass == null) {
            return list;
        }
        // The list is drawn once here; the returned writer only writes that drawing between the
        // div's tags.
        return out -> {
            out.write("<div class=\"" + com.galtefen.vdp.utils.HTMLUtils.getHTMLAttrString(cssClass) + "\">");
            list.write(out);
            out.write("</div>");
        };
    }
}

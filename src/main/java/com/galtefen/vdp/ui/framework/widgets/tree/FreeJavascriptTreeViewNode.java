/*
 * A tree node whose content is a widget, given at construction or by setWidget, and drawn by
 * handing render over to that widget. The image URL and CSS class are only stored here, in
 * protected fields that subclasses read.
 */
package com.galtefen.vdp.ui.framework.widgets.tree;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;

/**
 * A tree node showing any widget; subclasses add a check box and an image (by URL or CSS class).
 */
public class FreeJavascriptTreeViewNode extends AbstractJavascriptTreeViewNode {

    private static final long serialVersionUID = 1L;

    protected Widget widget;
    protected String imageUrl;
    protected String imageClass;

    public FreeJavascriptTreeViewNode() {
    }

    public FreeJavascriptTreeViewNode(Widget widget) {
        this.widget = widget;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageClass(String imageClass) {
        this.imageClass = imageClass;
    }

    /**
     * With no widget set, render returns null instead of failing, so a node made with the
     * no-argument constructor draws nothing until setWidget is called.
     */
    public IWritable render() throws RenderException {
        return widget == null ? null : widget.render();
    }
}

/*
 * Holds child widgets in insertion order and renders them through the layout given at
 * construction. render keeps only the widgets that are not hidden at that moment. It returns a
 * writable that hands this list to the layout's write when it is written.
 */
package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.Layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget holding other widgets, placed by its layout; hidden ones are left out.
 */
public class Container extends Widget {

    private static final long serialVersionUID = 1L;

    private final Layout layout;

    protected final List<Widget> widgets = new ArrayList<Widget>();

    public Container(Layout layout) {
        this.layout = layout;
    }

    public void add(Widget widget) {
        widgets.add(widget);
    }

    public IWritable render() throws RenderException {
        // The visibility check runs at render time: a widget hidden afterwards is still written,
        // and one added afterwards is not.
        List<Widget> shown = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            if (!widget.isHidden()) {
                shown.add(widget);
            }
        }
        return out -> layout.write(shown, out);
    }
}

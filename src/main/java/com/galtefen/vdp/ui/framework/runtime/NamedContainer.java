package com.galtefen.vdp.ui.framework.runtime;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.Layout;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;

/**
 * A container whose named widgets (buttons, links) can be found by their names.
 */
public class NamedContainer extends Container {

    private static final long serialVersionUID = 1L;

    public NamedContainer(Layout layout) {
        super(layout);
    }

    /** Adds a named widget known by its interface (every named widget is a widget). */
    public void add(INamedWidget widget) {
        add((Widget) widget);
    }

    /** Adds an action (named and a widget: no ambiguity between the two other forms). */
    public void add(com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction action) {
        add((Widget) action);
    }

    /** Adds a widget before the others. */
    public void addFirst(Widget widget) {
        widgets.add(0, widget);
    }

    /** The first widget of that name, or null. */
    public INamedWidget get(String name) {
        for (Widget widget : widgets) {
            if (widget instanceof INamedWidget && name.equals(((INamedWidget) widget).getName())) {
                return (INamedWidget) widget;
            }
        }
        return null;
    }

    /** The number of widgets held. */
    public int size() {
        return widgets.size();
    }
}

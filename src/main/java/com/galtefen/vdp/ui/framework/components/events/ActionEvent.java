package com.galtefen.vdp.ui.framework.components.events;

import com.galtefen.vdp.ui.framework.foundation.Widget;

/**
 * An action on a widget (1 = click), fired to the widget's action listeners.
 */
public class ActionEvent extends EnqueuedEvent {

    private static final long serialVersionUID = 1L;

    private final int event;

    public ActionEvent(Widget widget, int event) {
        super(widget);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public Widget getWidget() {
        return (Widget) source;
    }

    public void fire() {
        getWidget().fireActionEvent(this);
    }
}

package com.galtefen.vdp.ui.framework.components.events;

import java.io.Serializable;

/**
 * An event raised by a source object (widget, field, navigator).
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final Object source;

    public Event(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}

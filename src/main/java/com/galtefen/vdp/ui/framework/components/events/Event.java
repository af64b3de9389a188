package com.galtefen.vdp.ui.framework.components.events;

import com.galtefen.vdp.ui.framework.components.listeners.EventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event raised by a source object (widget, field, navigator). An event object held by its source
 * (a field's list change) also keeps the listeners it is fired to.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Object source;

    public Event(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    private List<EventListener> listeners;

    public void addEventListener(EventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<EventListener>();
        }
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public boolean hasEventListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    /** Gives the event to its listeners: now, or through the current navigator's queue when enqueue is set. */
    public void fire(final Object sender, boolean enqueue) {
        if (!hasEventListeners()) {
            return;
        }
        if (enqueue && com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator() != null) {
            com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().enqueue(new EnqueuedEvent(source) {
                private static final long serialVersionUID = 1L;

                public void fire() {
                    Event.this.fire(sender, false);
                }
            });
            return;
        }
        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
            listener.onEvent(this, sender);
        }
    }
}

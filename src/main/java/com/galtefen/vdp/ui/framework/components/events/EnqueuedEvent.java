package com.galtefen.vdp.ui.framework.components.events;

/**
 * An event put in a navigator's event queue and fired when the queue is processed.
 */
public abstract class EnqueuedEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected EnqueuedEvent(Object source) {
        super(source);
    }

    /** Gives the event to its listeners. */
    public abstract void fire();
}

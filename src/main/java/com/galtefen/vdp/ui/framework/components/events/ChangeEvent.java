package com.galtefen.vdp.ui.framework.components.events;

/**
 * Tells the change listeners of a component that its state (its value) changed.
 */
public class ChangeEvent extends Event {

    private static final long serialVersionUID = 1L;

    public ChangeEvent(Object source) {
        super(source);
    }
}

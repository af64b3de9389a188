package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.Event;

import java.io.Serializable;

/**
 * Listens to an event object (for example a field's list change).
 */
public interface EventListener extends Serializable {

    void onEvent(Event event, Object sender);
}

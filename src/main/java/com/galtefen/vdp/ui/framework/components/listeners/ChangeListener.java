package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;

import java.io.Serializable;

/**
 * Listens to the state changes of a component.
 */
public interface ChangeListener extends Serializable {

    void onChange(ChangeEvent event);
}

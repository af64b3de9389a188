package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

import java.io.Serializable;

/**
 * Listens to the clicks of a widget.
 */
public interface ActionListener extends Serializable {

    void onClick(ActionEvent event);
}

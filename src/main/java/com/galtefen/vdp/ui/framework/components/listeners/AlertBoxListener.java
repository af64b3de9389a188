package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

import java.io.Serializable;

/**
 * Called when the user closes an alert box.
 */
public interface AlertBoxListener extends Serializable {

    void onOk(ActionEvent event);
}

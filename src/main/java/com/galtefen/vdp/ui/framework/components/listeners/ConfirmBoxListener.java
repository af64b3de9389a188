package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

import java.io.Serializable;

/**
 * Called with the user's answer to a confirm box.
 */
public interface ConfirmBoxListener extends Serializable {

    void onOk(ActionEvent event);

    void onCancel(ActionEvent event);
}

package com.galtefen.vdp.ui.framework.components.listeners;

/**
 * Base class for click listeners.
 */
public abstract class AbstractActionListener implements ActionListener {

    private static final long serialVersionUID = 1L;
}

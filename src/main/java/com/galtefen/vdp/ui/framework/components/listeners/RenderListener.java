package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

import java.io.Serializable;

/**
 * Called before a navigator renders its screen.
 */
public interface RenderListener extends Serializable {

    /** @return false to render the external renderer instead of the screen */
    boolean onRender(Navigator navigator);
}

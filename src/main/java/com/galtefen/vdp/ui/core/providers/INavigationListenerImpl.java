package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.components.listeners.RenderListener;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * The navigation a screen shows: built from a screen definition for a navigation context.
 */
public interface INavigationListenerImpl {

    /** Called when the screen leaves the top of the stack. */
    void onExitScreen();

    INavigateContext getContext();

    /** The screen definition the navigation was built from. */
    Element getScreenElement();

    /** The kind of screen (home, document, list, ...), used in the screen's CSS class. */
    String getScreenType();

    String getCssClass();

    Collection<RenderListener> getRenderListeners();
}

package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.io.IOException;
import java.io.Writer;

/**
 * A screen of a navigator's stack.
 */
public interface IScreen {

    void render(Navigator navigator, Writer writer, boolean mainPart, boolean lastPart) throws IOException;

    Widget getRootWidget();

    /** The location hash (#screen=...) the browser history keeps for this screen, or null. */
    String getScreenDirectLocationHash();
}

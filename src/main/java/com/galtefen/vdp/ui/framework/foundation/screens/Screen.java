/*
 * Shows one root widget. Rendering ignores the navigator and both part flags and lets the widget
 * write itself, which runs its render and writes the result. The location hash is only stored here
 * and is returned exactly as it was last set.
 */
package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * A screen showing one root widget (the navigation built from a screen definition).
 */
public class Screen implements IScreen, Serializable {

    private static final long serialVersionUID = 1L;

    private final Widget rootWidget;

    /**
     * Null until setScreenDirectLocationHash is called, and null is what IScreen callers read as
     * no hash to keep.
     */
    private String screenDirectLocationHash;

    public Screen(Widget rootWidget) {
        this.rootWidget = rootWidget;
    }

    public void render(Navigator navigator, Writer writer, boolean mainPart, boolean lastPart) throws IOException {
        rootWidget.write(writer);
    }

    public Widget getRootWidget() {
        return rootWidget;
    }

    public String getScreenDirectLocationHash() {
        return screenDirectLocationHash;
    }

    public void setScreenDirectLocationHash(String screenDirectLocationHash) {
        this.screenDirectLocationHash = screenDirectLocationHash;
    }
}

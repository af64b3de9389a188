/*
 * Leaves the application from the browser side. Rendering writes nothing but a script that sets
 * window.location.href to the URL, so the page navigates away once the script runs. There is no
 * root widget and no location hash; both getters return null.
 */
package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * A screen leaving the application for an outside URL (the page the user came from).
 */
public class ExternalScreen implements IScreen, Serializable {

    private static final long serialVersionUID = 1L;

    private final String url;

    public ExternalScreen(String url) {
        this.url = url;
    }

    public void render(Navigator navigator, Writer writer, boolean mainPart, boolean lastPart) throws IOException {
        writer.write("<script type=\"text/javascript\">window.location.href=\"" + HTMLUtils.getJSString(url) + "\";</script>");
    }

    public Widget getRootWidget() {
        return null;
    }

    public String getScreenDirectLocationHash() {
        return null;
    }
}

package com.galtefen.vdp.ui.framework.foundation.screens;

import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * The screen a navigator without screen shows for the first error of the request.
 */
public class ErrorScreen extends Screen {

    private static final long serialVersionUID = 1L;

    private final String detail;

    public ErrorScreen(String detail) {
        super(null);
        this.detail = detail;
    }

    @Override
    public void render(Navigator navigator, Writer writer, boolean mainPart, boolean lastPart) throws IOException {
        writer.write("<div class=\"vdp-error\">" + HTMLUtils.getHTMLString(detail) + "</div>");
    }
}

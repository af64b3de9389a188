package com.galtefen.vdp.ui.framework.foundation.renderers;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;

import java.io.IOException;

/**
 * Answers a file field's script with one line of text (an address), not cached.
 */
abstract class FileTextRenderer implements IRenderer {

    private final String text;

    FileTextRenderer(String text) {
        this.text = text;
    }

    public void doRender(IExecutionContext ec) throws IOException {
        ec.getResponse().setContentType("text/plain; charset=utf-8");
        ec.getResponse().setHeader("Cache-Control", "no-cache, no-store");
        ec.getResponse().getWriter().write(text);
    }
}

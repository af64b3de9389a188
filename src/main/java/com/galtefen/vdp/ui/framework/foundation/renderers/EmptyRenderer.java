package com.galtefen.vdp.ui.framework.foundation.renderers;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Answers without content (timer requests: the page stays as it is).
 */
public class EmptyRenderer implements IRenderer {

    public void doRender(IExecutionContext ec) throws IOException {
        ec.getResponse().setStatus(HttpServletResponse.SC_NO_CONTENT);
    }
}

package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;

import java.io.IOException;
import java.io.Writer;

/**
 * A renderer that can also write its part into a page another renderer writes.
 */
public interface IPartRenderer extends IRenderer {

    void doRender(IExecutionContext ec, Writer existingWriter, boolean mainPart, boolean lastPart) throws IOException;
}

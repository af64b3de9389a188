package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.io.IOException;

/**
 * Writes the response of a request.
 */
public interface IRenderer {

    void doRender(IExecutionContext ec) throws IOException;
}

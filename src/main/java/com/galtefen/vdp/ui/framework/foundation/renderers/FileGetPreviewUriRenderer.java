package com.galtefen.vdp.ui.framework.foundation.renderers;

/**
 * Answers a file field's script with the address of the preview of a file (GETPREVIEWURI).
 */
public class FileGetPreviewUriRenderer extends FileTextRenderer {

    public FileGetPreviewUriRenderer(String uri) {
        super(uri);
    }
}

package com.galtefen.vdp.ui.framework.foundation.renderers;

/**
 * Answers a file field's script with the address of the icon of a file type (GETICONURL).
 */
public class FileGetIconUrlRenderer extends FileTextRenderer {

    public FileGetIconUrlRenderer(String uri) {
        super(uri);
    }
}

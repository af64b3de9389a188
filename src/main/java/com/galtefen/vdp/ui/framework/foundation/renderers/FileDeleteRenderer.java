package com.galtefen.vdp.ui.framework.foundation.renderers;

/**
 * Answers a file field's script that the file it asked to delete (DELETE) is gone.
 */
public class FileDeleteRenderer extends FileTextRenderer {

    public FileDeleteRenderer() {
        super("OK");
    }
}

package com.galtefen.vdp.ui.framework.foundation.layouts;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

/**
 * Writes the widgets one after the other, as they flow.
 */
public class FreeLayout extends Layout {

    private static final long serialVersionUID = 1L;

    public void write(Collection<? extends IWritable> items, Writer out) throws IOException {
        for (IWritable item : items) {
            item.write(out);
        }
    }
}

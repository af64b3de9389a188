/*
 * Collects writables in order and renders them as one writable that writes each in turn. Null
 * entries accepted by add are skipped when writing. The list is read at write time, so entries
 * added after render still appear.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes its widgets and writers one after the other.
 */
public class CtlContainer extends Widget {

    private static final long serialVersionUID = 1L;

    private final List<IWritable> content = new ArrayList<IWritable>();

    public void add(IWritable writable) {
        content.add(writable);
    }

    public IWritable render() throws RenderException {
        return new IWritable() {
            public void write(Writer out) throws IOException {
                for (IWritable writable : content) {
                    if (writable != null) {
                        writable.write(out);
                    }
                }
            }
        };
    }
}

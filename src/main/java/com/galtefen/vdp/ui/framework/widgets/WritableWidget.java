package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;

/**
 * A widget writing a given writer (e.g. a writer placed in a container).
 */
public class WritableWidget extends Widget {

    private static final long serialVersionUID = 1L;

    private final IWritable writable;

    public WritableWidget(IWritable writable) {
        this.writable = writable;
    }

    public IWritable render() {
        return writable;
    }
}

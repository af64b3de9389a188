package com.galtefen.vdp.ui.framework.foundation.layouts;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;

/**
 * How a container places its widgets in the page.
 */
public abstract class Layout implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void write(Collection<? extends IWritable> items, Writer out) throws IOException;
}

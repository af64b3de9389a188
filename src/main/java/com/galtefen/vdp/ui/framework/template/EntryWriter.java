package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

/**
 * Appends to one slot of a writer, for code that fills a slot without knowing its writer.
 */
public interface EntryWriter {

    void add(String value);

    void add(IWritable value);
}

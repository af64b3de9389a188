package com.galtefen.vdoc.sdk.interfaces.ui;

import java.io.IOException;
import java.io.Writer;

/**
 * Something that writes its HTML output to a writer (writers, widgets, rendered fragments).
 */
public interface IWritable {

    void write(Writer out) throws IOException;
}

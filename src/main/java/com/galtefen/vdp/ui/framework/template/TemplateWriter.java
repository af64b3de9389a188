package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a piece of HTML as it is given (the caller escapes what it puts in).
 */
public class TemplateWriter implements IWritable {

    private final String html;

    public TemplateWriter(String html) {
        this.html = html;
    }

    public void write(Writer out) throws IOException {
        out.write(html);
    }
}

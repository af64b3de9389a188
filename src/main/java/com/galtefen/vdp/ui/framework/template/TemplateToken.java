package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;
import java.io.Writer;

/**
 * A piece of markup written as it is (the caller escapes it).
 */
public class TemplateToken implements IWritable {

    private final String text;

    public TemplateToken(String text) {
        this.text = text;
    }

    public void write(Writer writer) throws IOException {
        if (text != null) {
            writer.write(text);
        }
    }

    public String toString() {
        return text;
    }
}

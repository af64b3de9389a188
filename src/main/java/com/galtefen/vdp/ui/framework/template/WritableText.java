/*
 * Holds a text and writes it HTML-escaped; a null text is replaced by an empty string before
 * escaping.
 */
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;

/**
 * A plain text, written escaped for HTML.
 */
public class WritableText implements IWritable {

    private final String text;

    public WritableText(String text) {
        this.text = text;
    }

    public void write(Writer out) throws IOException {
        out.write(HTMLUtils.getHTMLString(text == null ? "" : text));
    }
}

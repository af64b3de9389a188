/*
 * Wraps an optional child widget in one HTML element named at construction, with attributes added
 * in order. Rendering returns a writer that emits the opening tag, each attribute with its value
 * escaped, the child's output and then the closing tag.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTML element around a widget, with escaped attribute values.
 */
public class CtlHtmlTag extends Widget {

    private static final long serialVersionUID = 1L;

    private final String tag;
    /**
     * LinkedHashMap keeps attributes in the order they were first added; adding the same key again
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private Widget content;

    public CtlHtmlTag(String tag) {
        this.tag = tag;
    }

    public CtlHtmlTag(String tag, Widget content) {
        this(tag);
        this.content = content;
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setContent(Widget content) {
        this.content = content;
    }

    public IWritable render() throws RenderException {
        // Tag, attributes and content are read when write runs, not when render is called, so
        // changes made in between still appear.
        return new IWritable() {
            public void write(Writer out) throws IOException {
                out.write("<" + tag);
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    out.write(" " + attribute.getKey() + "=\"" + HTMLUtils.getHTMLAttrString(attribute.getValue()) + "\"");
                }
                out.write(">");
                if (content != null) {
                    content.write(out);
                }
                out.write("</" + tag + ">");
            }
        };
    }
}

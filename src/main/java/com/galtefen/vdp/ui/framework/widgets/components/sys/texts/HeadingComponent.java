/*
 * Writes a heading element whose tag number is the level given at construction, with the text put
 * through HTMLUtils.getHTMLString so that it can sit inside the markup.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.texts;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A heading (h1..h6) of a text.
 */
public class HeadingComponent extends Widget {

    private static final long serialVersionUID = 1L;

    private final String text;
    private final int level;

    public HeadingComponent(String text, int level) {
        this.text = text;
        this.level = level;
    }

    public IWritable render() throws RenderException {
        // The markup is built only when the returned writable writes, from the final fields; level
        // 2 gives an opening h2 tag, the escaped text, then the closing h2 tag.
        return out -> out.write("<h" + level + ">" + HTMLUtils.getHTMLString(text) + "</h" + level + ">");
    }
}

package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of a document shown in the page (controls/CtlEmbed.html): an embed of the type at the address src, of
 * the given width and height, with the text shown when the browser cannot show it.
 */
public class CtlEmbedWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlEmbed.html",
            slotNames("type", "src", "width", "height", "fallback"));

    public CtlEmbedWriter() {
        super(5);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setType(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setSrc(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setWidth(String value) {
        set(2, value == null ? "100%" : HTMLUtils.getHTMLAttrString(value));
    }

    public final void setHeight(String value) {
        set(3, value == null ? "500" : HTMLUtils.getHTMLAttrString(value));
    }

    public final void setFallback(IWritable value) {
        set(4, value);
    }
}

/*
 * Writes a span from the CtlSpan.html template with an attribute list and one content slot, which
 * is filled either from escaped text or from a writable.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a span (controls/CtlSpan.html): slots attributes and content.
 */
public class CtlSpanWriter extends BaseWriter {

    /**
     * The template path is Constants.DEFAULT_STORAGE joined with the file and normalized by
     * PathUtils, unlike writers that pass a bare controls path.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlSpan.html"),
            slotNames("attributes", "content"));

    public CtlSpanWriter() {
        super(2);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void addAttribute(String key, String value) {
        addAttribute(0, key, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * Text content goes through getHTMLAttrString, the attribute escaping. The IWritable overload
     * below fills the same slot 1 without escaping.
     */
    public final void setContent(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setContent(IWritable value) {
        set(1, value);
    }
}

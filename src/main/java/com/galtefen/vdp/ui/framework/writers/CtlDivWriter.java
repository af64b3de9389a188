/*
 * Fills the three slots of the div template: the CSS class in slot 0, attribute pairs in slot 1
 * and the content in slot 2. Each string value passes through HTMLUtils.getHTMLAttrString.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of a div (controls/CtlDiv.html): slots style (its CSS class), attributes and text (its content).
 */
public class CtlDivWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlDiv.html", slotNames("style", "attributes", "text"));

    public CtlDivWriter() {
        super(3);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setStyle(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addAttribute(String key, String value) {
        addAttribute(1, key, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * addText appends, so repeated calls put several writables into the div in the order of the
     * calls.
     */
    public final void addText(IWritable value) {
        add(2, value);
    }
}

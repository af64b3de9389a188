package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of one option of a check box or radio group: the input (slots type, group, value, id and
 * attributes) and its label (slot label), from controls/CtlGroupItem.html, or
 * controls/CtlGroupItemReverse.html with the label first.
 */
public abstract class CtlGroupItemWriter extends BaseWriter {

    private static final Template2 TEMPLATE = template("/controls/CtlGroupItem.html");
    private static final Template2 REVERSE_TEMPLATE = template("/controls/CtlGroupItemReverse.html");

    private final boolean reverse;

    protected CtlGroupItemWriter(String type, boolean reverse) {
        super(6);
        this.reverse = reverse;
        set(0, type);
    }

    private static Template2 template(String file) {
        return new Template2(PathUtils.normalize(Constants.DEFAULT_STORAGE + file),
                slotNames("type", "group", "value", "id", "attributes", "label"));
    }

    public Template2 getTemplate() {
        return reverse ? REVERSE_TEMPLATE : TEMPLATE;
    }

    public final void setGroup(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setValue(String value) {
        set(2, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setId(String value) {
        set(3, HTMLUtils.getHTMLAttrString(value));
    }

    /** Adds an attribute to the input; the value is escaped here. */
    public final void addAttribute(String key, String value) {
        addAttribute(4, key, HTMLUtils.getHTMLAttrString(value));
    }

    /** The label as plain text (escaped here). */
    public void setLabel(String value) {
        set(5, HTMLUtils.getHTMLString(value));
    }
}

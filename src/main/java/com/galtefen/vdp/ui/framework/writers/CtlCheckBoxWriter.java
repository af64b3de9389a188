/*
 * Fills the four slots of the check box template, which is given by a path without the default
 * storage prefix: name, id, label, and attribute pairs in slot 2. The name, id and attributes are
 * stored as they are given.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a check box with its label (controls/CtlCheckBox.html): slots name, id, attributes and
 * label.
 */
public class CtlCheckBoxWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlCheckBox.html",
            slotNames("name", "id", "attributes", "label"));

    public CtlCheckBoxWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setName(String value) {
        set(0, value);
    }

    public final void setId(String value) {
        set(1, value);
    }

    /**
     * Calls BaseWriter's addAttribute with the slot fixed at 2, the attributes slot.
     */
    public final void addAttribute(String key, String value) {
        addAttribute(2, key, value);
    }

    public final void setLabel(IWritable value) {
        set(3, value);
    }
}

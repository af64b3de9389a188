/*
 * Fills the two slots of the light box template: the label as a string and the content as a
 * writable, through setters whose indexes follow the slotNames order.
 */
package com.galtefen.vdp.ui.framework.writers.studio;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a light box: its label and content (controls/CtlBlockLightBoxContainer.html).
 */
public class CtlBlockLightBoxContainerWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlBlockLightBoxContainer.html",
            slotNames("label", "content"));

    public CtlBlockLightBoxContainerWriter() {
        super(2);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /**
     * The label is written without escaping, unlike the mobile selector's string setters, so any
     * escaping is left to the caller.
     */
    public final void setLabel(String value) {
        set(0, value);
    }

    public final void setContent(IWritable value) {
        set(1, value);
    }
}

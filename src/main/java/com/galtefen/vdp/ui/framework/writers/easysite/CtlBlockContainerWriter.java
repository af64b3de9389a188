/*
 * Wraps an EasySite block's content in the CtlBlockContainer.html template, with its error views
 * in slot 0 ahead of the content in slot 1.
 */
package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of an EasySite block: its errors and its content (controls/CtlBlockContainer.html).
 */
public class CtlBlockContainerWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlBlockContainer.html",
            slotNames("errors", "content"));

    public CtlBlockContainerWriter() {
        super(2);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void addErrors(IWritable value) {
        // Errors go through add, one writable per call, while the content comes from a single
        // setter.
        add(0, value);
    }

    public final void setContent(IWritable value) {
        set(1, value);
    }
}

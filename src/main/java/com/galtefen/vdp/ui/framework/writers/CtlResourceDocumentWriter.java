/*
 * Fills the CtlResourceDocument.html template with a label, left navigation buttons, a body and
 * bottom buttons. The label string is passed on without escaping. The two button zones take
 * writables through add, one per call, while the label and body each come from a single setter.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a storage resource document: title, left navigation buttons, body and bottom buttons (controls/CtlResourceDocument.html).
 */
public class CtlResourceDocumentWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlResourceDocument.html",
            slotNames("label", "leftnavbuttons", "body", "buttons"));

    public CtlResourceDocumentWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setLabel(String value) {
        set(0, value);
    }

    public final void addLeftnavbuttons(IWritable value) {
        add(1, value);
    }

    public final void setBody(IWritable value) {
        set(2, value);
    }

    public final void addButtons(IWritable value) {
        add(3, value);
    }
}

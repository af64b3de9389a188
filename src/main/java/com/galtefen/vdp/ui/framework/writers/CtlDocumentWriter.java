/*
 * Fills the three slots of the CtlDocument.html template with writable parts: header, inner and
 * footer. Each setter's slot index follows the position of its name in slotNames, so header is 0
 * and footer is 2.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a whole document page: header, the document and the footer (controls/CtlDocument.html).
 */
public class CtlDocumentWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlDocument.html",
            slotNames("header", "inner", "footer"));

    public CtlDocumentWriter() {
        // The slot count matches the three names given to slotNames.
        super(3);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setHeader(IWritable value) {
        set(0, value);
    }

    public final void setInner(IWritable value) {
        set(1, value);
    }

    public final void setFooter(IWritable value) {
        set(2, value);
    }
}

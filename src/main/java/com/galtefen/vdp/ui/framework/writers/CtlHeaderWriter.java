package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of the page header: user caption, full name, page label and navigation bar (texts given already escaped) (controls/CtlHeader.html).
 */
public class CtlHeaderWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlHeader.html",
            slotNames("user", "fullname", "label", "navbar"));

    public CtlHeaderWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setUser(String value) {
        set(0, value);
    }

    public final void setFullname(String value) {
        set(1, value);
    }

    public final void setLabel(String value) {
        set(2, value);
    }

    public final void setNavbar(String value) {
        set(3, value);
    }
}

package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of the button bar of a check box group (controls/CtlCheckBoxGroupButtons.html, slot buttons).
 */
public class CtlCheckBoxGroupButtonsWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlCheckBoxGroupButtons.html"), slotNames("buttons"));

    public CtlCheckBoxGroupButtonsWriter() {
        super(1);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /** Adds a button; none (null) adds nothing. */
    public final void addButton(IWritable button) {
        add(0, button);
    }
}

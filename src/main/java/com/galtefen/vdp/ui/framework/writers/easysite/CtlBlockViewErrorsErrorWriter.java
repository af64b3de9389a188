package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of one error of an EasySite block: the kind of its cause and its detail (escaped here) (controls/CtlBlockViewErrorsError.html).
 */
public class CtlBlockViewErrorsErrorWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlBlockViewErrorsError.html",
            slotNames("key", "value"));

    public CtlBlockViewErrorsErrorWriter() {
        super(2);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /** The kind of the error: its cause's class name. */
    public final void setKey(Throwable cause) {
        set(0, cause == null ? "" : HTMLUtils.getHTMLString(cause.getClass().getSimpleName()));
    }

    public final void setValue(String value) {
        set(1, HTMLUtils.getHTMLString(value));
    }
}

package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of the file field with a preview (controls/CtlPreviewFileInput.html): the upload field, and the place
 * where the script shows the uploaded file (an embed of the type, width and height, with the fallback text).
 */
public class CtlPreviewFileInputWriter extends CtlFileInputUploadWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlPreviewFileInput.html",
            slotNames("id", "configuration", "addzone", "type", "width", "height", "fallback"));

    public CtlPreviewFileInputWriter() {
        super(7);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setType(String value) {
        set(3, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setWidth(String value) {
        set(4, value == null ? "100%" : HTMLUtils.getHTMLAttrString(value));
    }

    public final void setHeight(String value) {
        set(5, value == null ? "500" : HTMLUtils.getHTMLAttrString(value));
    }

    public final void setFallback(IWritable value) {
        set(6, value);
    }
}

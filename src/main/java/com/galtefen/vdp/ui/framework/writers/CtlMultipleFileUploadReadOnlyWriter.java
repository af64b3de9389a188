package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a read-only multiple-file field (controls/CtlMultipleFileUploadReadOnly.html): slots css (classes
 * added to the div), attributes, listview and message.
 */
public class CtlMultipleFileUploadReadOnlyWriter extends BaseWriter implements IMultipleFileUploadReadOnlyWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlMultipleFileUploadReadOnly.html",
            slotNames("css", "attributes", "listview", "message"));

    public CtlMultipleFileUploadReadOnlyWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /** A CSS class added to the field's div (the caller escapes it). */
    public final void addCssClass(String value) {
        add(0, " " + value);
    }

    /** An attribute of the field's div (the caller escapes the value). */
    public final void addAttribute(String key, String value) {
        addAttribute(1, key, value);
    }

    public final void setListview(IWritable value) {
        set(2, value);
    }

    public final void setMessage(IWritable value) {
        set(3, value);
    }
}

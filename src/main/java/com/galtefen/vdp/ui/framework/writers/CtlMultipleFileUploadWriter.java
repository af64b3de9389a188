/*
 * Fills the CtlMultipleFileUpload.html template. Slot 0 holds the attribute-escaped id, slot 1 the
 * div's attributes, slot 2 the add zone and slot 3 the file table. Slot 1 gathers attributes from
 * both the public addAttribute and the upload-mode flag.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of an editable multiple-file field (controls/CtlMultipleFileUpload.html): slots id, attributes, addzone
 * and listview.
 */
public class CtlMultipleFileUploadWriter extends BaseWriter implements IMultipleFileUploadWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlMultipleFileUpload.html",
            slotNames("id", "attributes", "addzone", "listview"));

    public CtlMultipleFileUploadWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public void showIsActiveModernUploadComponent(boolean active) {
        // Boolean.toString gives the value "true" or "false", so the data-modern attribute is
        // added in both cases.
        addAttribute(1, "data-modern", Boolean.toString(active));
    }

    public final void setId(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    /** An attribute of the field's div (the caller escapes the value). */
    public final void addAttribute(String key, String value) {
        // The value is not escaped here, unlike setId. The EasySite subclass escapes its sysname
        // before calling this.
        addAttribute(1, key, value);
    }

    public final void setAddzone(IWritable value) {
        set(2, value);
    }

    public final void setListview(IWritable value) {
        set(3, value);
    }
}

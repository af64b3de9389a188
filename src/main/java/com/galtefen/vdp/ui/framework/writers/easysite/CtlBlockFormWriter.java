/*
 * Fills the CtlBlockForm.html template for an EasySite form block. Attribute slots pair with their
 * zones: slot 0 with the top buttons in 1, and slot 4 with the bottom buttons in 5. Slot 2 holds
 * the informations attributes, and the content is in slot 3. Attribute values are not escaped
 * here.
 */
package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a form block of an EasySite page: top buttons, informations, content and buttons, each zone with its attributes (controls/CtlBlockForm.html).
 */
public class CtlBlockFormWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlBlockForm.html",
            slotNames("topButtonsAttributes", "topButtons", "informationsAttributes", "content", "buttonsAttributes", "buttons"));

    public CtlBlockFormWriter() {
        super(6);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void addTopButtonsAttribute(String key, String value) {
        // Each add...Attribute method feeds its own attribute slot (0, 2 or 4), so one zone's
        // attributes never land on another.
        addAttribute(0, key, value);
    }

    public final void setTopButtons(IWritable value) {
        set(1, value);
    }

    public final void addInformationsAttribute(String key, String value) {
        addAttribute(2, key, value);
    }

    public final void setContent(IWritable value) {
        set(3, value);
    }

    public final void addButtonsAttribute(String key, String value) {
        addAttribute(4, key, value);
    }

    public final void setButtons(IWritable value) {
        set(5, value);
    }
}

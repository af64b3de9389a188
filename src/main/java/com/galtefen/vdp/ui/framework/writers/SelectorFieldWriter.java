/*
 * Fills the SelectorField.html template, loaded from the default storage, with the field's system
 * name, its type-ahead widget, extra buttons and a view of the chosen items. Only the sysname is
 * escaped here. The three writable slots are written as the caller built them.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a selector field (controls/SelectorField.html): its type-ahead list, its extra buttons and the
 * detailed view of the chosen items.
 */
public class SelectorFieldWriter extends BaseWriter {

    /**
     * The slot names follow the indexes the setters use: sysname 0, autocomplete 1, buttons 2,
     * selectedItemsView 3.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/SelectorField.html"),
            slotNames("sysname", "autocomplete", "buttons", "selectedItemsView"));

    public SelectorFieldWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setSysname(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setAutocomplete(IWritable value) {
        set(1, value);
    }

    public final void addButtons(IWritable value) {
        set(2, value);
    }

    public final void setSelectedItemsView(IWritable value) {
        set(3, value);
    }
}

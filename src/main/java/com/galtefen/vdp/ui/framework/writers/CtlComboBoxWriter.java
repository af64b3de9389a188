/*
 * Fills the five slots of CtlComboBox.html for a drop-down list. Each addOption call appends one
 * option element to slot 3, so options appear in the order in which they are added. The value of
 * an option is its position, not a key, so whatever reads the posted value has to map that number
 * back to the option.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a drop-down list (controls/CtlComboBox.html): slots name, id, attributes, options and
 * errorField. Each option posts its position.
 */
public class CtlComboBoxWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlComboBox.html"),
            slotNames("name", "id", "attributes", "options", "errorField"));

    public CtlComboBoxWriter() {
        super(5);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setName(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setId(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addAttribute(String key, String value) {
        addAttribute(2, key, HTMLUtils.getHTMLAttrString(value));
    }

    /** One option: its position (the posted value), its text, whether it is chosen. */
    public final void addOption(int position, String text, boolean selected) {
        // The text is escaped, and a null text gives an empty option. For example, position 2 with
        // text B and selected true gives an option whose value is "2", marked selected, holding
        // the escaped B.
        add(3, new TemplateToken("<option value=\"" + position + "\"" + (selected ? " selected" : "") + ">" + HTMLUtils.getHTMLString(text == null ? "" : text) + "</option>"));
    }

    public final void setErrorField(IWritable value) {
        set(4, value);
    }
}

package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a text box (controls/CtlTextBox.html): slots type, name, id, value, cssClass, attributes
 * and errorField (the message beside it). Values given here are escaped here.
 */
public class CtlTextBoxWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlTextBox.html"),
            slotNames("type", "name", "id", "value", "cssClass", "attributes", "errorField"));

    public CtlTextBoxWriter() {
        super(7);
        set(0, "text");
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /** The input type: "text" unless told otherwise. */
    public final void setType(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setName(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setId(String value) {
        set(2, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setValue(String value) {
        set(3, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setCssClass(String value) {
        set(4, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addAttribute(String key, String value) {
        addAttribute(5, key, HTMLUtils.getHTMLAttrString(value));
    }

    /** The system name of the field shown, for the client scripts. */
    public final void setSysname(String value) {
        addAttribute("sysname", value);
    }

    public final void setErrorField(com.galtefen.vdoc.sdk.interfaces.ui.IWritable value) {
        set(6, value);
    }
}

/*
 * Fills the CtlTextArea.html template for a multi-line text box. Name, id, class and added
 * attribute values are escaped for attributes, and the text is escaped as content. The error field
 * is a writable passed on as given. The template path comes from the default storage, normalized.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a multi-line text box (controls/CtlTextArea.html): slots name, id, cssClass, attributes,
 * value and errorField. Values given here are escaped here.
 */
public class CtlTextAreaWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlTextArea.html"),
            slotNames("name", "id", "cssClass", "attributes", "value", "errorField"));

    public CtlTextAreaWriter() {
        super(6);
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

    public final void setCssClass(String value) {
        set(2, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addAttribute(String key, String value) {
        // Only the value is escaped; the key is passed on unchanged.
        addAttribute(3, key, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * This is the only slot here that uses getHTMLString, the content escaping, instead of
     * getHTMLAttrString.
     */
    public final void setValue(String value) {
        set(4, HTMLUtils.getHTMLString(value));
    }

    public final void setErrorField(IWritable value) {
        set(5, value);
    }
}

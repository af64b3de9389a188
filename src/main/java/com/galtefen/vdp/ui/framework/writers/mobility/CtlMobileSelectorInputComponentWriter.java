/*
 * Fills the six slots of the mobile selector template. The two string setters escape their values
 * for HTML, while the four IWritable setters pass content in unchanged, and getTemplate returns
 * the one template shared by every instance.
 */
package com.galtefen.vdp.ui.framework.writers.mobility;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of a selector field on a mobile (controls/CtlMobileSelectorInputComponent.html): the chosen items,
 * their count, the button opening the selector and the one clearing a single choice.
 */
public class CtlMobileSelectorInputComponentWriter extends BaseWriter {

    /**
     * The slot names are in the order of the indexes the setters pass, from cssClass at 0 to
     * errorField at 5, and the constructor declares the same count of six.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlMobileSelectorInputComponent.html"),
            slotNames("cssClass", "nbSelectedItems", "selectedItems", "button", "deleteButton", "errorField"));

    public CtlMobileSelectorInputComponentWriter() {
        super(6);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /**
     * getHTMLAttrString turns & < > and both quotes into entities. A class value of a"b is written
     * as a&quot;b, so the quote does not close the attribute.
     */
    public final void setCssClass(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setNbSelectedItems(String value) {
        set(1, HTMLUtils.getHTMLString(value));
    }

    public final void setSelectedItems(IWritable value) {
        set(2, value);
    }

    public final void setButton(IWritable value) {
        set(3, value);
    }

    public final void setDeleteButton(IWritable value) {
        set(4, value);
    }

    public final void setErrorField(IWritable value) {
        set(5, value);
    }
}

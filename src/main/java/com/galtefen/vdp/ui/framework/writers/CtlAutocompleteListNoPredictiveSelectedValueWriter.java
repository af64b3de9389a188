/*
 * Fills the seven slots of the CtlAutocompleteListNoPredictiveSelectedValue.html template, loaded
 * from the default storage, for a chosen value and its delete image. The index in each setter
 * follows the order of the names passed to slotNames, so id is 0 and attributesSpan is 6, and the
 * count of 7 given to the base constructor matches them. Every string value goes through
 * HTMLUtils.getHTMLAttrString before it is stored.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of the chosen value of a browse-only list entry, with its delete image
 * (controls/CtlAutocompleteListNoPredictiveSelectedValue.html).
 */
public class CtlAutocompleteListNoPredictiveSelectedValueWriter extends BaseWriter {

    /**
     * Static, so one template is built once and shared by every writer instance.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlAutocompleteListNoPredictiveSelectedValue.html"),
            slotNames("id", "selectedLabel", "transparentImg", "deleteTitle", "onclickDelete", "attributesImgDelete", "attributesSpan"));

    public CtlAutocompleteListNoPredictiveSelectedValueWriter() {
        super(7);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setId(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setSelectedLabel(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setTransparentImg(String value) {
        set(2, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setDeleteTitle(String value) {
        set(3, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setOnclickDelete(String value) {
        set(4, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * Attribute slots take key and value pairs; only the value goes through
     * HTMLUtils.getHTMLAttrString, and the key is stored as given.
     */
    public final void addAttributeImgDelete(String key, String value) {
        addAttribute(5, key, HTMLUtils.getHTMLAttrString(value));
    }

    /**
     * Fills slot 6, attributesSpan.
     */
    public final void addAttributeSpanSelectedItem(String key, String value) {
        addAttribute(6, key, HTMLUtils.getHTMLAttrString(value));
    }
}

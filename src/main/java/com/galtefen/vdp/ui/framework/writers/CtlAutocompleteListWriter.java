/*
 * Fills the twelve slots of CtlAutocompleteList.html: the posted hidden value, the text box, the
 * delete and opener images with their attributes, the tooltip and the error field. String slots go
 * through HTMLUtils.getHTMLAttrString, while writables are stored as given. Slots 7 and 9 hold
 * either an empty string or a display:none style, which hides the opener or the tooltip zone. The
 * constructor hides the tooltip zone, so a caller must call showTooltipDiv(true) for it to show.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of the type-ahead list entry (controls/CtlAutocompleteList.html): the posted hidden value, the
 * text box, the delete and opener images, the tooltip and the list the client script fills.
 */
public class CtlAutocompleteListWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlAutocompleteList.html"),
            slotNames("cssClass", "id", "hiddenInput", "textbox", "transparentImg", "lgDelete", "attributesImgDelete", "openerStyle", "attributesOpener", "tooltipStyle", "tooltip", "errorField"));

    public CtlAutocompleteListWriter() {
        super(12);
        // The tooltip zone starts hidden; showOpener is not called here, so slot 7 keeps whatever
        // the base writer gives a slot that was never set.
        showTooltipDiv(false);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setCssClass(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addCssClass(String value) {
        // Writes to slot 0, the same slot as setCssClass, but through add instead of set.
        add(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setId_autocomplete(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setHiddenInput(IWritable value) {
        set(2, value);
    }

    public final void setTextboxAutoComplete(IWritable value) {
        set(3, value);
    }

    public final void setTransparentImg(String value) {
        set(4, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setLg_delete(String value) {
        set(5, HTMLUtils.getHTMLAttrString(value));
    }

    public final void addAttributeImgDelete(String key, String value) {
        addAttribute(6, key, HTMLUtils.getHTMLAttrString(value));
    }

    /** Whether the opener (the list of every option) shows. */
    public final void showOpener(boolean show) {
        set(7, show ? "" : " style=\"display:none\"");
    }

    /**
     * Slot 8 carries the opener's attribute pairs, apart from slot 7, which carries only its
     * display style.
     */
    public final void addAttributeOpener(String key, String value) {
        addAttribute(8, key, HTMLUtils.getHTMLAttrString(value));
    }

    /** Whether the tooltip zone shows. */
    public final void showTooltipDiv(boolean show) {
        set(9, show ? "" : " style=\"display:none\"");
    }

    public final void setTooltip(IWritable value) {
        set(10, value);
    }

    public final void setErrorField(IWritable value) {
        set(11, value);
    }
}

/*
 * Fills the ten slots of the CtlMobileAutoCompleteList.html template for a mobile type-ahead
 * field. Most slots take writables built elsewhere: the hidden input, text box, two delete
 * controls, opener and error field. Two slots take markup fragments chosen by boolean flags. The
 * id and selected label are attribute-escaped strings.
 */
package com.galtefen.vdp.ui.framework.writers.mobility;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of the type-ahead list entry of the mobile pages (controls/CtlMobileAutoCompleteList.html).
 */
public class CtlMobileAutoCompleteListWriter extends BaseWriter {

    /**
     * Slot 1 gets " vui-mobile-autocomplete-outside" when the choice is shown outside and an empty
     * string otherwise. Slot 3 gets an inline display:none style when showValueSelected is false
     * and an empty string when it is true.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlMobileAutoCompleteList.html"),
            slotNames("id", "outsideClass", "hiddenInput", "textboxStyle", "textbox", "deleteInside", "opener", "selectedLabel", "deleteOutside", "errorField"));

    public CtlMobileAutoCompleteListWriter() {
        super(10);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /**
     * The script id fills slot 0, named id in the template.
     */
    public final void setJavascriptId(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    /** Whether the chosen value is shown beside the text box instead of in it. */
    public final void showDisplaySelectionOutside(boolean outside) {
        set(1, outside ? " vui-mobile-autocomplete-outside" : "");
    }

    public final void setHiddenInput(IWritable value) {
        set(2, value);
    }

    /** Whether the text box shows (hidden while a value chosen outside is shown). */
    public final void showValueSelected(boolean show) {
        set(3, show ? "" : " style=\"display:none\"");
    }

    public final void setTextbox(IWritable value) {
        set(4, value);
    }

    public final void setDeleteInside(IWritable value) {
        set(5, value);
    }

    public final void setOpener(IWritable value) {
        set(6, value);
    }

    /**
     * The selected label is escaped for an attribute value, like the id.
     */
    public final void setSelectedLabel(String value) {
        set(7, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setDeleteOutside(IWritable value) {
        set(8, value);
    }

    public final void setErrorField(IWritable value) {
        set(9, value);
    }
}

/*
 * Fills the seven slots of CtlAutocompleteListNoPredictive.html, loaded from the default storage.
 * The CSS class and id are strings that go through HTMLUtils.getHTMLAttrString. The hidden input,
 * selected value, browse button, tooltip and error field are writables built by the caller and
 * stored as given.
 */
package com.galtefen.vdp.ui.framework.writers;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.PathUtils;

/**
 * Writer of the list entry chosen through its browse button only (controls/CtlAutocompleteListNoPredictive.html).
 */
public class CtlAutocompleteListNoPredictiveWriter extends BaseWriter {

    /**
     * The setter indexes 0 to 6 follow this slotNames order, so changing a name's position means
     * changing its setter index, and adding a slot means raising the count passed to the base
     * constructor as well.
     */
    private static final Template2 TEMPLATE = new Template2(
            PathUtils.normalize(Constants.DEFAULT_STORAGE + "/controls/CtlAutocompleteListNoPredictive.html"),
            slotNames("cssClass", "id", "hiddenInput", "selectedValue", "browseButton", "tooltip", "errorField"));

    public CtlAutocompleteListNoPredictiveWriter() {
        super(7);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setCssClass(String value) {
        set(0, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setId(String value) {
        set(1, HTMLUtils.getHTMLAttrString(value));
    }

    public final void setHiddenInput(IWritable value) {
        set(2, value);
    }

    public final void setSelectedValue(IWritable value) {
        set(3, value);
    }

    public final void setBrowseButton(IWritable value) {
        set(4, value);
    }

    public final void setTooltip(IWritable value) {
        set(5, value);
    }

    public final void setErrorField(IWritable value) {
        set(6, value);
    }
}

package com.galtefen.vdp.ui.framework.widgets.list;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One option of a list field: the key stored in the field and the text shown to the user. A list
 * component may draw widgets of the option instead of its text, and leaves a disabled option
 * unchangeable.
 */
public class Option implements IOptionList.IOption, Serializable {

    private static final long serialVersionUID = 1L;

    private final Object key;
    private final String text;
    private String description;
    private boolean disable;
    private final Collection<Widget> customWidgets = new ArrayList<Widget>();

    public Option(Object key, String text) {
        this.key = key;
        this.text = text;
    }

    public Object getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    /** The key as text: the value of the option in the SDK's terms. */
    public String getValue() {
        return key == null ? null : key.toString();
    }

    public String getLabel() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /** The widgets drawn in place of the text; the live collection, empty for a plain option. */
    public Collection<Widget> getCustomWidgets() {
        return customWidgets;
    }
}

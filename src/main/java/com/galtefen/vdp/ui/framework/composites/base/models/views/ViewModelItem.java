package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A line of a view: the object it shows and its column values (texts, dates or widgets), in column order.
 */
public class ViewModelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object object;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private String linkTarget;

    private final java.util.Set<String> hiddenButtons = new java.util.HashSet<String>();

    public ViewModelItem(Object object) {
        this.object = object;
    }

    /** The key of the line (a selector stores it): its object. */
    public Object getKey() {
        return object;
    }

    /** Whether the line hides the named button (e.g. "checkbox": the line cannot be selected). */
    public boolean isButtonHidden(String name) {
        return hiddenButtons.contains(name);
    }

    public void setButtonHidden(String name, boolean hidden) {
        if (hidden) {
            hiddenButtons.add(name);
        } else {
            hiddenButtons.remove(name);
        }
    }

    public Object getObject() {
        return object;
    }

    public void setValue(String column, Object value) {
        values.put(column, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    /** The window the line's link opens in (e.g. _self). */
    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }
}

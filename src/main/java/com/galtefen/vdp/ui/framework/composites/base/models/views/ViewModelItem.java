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

    public ViewModelItem(Object object) {
        this.object = object;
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

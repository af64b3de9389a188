package com.galtefen.vdp.views.query;

/**
 * The filters of a view: one root field group.
 */
public class Filters {

    protected Fieldgroup fieldgroup;

    public Fieldgroup getFieldgroup() {
        return fieldgroup;
    }

    public void setFieldgroup(Fieldgroup fieldgroup) {
        this.fieldgroup = fieldgroup;
    }
}

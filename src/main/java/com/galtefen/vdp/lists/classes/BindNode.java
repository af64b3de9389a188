package com.galtefen.vdp.lists.classes;

import java.io.Serializable;

/**
 * A bind parameter of an external SQL list: the protocol URI of the property whose value it takes.
 */
public class BindNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldId;

    public BindNode(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}

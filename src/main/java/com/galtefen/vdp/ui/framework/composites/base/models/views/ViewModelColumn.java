package com.galtefen.vdp.ui.framework.composites.base.models.views;

import java.io.Serializable;

/**
 * A column of a view: the name of the values it shows in each line.
 */
public class ViewModelColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ViewModelColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

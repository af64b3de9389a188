package com.galtefen.vdp.ui.framework.widgets.table;

import java.io.Serializable;

/**
 * A column of an input table: the property shown, its label and its kind of value.
 */
public class SubFieldDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String label;

    private final String type;

    /**
     * @param name the property name
     * @param property the property (null: looked up by name)
     * @param label the column label
     * @param format the display format ("" for the default one)
     * @param type text, datetime, ...
     * @param list the options (null: none)
     * @param defaultValue the value of a new line (null: none)
     * @param width the column width ("" for the default)
     * @param style the CSS class ("" for none)
     */
    public SubFieldDesc(String name, Object property, String label, String format, String type, Object list, Object defaultValue, String width,
            String style) {
        this.name = name;
        this.label = label;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}

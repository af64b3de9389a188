package com.galtefen.vdp.views.query;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A column of a view: the property name (sys_..., dyn_..., a property, "a.b" through a foreign key),
 * its zone in a template and whether its label is shown.
 */
public class Column {

    @XmlAttribute
    protected String name;

    @XmlAttribute
    protected String zone;

    @XmlAttribute
    protected Boolean displayLabel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isDisplayLabel() {
        return displayLabel == null || displayLabel.booleanValue();
    }

    public void setDisplayLabel(Boolean displayLabel) {
        this.displayLabel = displayLabel;
    }
}

/*
 * JAXB-mapped filter group whose fields and nested groups keep their document order in one mixed
 * list. The transformer reads a null operator, or any value but "OR" in any case, as AND, and it
 * walks the list recursively.
 */
package com.galtefen.vdp.views.query;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A group of filter conditions (fields and nested groups) joined by its operator, "AND" (the
 * default) or "OR".
 */
@XmlRootElement(name = "fieldgroup")
public class Fieldgroup {

    @XmlAttribute
    protected String operator;

    /**
     * Both element kinds go into the same list, so their interleaved order in the XML survives;
     * members are only ever Fieldgroup or Field.
     */
    @XmlElements({ @XmlElement(name = "fieldgroup", type = Fieldgroup.class), @XmlElement(name = "field", type = Field.class) })
    protected List<Object> fieldgroupOrField;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Object> getFieldgroupOrField() {
        // Created lazily, so an empty group gives an empty list rather than null.
        if (fieldgroupOrField == null) {
            fieldgroupOrField = new ArrayList<Object>();
        }
        return fieldgroupOrField;
    }
}

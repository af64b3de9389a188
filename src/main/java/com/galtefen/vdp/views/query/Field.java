package com.galtefen.vdp.views.query;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A condition of a view filter: the property name, the operator code (see SQLWhereData: 1 =, 2 &lt;&gt;,
 * 3 &gt;, 4 &gt;=, 5 &lt;, 6 &lt;=, 14 like, 19 in...) and the value (a constant, or a formula when it starts with
 * '='); data carries the bound field of a list filter ("field;...").
 */
@XmlRootElement(name = "field")
public class Field {

    @XmlAttribute
    protected String name;

    @XmlAttribute
    protected String operator;

    @XmlAttribute
    protected String value;

    @XmlAttribute
    protected String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

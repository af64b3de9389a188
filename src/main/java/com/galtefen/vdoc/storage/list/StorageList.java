package com.galtefen.vdoc.storage.list;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.w3c.dom.Element;

/**
 * The setting of a storage list: its options are the resources of a storage resource definition
 * (the left table, a protocol URI), shown by one of its properties (propDisplayUri), filtered by a
 * condition (a field group whose fields may take the document's values: the binds).
 */
@XmlRootElement(name = "storageList")
@XmlAccessorType(XmlAccessType.FIELD)
public class StorageList {

    @XmlAttribute
    private String leftTable;

    @XmlAttribute
    private String propDisplayUri;

    @XmlElement
    private ConditionField conditionField;

    public String getLeftTable() {
        return leftTable;
    }

    public void setLeftTable(String leftTable) {
        this.leftTable = leftTable;
    }

    public String getPropDisplayUri() {
        return propDisplayUri;
    }

    public void setPropDisplayUri(String propDisplayUri) {
        this.propDisplayUri = propDisplayUri;
    }

    public ConditionField getConditionField() {
        return conditionField;
    }

    public void setConditionField(ConditionField conditionField) {
        this.conditionField = conditionField;
    }

    /** The condition: one field or field group element (views.query). */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ConditionField {

        @XmlAnyElement
        private Element any;

        public Element getAny() {
            return any;
        }

        public void setAny(Element any) {
            this.any = any;
        }
    }
}

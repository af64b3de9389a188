/*
 * Maps one row of vdp_property with JPA: a property's name, integer type and data column name,
 * links to the resource definition or catalog that owns it, a foreign definition and foreign
 * domain class name, a value list, and the integer additional and element types. It holds no logic
 * of its own; each field is read and written only through its plain getter and setter, so any
 * meaning of the integer codes is applied by the code that uses them.
 */
package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * Stored state of a property of a resource definition or of a catalog.
 */
@Entity
@Table(name = "vdp_property")
public class PropertyEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private int type;

    private String dataColumnName;

    /**
     * Both definition and catalog are optional many-to-one links, so the mapping alone lets
     * either, both or neither be set.
     */
    @ManyToOne
    private ResourceDefinitionEntity definition;

    @ManyToOne
    private CatalogEntity catalog;

    /**
     * A second link to ResourceDefinitionEntity next to definition; JPA stores it in its own join
     * column, so a property can belong to one definition and point at another.
     */
    @ManyToOne
    private ResourceDefinitionEntity foreignDefinition;

    /**
     * Kept as plain text; nothing here loads or checks the class it names.
     */
    private String foreignDomainClass;

    /** The value list of the property's options. */
    @ManyToOne
    private com.galtefen.vdp.lists.entities.ListEntity list;

    /** 1: the values are localized. */
    private int additionalType;

    /** 8: the values are i18n texts (a DynamicLocalizationsWrapper). */
    private int elementType;

    public int getAdditionalType() {
        return additionalType;
    }

    public void setAdditionalType(int additionalType) {
        this.additionalType = additionalType;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataColumnName() {
        return dataColumnName;
    }

    public void setDataColumnName(String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    public ResourceDefinitionEntity getDefinition() {
        return definition;
    }

    public void setDefinition(ResourceDefinitionEntity definition) {
        this.definition = definition;
    }

    public CatalogEntity getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }

    public ResourceDefinitionEntity getForeignDefinition() {
        return foreignDefinition;
    }

    public void setForeignDefinition(ResourceDefinitionEntity foreignDefinition) {
        this.foreignDefinition = foreignDefinition;
    }

    public String getForeignDomainClass() {
        return foreignDomainClass;
    }

    public void setForeignDomainClass(String foreignDomainClass) {
        this.foreignDomainClass = foreignDomainClass;
    }

    public com.galtefen.vdp.lists.entities.ListEntity getList() {
        return list;
    }

    public void setList(com.galtefen.vdp.lists.entities.ListEntity list) {
        this.list = list;
    }
}

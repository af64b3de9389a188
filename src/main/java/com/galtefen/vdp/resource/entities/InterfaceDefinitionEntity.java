package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * Stored state of an interface definition: a named set of a catalog's properties that resource
 * definitions (the versions of a process) share.
 */
@Entity
@Table(name = "vdp_interface_definition")
public class InterfaceDefinitionEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private CatalogEntity catalog;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CatalogEntity getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }
}

package com.galtefen.vdp.workflow.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * Stored state of a workflow container: the process of a catalog, holding its versions.
 */
@Entity
@Table(name = "vdp_workflow_container")
public class WorkflowContainerEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private CatalogEntity catalog;

    /** Whether the process is offered in the mobile interface. */
    private boolean mobile;

    public boolean isMobile() {
        return mobile;
    }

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

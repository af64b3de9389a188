package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * The register of the resources: one row per resource of any data table, whose generated id is the
 * resource's id (the id column of its data row) and which names its resource definition, so that an
 * id alone finds the resource.
 */
@Entity
@Table(name = "vdp_resource")
public class ResourceEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long definitionId;

    public long getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(long definitionId) {
        this.definitionId = definitionId;
    }
}

package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * The register of the resources: one row per resource of any data table, whose generated id is the
 * resource's id (the id column of its data row), naming its resource definition (so that an id alone
 * finds the resource) and its security id, whose permissions are in ResourceTableEntitySecurity
 * (the views' requests join it as rt ON r.id = rt.id).
 */
@Entity
@Table(name = "vdp_resource")
public class ResourceTableEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long definitionId;

    private Long securityId;

    public long getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(long definitionId) {
        this.definitionId = definitionId;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }
}

package com.galtefen.vdp.resource.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The security of the resources whose definition has no security table of its own: the security id
 * of a resource (id = the resource's id), whose permissions are in ResourceTableEntitySecurity.
 */
@Entity
@Table(name = "vdp_resource_table")
public class ResourceTableEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private Long securityId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }
}

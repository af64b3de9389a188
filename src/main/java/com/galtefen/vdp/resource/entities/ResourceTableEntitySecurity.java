package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * A permission row of ResourceTableEntity's security: the subject given the permission on the
 * resources of the security id.
 */
@Entity
@Table(name = "vdp_resource_table_sec")
public class ResourceTableEntitySecurity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long securityId;

    private long permissionId;

    private String subjectUri;
}

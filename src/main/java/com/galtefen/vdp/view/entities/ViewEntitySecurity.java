package com.galtefen.vdp.view.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * A permission row of the views' security: the subject given the permission on the views
 * (ViewEntity.securityId) of the security id.
 */
@Entity
@Table(name = "vdp_view_sec")
public class ViewEntitySecurity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long securityId;

    private long permissionId;

    private String subjectUri;
}

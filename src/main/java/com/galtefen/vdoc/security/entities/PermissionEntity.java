package com.galtefen.vdoc.security.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;

/**
 * Stored state of a permission: the object (protocol URI, or ALL), the subject, the type of the
 * objects it applies to, its level, its organization and localization filters and its flags ("1,4").
 */
@Entity
@Table(name = "vdoc_permission")
public class PermissionEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String objectUri;

    public String subjectUri;

    public String type;

    public int permissionLevel;

    public int organizationFilterType;

    @ManyToOne
    public Organization organizationFilter;

    public int localizationFilterType;

    @ManyToOne
    public Localization localizationFilter;

    public String flags = "";
}

/*
 * Holds a project's stored row in vdoc_project: its name and a link to the owning organization,
 * which Project reads and sets through these accessors.
 */
package com.galtefen.vdoc.project.entities;

import com.galtefen.vdoc.directory.domain.Organization;
import javax.persistence.ManyToOne;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * Stored state of a project.
 */
@Entity
@Table(name = "vdoc_project")
public class ProjectEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Many projects may share one organization, and the link may be left null.
     */
    @ManyToOne
    private Organization organization;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

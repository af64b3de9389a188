package com.galtefen.vdoc.project.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.entities.ProjectEntity;

/**
 * A project: the container of catalogs.
 */
public class Project extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Project(ProjectEntity entity) {
        super(entity);
    }

    public Project(String name) {
        super(new ProjectEntity());
        getEntity().setName(name);
    }

    public ProjectEntity getEntity() {
        return (ProjectEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }
}

/*
 * Resolves projects for protocol URIs: by primary key for the id form and by name alone for the
 * label form. A project has no parent and heads the catalog, list and workflow paths.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.project.entities.ProjectEntity;

/**
 * uri://vdoc/project/&lt;id&gt;, uril://vdoc/project/&lt;name&gt;.
 */
public class ProjectUriExtension extends DomainUriExtension<Project, Object> {

    @Override
    protected Project find(long id) {
        ProjectEntity e = em().find(ProjectEntity.class, id);
        return e == null ? null : new Project(e);
    }

    @Override
    public Project getObjectByLongSuffix(Object parent, String name) {
        // With no project of that name, first gives null.
        ProjectEntity e = first(em().createQuery("select p from ProjectEntity p where p.name = :name", ProjectEntity.class).setParameter("name", name).getResultList());
        return e == null ? null : new Project(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((Project) object).getName();
    }
}

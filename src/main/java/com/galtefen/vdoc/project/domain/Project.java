/*
 * Wraps a stored ProjectEntity as the domain project, reading and writing its name and owning
 * organization through that entity. It is also its own localization container. Its texts are keyed
 * by "Project:" plus the name, and its languages are the platform's supported languages.
 */
package com.galtefen.vdoc.project.domain;

import java.util.Set;
import java.util.LinkedHashSet;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdp.localization.interfaces.ILocalizationContainer;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.entities.ProjectEntity;

/**
 * A project: the container of catalogs.
 */
public class Project extends BaseDomain implements IDomainLocalizable, ILocalizationContainer {

    private static final long serialVersionUID = 1L;

    public Project(ProjectEntity entity) {
        super(entity);
    }

    /**
     * A new project starts on a fresh entity carrying only the name; the organization is set
     * afterwards through setOrganization.
     */
    public Project(String name) {
        super(new ProjectEntity());
        getEntity().setName(name);
    }

    public ProjectEntity getEntity() {
        // The cast holds for objects built here, since both constructors hand a ProjectEntity to
        // the base class.
        return (ProjectEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    /** The organization owning the project. */
    public Organization getOrganization() {
        return getEntity().getOrganization();
    }

    public void setOrganization(Organization organization) {
        getEntity().setOrganization(organization);
    }

    @Override
    public String getLocalizableName() {
        // For example, a project named Sales gives Project:Sales, so changing the entity's name
        // changes the key its texts are found by.
        return "Project:" + getName();
    }

    /** A project's texts are in the platform's languages. */
    @Override
    public ILocalizationContainer getLocalizationContainer() {
        return this;
    }

    @Override
    public Set<String> getSupportedLanguages() {
        // Each call copies the configured languages into a new LinkedHashSet, keeping their order,
        // so a caller changing the set leaves the configuration untouched.
        return new LinkedHashSet<String>(ConfigurationHelper.getSupportedLanguages());
    }
}

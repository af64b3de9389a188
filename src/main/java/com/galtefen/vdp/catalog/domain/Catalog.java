package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import java.util.Set;
import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Collection;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.entities.CatalogEntity;
import com.galtefen.vdp.localization.interfaces.ILocalizationContainer;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.resource.services.ResourceTableService;

/**
 * A catalog of a project. Its type is 4 for a storage catalog; the other (process) catalogs keep
 * their documents' values in a data table of their own ("r_wor_..."), which saving and deleting
 * the catalog build and drop through the ResourceTableService.
 */
public class Catalog extends BaseDomain implements ITableCreation, ILocalizationContainer, IDomainLocalizable {

    private static final long serialVersionUID = 1L;

    public Catalog(CatalogEntity entity) {
        super(entity);
    }

    public Catalog(String name, int type, Project project) {
        super(new CatalogEntity());
        getEntity().setName(name);
        getEntity().setType(type);
        getEntity().setProject(project.getEntity());
    }

    public CatalogEntity getEntity() {
        return (CatalogEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public int getType() {
        return getEntity().getType();
    }

    public boolean isStorageCatalog() {
        return getType() == 4;
    }

    /** A confidential catalog hides its documents from who may not read their process. */
    public boolean isConfidential() {
        return getEntity().isConfidential();
    }

    /** The catalog's configuration (properties an administrator sets), named by the catalog's URI; empty when none is stored. */
    public com.galtefen.vdoc.configuration.domain.Configuration getConfiguration() {
        String name = getProtocolURI();
        com.galtefen.vdoc.configuration.domain.Configuration configuration = com.galtefen.vdoc.VDocManagers.getConfigurationManager().getConfigurationByName(name);
        return configuration != null ? configuration : new com.galtefen.vdoc.configuration.domain.Configuration(name);
    }

    /** The catalog's value list of this name, or the list of this protocol URI; null when there is none. */
    public com.galtefen.vdp.lists.domain.List getList(String nameOrUri) {
        if (nameOrUri == null) {
            return null;
        }
        if (nameOrUri.startsWith("uri://")) {
            return (com.galtefen.vdp.lists.domain.List) com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getResource(nameOrUri);
        }
        java.util.List<com.galtefen.vdp.lists.entities.ListEntity> lists = getEntityManager().createQuery("select l from ListEntity l where l.catalog.id = :id and l.name = :name", com.galtefen.vdp.lists.entities.ListEntity.class)
                .setParameter("id", getEntity().getId()).setParameter("name", nameOrUri).getResultList();
        return lists.isEmpty() ? null : new com.galtefen.vdp.lists.domain.List(lists.get(0));
    }

    /** The languages of the catalog's texts: the platform's languages. */
    @Override
    public Set<String> getSupportedLanguages() {
        return new LinkedHashSet<String>(ConfigurationHelper.getSupportedLanguages());
    }

    public boolean isHistorizeValues() {
        return getEntity().isHistorizeValues();
    }

    public Project getProject() {
        return new Project(getEntity().getProject());
    }

    /** True for a process catalog, which has a data table. */
    public boolean hasDataTable() {
        return !isStorageCatalog();
    }

    @Override
    public String getDataTableName() {
        return getEntity().getDataTableName();
    }

    public void setDataTableName(String dataTableName) {
        getEntity().setDataTableName(dataTableName);
    }

    public boolean isGeneratingTable() {
        return getEntity().isGeneratingTable();
    }

    public void setGeneratingTable(boolean generatingTable) {
        getEntity().setGeneratingTable(generatingTable);
    }

    @Override
    public Collection<Property> getPropertiesNoCache() {
        return Property.getProperties("catalog", getEntity().getId());
    }

    @Override
    public Property getProperty(String name) {
        return Property.getProperty(getPropertiesNoCache(), name);
    }

    /** The properties of the catalog's data table, by name. */
    public Map<String, Property> getPropertiesMap() {
        Map<String, Property> properties = new HashMap<String, Property>();
        for (Property property : getPropertiesNoCache()) {
            properties.put(property.getName(), property);
        }
        return properties;
    }

    @Override
    public String getLocalizableName() {
        return "Catalog:" + getName();
    }

    @Override
    public ILocalizationContainer getLocalizationContainer() {
        return this;
    }

    /** The language the catalog's texts default to: the platform's. */
    public String getDefaultLanguage() {
        return ConfigurationHelper.getDefaultLanguage();
    }

    /** The documents of a catalog are secured one by one. */
    @Override
    public boolean canBeSecured() {
        return true;
    }

    /** A catalog's documents are secured through their process, never by a storage security table. */
    @Override
    public boolean isStorageSecurity() {
        return false;
    }

    @Override
    protected void onAfterSave() {
        if (hasDataTable() && !isGeneratingTable()) {
            VDPManagers.getResourceTableService().generateDataTable(this);
        }
    }

    /** Drops the table after commit, and deletes the definitions and properties of the catalog. */
    @Override
    protected void onBeforeDelete() {
        if (hasDataTable()) {
            ResourceTableService service = VDPManagers.getResourceTableService();
            service.removeResourceDefinitionForeignKeys(this);
            service.deleteProcessCatalog(this);
        }
        for (ResourceDefinitionEntity definition : getEntityManager().createQuery("select d from ResourceDefinitionEntity d where d.catalog.id = :id", ResourceDefinitionEntity.class)
                .setParameter("id", getEntity().getId()).getResultList()) {
            new ResourceDefinition(definition).delete();
        }
        for (Property property : getPropertiesNoCache()) {
            property.delete();
        }
    }
}

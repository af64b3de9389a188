package com.galtefen.vdp.resource.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.Collection;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * A resource definition of a catalog. An internal definition ("r_tab_...") and a definition of a
 * storage catalog ("r_sto_...") keep their resources in a data table of their own, which saving
 * and deleting the definition build and drop through the ResourceTableService.
 */
public class ResourceDefinition extends BaseDomain implements ITableCreation {

    private static final long serialVersionUID = 1L;

    public ResourceDefinition(ResourceDefinitionEntity entity) {
        super(entity);
    }

    public ResourceDefinition(String name, final Catalog catalog, boolean internal) {
        super(new ResourceDefinitionEntity());
        getEntity().setName(name);
        getEntity().setCatalog(catalog.getEntity());
        getEntity().setInternal(internal);
    }

    /** A new definition of the catalog. */
    public static ResourceDefinition newInstance(String name, Catalog catalog, boolean internal) {
        return new ResourceDefinition(name, catalog, internal);
    }

    public void setOldReferenceDef(String oldReferenceDef) {
        getEntity().setOldReferenceDef(oldReferenceDef);
    }

    public String getVersionNumber() {
        return getEntity().getVersionNumber();
    }

    public void setVersionNumber(String versionNumber) {
        getEntity().setVersionNumber(versionNumber);
    }

    public String getExtensionClass() {
        return getEntity().getExtensionClass();
    }

    public void addInterfaceDefinition(InterfaceDefinition interfaceDefinition) {
        getEntity().getInterfaceDefinitions().add(interfaceDefinition.getEntity());
    }

    public ResourceDefinitionEntity getEntity() {
        return (ResourceDefinitionEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public Catalog getCatalog() {
        return new Catalog(getEntity().getCatalog());
    }

    public boolean isInternal() {
        return getEntity().isInternal();
    }

    /** True when the definition's resources have a data table. */
    public boolean hasDataTable() {
        return isInternal() || getCatalog().isStorageCatalog();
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
    public boolean isStorageSecurity() {
        return getEntity().isStorageSecurity();
    }

    public void setStorageSecurity(boolean storageSecurity) {
        getEntity().setStorageSecurity(storageSecurity);
    }

    /** The resources of a storage catalog are secured one by one. */
    @Override
    public boolean canBeSecured() {
        return getCatalog().isStorageCatalog();
    }

    @Override
    public Collection<Property> getPropertiesNoCache() {
        return Property.getProperties("definition", getEntity().getId());
    }

    @Override
    public Property getProperty(String name) {
        return Property.getProperty(getPropertiesNoCache(), name);
    }

    /** The properties of the resources' data row by name: the definition's, and the catalog's when the row is in the catalog's table. */
    public Map<String, Property> getStoragePropertiesMap() {
        Map<String, Property> properties = hasDataTable() ? new HashMap<String, Property>() : getCatalog().getPropertiesMap();
        for (Property property : getPropertiesNoCache()) {
            properties.put(property.getName(), property);
        }
        return properties;
    }

    @Override
    protected void onAfterSave() {
        if (hasDataTable() && !isGeneratingTable()) {
            VDPManagers.getResourceTableService().generateDataTable(this);
        }
    }

    /** Drops the tables after commit, and deletes the definition's properties. */
    @Override
    protected void onBeforeDelete() {
        if (hasDataTable()) {
            VDPManagers.getResourceTableService().generateDataTable(this);
        }
        for (Property property : getPropertiesNoCache()) {
            property.delete();
        }
    }
}

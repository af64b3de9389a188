package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import java.util.HashMap;
import java.util.Map;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.MissingResourceException;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * A resource definition of a catalog. An internal definition ("r_tab_...") and a definition of a
 * storage catalog ("r_sto_...") keep their resources in a data table of their own, which saving
 * and deleting the definition build and drop through the ResourceTableService.
 */
public class ResourceDefinition extends BaseDomain implements IResourceDefinition, ITableCreation {

    private static final long serialVersionUID = 1L;

    /** The name of a definition's default form. */
    public static final String DEFAULT_FORM_NAME = "MAIN_DOCUMENT_Edit";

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

    /** The name of the definition's generated classes, or null to derive it from the definition's name. */
    public String getJavaAlias() {
        return getEntity().getJavaAlias();
    }

    /** The label in the current language. */
    public String getLabel() {
        return getLabel(getCurrentLanguage());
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
        boolean old = isStorageSecurity();
        getEntity().setStorageSecurity(storageSecurity);
        if (old != storageSecurity) {
            onStorageSecurityChanged(null, old, storageSecurity);
        }
    }

    /** The definition of an entity: a StorageResourceDefinition for a storage catalog's definition. */
    public static ResourceDefinition get(ResourceDefinitionEntity entity) {
        return entity.getCatalog().getType() == 4 ? new StorageResourceDefinition(entity) : new ResourceDefinition(entity);
    }

    public boolean isSecured() {
        return getEntity().isSecured();
    }

    public void setSecured(boolean secured) {
        boolean old = isSecured();
        getEntity().setSecured(secured);
        if (old != secured) {
            onSecuredChanged(null, old, secured);
        }
    }

    public Property getParentProperty() {
        return getEntity().getParentProperty() == null ? null : new Property(getEntity().getParentProperty());
    }

    public void setParentProperty(Property property) {
        Property old = getParentProperty();
        getEntity().setParentProperty(property == null ? null : property.getEntity());
        if (old == null ? property != null : property == null || !old.getEntity().getId().equals(property.getEntity().getId())) {
            onParentPropertyChanged(null, old, property);
        }
    }

    public Property getAlternateParentProperty() {
        return getEntity().getAlternateParentProperty() == null ? null : new Property(getEntity().getAlternateParentProperty());
    }

    public void setAlternateParentProperty(Property property) {
        Property old = getAlternateParentProperty();
        getEntity().setAlternateParentProperty(property == null ? null : property.getEntity());
        if (old == null ? property != null : property == null || !old.getEntity().getId().equals(property.getEntity().getId())) {
            onAlternateParentPropertyChanged(null, old, property);
        }
    }

    public String getSecurityCustomFlagKey1() {
        return getEntity().getSecurityCustomFlagKeys()[0];
    }

    public void setSecurityCustomFlagKey1(String key) {
        getEntity().setSecurityCustomFlagKey(1, key);
    }

    public String getSecurityCustomFlagKey2() {
        return getEntity().getSecurityCustomFlagKeys()[1];
    }

    public void setSecurityCustomFlagKey2(String key) {
        getEntity().setSecurityCustomFlagKey(2, key);
    }

    public String getSecurityCustomFlagKey3() {
        return getEntity().getSecurityCustomFlagKeys()[2];
    }

    public void setSecurityCustomFlagKey3(String key) {
        getEntity().setSecurityCustomFlagKey(3, key);
    }

    public String getSecurityCustomFlagKey4() {
        return getEntity().getSecurityCustomFlagKeys()[3];
    }

    public void setSecurityCustomFlagKey4(String key) {
        getEntity().setSecurityCustomFlagKey(4, key);
    }

    public String getSecurityCustomFlagKey5() {
        return getEntity().getSecurityCustomFlagKeys()[4];
    }

    public void setSecurityCustomFlagKey5(String key) {
        getEntity().setSecurityCustomFlagKey(5, key);
    }

    public void onSecuredChanged(IContext context, boolean oldValue, boolean newValue) {
    }

    public void onStorageSecurityChanged(IContext context, boolean oldValue, boolean newValue) {
    }

    public void onParentPropertyChanged(IContext context, Property oldValue, Property newValue) {
    }

    public void onAlternateParentPropertyChanged(IContext context, Property oldValue, Property newValue) {
    }

    /**
     * Adds a system property to the definition, labelled in each language of the catalog by the
     * static string labelKey (by sdkName where the language has none).
     *
     * @param sdkName the name the SDK knows the property by
     * @param multiple 0 for a single value
     * @param foreignClass the domain class the property points to, or null
     */
    protected Property createStorageProperty(IContext context, String name, String sdkName, int type, int multiple, Class<?> foreignClass, String labelKey) {
        Property property = new Property(name, type, this);
        if (foreignClass != null) {
            property.setForeignDomainClass(foreignClass);
        }
        for (String language : getCatalog().getSupportedLanguages()) {
            String label;
            try {
                label = LocalizationMap.getString(labelKey, language);
            } catch (MissingResourceException e) {
                label = sdkName;
            }
            property.setLabel(language, label);
        }
        property.save(context);
        return property;
    }

    /** Adds to the definition a view read from an XML file, named viewName (by default after the file). */
    protected View createDefaultStorageView(IContext context, String path, String viewName) {
        try {
            File file = new File(path);
            View view = new View(viewName != null ? viewName : file.getName().replaceFirst("\\.xml$", ""), this);
            view.setXml(Files.readAllBytes(file.toPath()));
            view.save(context);
            return view;
        } catch (IOException e) {
            throw new FatalException(e);
        }
    }

    /**
     * The definition of a new view of the definition's resources, read from the view XML of the path (a
     * path relative to the storage folder WEB-INF/storage, or a full one).
     */
    public com.galtefen.vdp.views.query.Definition getDefaultStorageView(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            file = new File(com.galtefen.vdoc.core.services.ConfigurationServiceBean.WEB_STORAGE_FOLDER, path);
        }
        try {
            return com.galtefen.vdp.view.classes.ViewHelper.unmarshallView(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new FatalException(e);
        }
    }

    /** Adds to the definition its default form, of the given XML. */
    protected Form createDefaultForm(IContext context, byte[] xml) {
        Form form = new Form(DEFAULT_FORM_NAME, this);
        form.setOriginalXml(xml);
        form.save(context);
        return form;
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

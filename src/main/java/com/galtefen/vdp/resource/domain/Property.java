package com.galtefen.vdp.resource.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.entities.PropertyEntity;

/**
 * A property of a resource definition or of a catalog. Its type fixes the column(s) that the
 * ResourceTableService gives it in the owner's data table, or its own table (types 15 and 100 with
 * a foreign key); a foreign key points to a resource definition's table or a domain class's table.
 * Saving and deleting the property alter the owner's tables.
 */
public class Property extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Property(PropertyEntity entity) {
        super(entity);
    }

    public Property(String name, int type, ResourceDefinition definition) {
        this(name, type);
        getEntity().setDefinition(definition.getEntity());
    }

    public Property(String name, int type, Catalog catalog) {
        this(name, type);
        getEntity().setCatalog(catalog.getEntity());
    }

    private Property(String name, int type) {
        super(new PropertyEntity());
        getEntity().setName(name);
        getEntity().setType(type);
    }

    /** The properties of an owner ("definition" or "catalog"), read from the database. */
    public static Collection<Property> getProperties(String owner, Long ownerId) {
        List<Property> properties = new ArrayList<Property>();
        for (PropertyEntity entity : getEntityManager().createQuery("select p from PropertyEntity p where p." + owner + ".id = :id order by p.id", PropertyEntity.class)
                .setParameter("id", ownerId).getResultList()) {
            properties.add(new Property(entity));
        }
        return properties;
    }

    public static Property getProperty(Collection<Property> properties, String name) {
        for (Property property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public PropertyEntity getEntity() {
        return (PropertyEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public int getType() {
        return getEntity().getType();
    }

    /** 1: the values are localized. */
    public int getAdditionalType() {
        return getEntity().getAdditionalType();
    }

    public void setAdditionalType(int additionalType) {
        getEntity().setAdditionalType(additionalType);
    }

    /** 8: the values are i18n texts (a DynamicLocalizationsWrapper). */
    public int getElementType() {
        return getEntity().getElementType();
    }

    public void setElementType(int elementType) {
        getEntity().setElementType(elementType);
    }

    /** The column name in the owner's data table, or the name of the property's own table. */
    public String getDataColumnName() {
        return getEntity().getDataColumnName();
    }

    public void setDataColumnName(String dataColumnName) {
        getEntity().setDataColumnName(dataColumnName);
    }

    /** The resource definition owning the property; null for a catalog's property. */
    public ResourceDefinition getParentDefinition() {
        return getEntity().getDefinition() == null ? null : new ResourceDefinition(getEntity().getDefinition());
    }

    /** The resource definition owning the property; null for a catalog's property. */
    public ResourceDefinition getDefinition() {
        return getParentDefinition();
    }

    /** The owning catalog, or the catalog of the owning definition. */
    public Catalog getCatalog() {
        return getEntity().getCatalog() != null ? new Catalog(getEntity().getCatalog()) : getParentDefinition().getCatalog();
    }

    /** The value list of the property's options, or null. */
    public com.galtefen.vdp.lists.domain.List getList() {
        return getEntity().getList() == null ? null : new com.galtefen.vdp.lists.domain.List(getEntity().getList());
    }

    public void setList(com.galtefen.vdp.lists.domain.List list) {
        getEntity().setList(list == null ? null : list.getEntity());
    }

    public ResourceDefinition getForeignResourceDefinition() {
        return getEntity().getForeignDefinition() == null ? null : new ResourceDefinition(getEntity().getForeignDefinition());
    }

    public void setForeignResourceDefinition(ResourceDefinition definition) {
        getEntity().setForeignDefinition(definition.getEntity());
    }

    public Class<?> getForeignDomainClass() {
        try {
            return getEntity().getForeignDomainClass() == null ? null : Class.forName(getEntity().getForeignDomainClass());
        } catch (ClassNotFoundException e) {
            throw new FatalException(e);
        }
    }

    public void setForeignDomainClass(Class<?> domainClass) {
        getEntity().setForeignDomainClass(domainClass.getName());
    }

    public boolean isForeignKey() {
        return getEntity().getForeignDefinition() != null || getEntity().getForeignDomainClass() != null;
    }

    /** The table the foreign key points to: the definition's data table, or the domain class's table. */
    public String getForeignTableName() {
        if (getForeignResourceDefinition() != null) {
            return getForeignResourceDefinition().getDataTableName();
        }
        return getForeignDomainClass() == null ? null : EJBUtils.getTableName(getForeignDomainClass());
    }

    /** Name of the constraint from the property's column or link_id to the foreign table. */
    public String getForeignKeyName(ITableCreation tableCreation) {
        return "v_fk_" + keySuffix(tableCreation);
    }

    /** Name of the constraint from the property's own table (resource_id) to the owner's data table. */
    public String getForeignKeyResourceName(ITableCreation tableCreation) {
        return "v_fkres_" + keySuffix(tableCreation);
    }

    private String keySuffix(ITableCreation tableCreation) {
        return (tableCreation instanceof Catalog ? "C" : "") + tableCreation.getId() + "_" + getId();
    }

    /** The owner's table is altered at commit, unless the owner's table is being built already. */
    @Override
    protected void onAfterSave() {
        ResourceDefinition definition = getParentDefinition();
        if (definition != null) {
            if (definition.hasDataTable() && !definition.isGeneratingTable()) {
                VDPManagers.getResourceTableService().generateDataTable(definition);
            }
        } else if (getCatalog().hasDataTable() && !getCatalog().isGeneratingTable()) {
            VDPManagers.getResourceTableService().generateDataTable(getCatalog());
        }
    }

    /** The property's column or table is dropped at commit. */
    @Override
    protected void onBeforeDelete() {
        ResourceDefinition definition = getParentDefinition();
        if (definition != null ? definition.hasDataTable() : getCatalog().hasDataTable()) {
            VDPManagers.getResourceTableService().deleteProperty(this);
        }
    }
}

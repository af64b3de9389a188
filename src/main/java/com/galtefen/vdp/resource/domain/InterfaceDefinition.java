package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.entities.InterfaceDefinitionEntity;

/**
 * An interface definition of a catalog: what the resource definitions of a process's versions
 * share; a workflow needs those of the workflows it embeds.
 */
public class InterfaceDefinition extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public InterfaceDefinition(InterfaceDefinitionEntity entity) {
        super(entity);
    }

    /** A new interface definition of the catalog. */
    public static InterfaceDefinition newInstance(String name, Catalog catalog) {
        InterfaceDefinition definition = new InterfaceDefinition(new InterfaceDefinitionEntity());
        definition.getEntity().setName(name);
        definition.getEntity().setCatalog(catalog.getEntity());
        return definition;
    }

    public InterfaceDefinitionEntity getEntity() {
        return (InterfaceDefinitionEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }
}

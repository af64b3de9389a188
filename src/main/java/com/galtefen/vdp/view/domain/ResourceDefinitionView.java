/*
 * Wraps a view entity owned by a resource definition; View.get falls back to this class when the
 * entity has no catalog and no workflow container, and newInstance builds a new one.
 */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * A view of the resources of a resource definition.
 */
public class ResourceDefinitionView extends View {

    private static final long serialVersionUID = 1L;

    public ResourceDefinitionView(ViewEntity entity) {
        super(entity);
    }

    private ResourceDefinitionView(String name, ResourceDefinition resourceDefinition, byte[] originalXml, byte[] customXml) {
        super(name, originalXml, customXml);
        // Runs after super has created the entity; a null definition throws here.
        getEntity().setResourceDefinition(resourceDefinition.getEntity());
    }

    public static ResourceDefinitionView newInstance(String name, ResourceDefinition resourceDefinition, byte[] originalXml, byte[] customXml) {
        return new ResourceDefinitionView(name, resourceDefinition, originalXml, customXml);
    }
}

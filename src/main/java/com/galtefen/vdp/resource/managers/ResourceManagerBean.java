package com.galtefen.vdp.resource.managers;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * The resource manager, on the unit VDocPersistence.
 */
@Stateless
public class ResourceManagerBean implements ResourceManagerLocal {

    /** The definition of a key (an IStorageKey, a number or its text), or null. */
    @Override
    public ResourceDefinition getResourceDefinition(Object key) {
        ResourceDefinitionEntity entity = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(ResourceDefinitionEntity.class, Long.valueOf(key.toString()));
        return entity == null ? null : new ResourceDefinition(entity);
    }
}

package com.galtefen.vdp.resource.managers;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * The resource manager, on the unit VDocPersistence.
 */
@Stateless
public class ResourceManagerBean implements ResourceManagerLocal {

    /**
     * The definition of a key (an IStorageKey, a number or its text), or null. Read outside any
     * transaction, so that it also serves after a commit (ResourceTableServiceBean.afterCompletion).
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ResourceDefinition getResourceDefinition(Object key) {
        ResourceDefinitionEntity entity = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(ResourceDefinitionEntity.class, Long.valueOf(key.toString()));
        return entity == null ? null : new ResourceDefinition(entity);
    }
}

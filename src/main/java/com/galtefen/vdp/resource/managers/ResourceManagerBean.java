package com.galtefen.vdp.resource.managers;

import com.galtefen.vdp.catalog.domain.Catalog;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.storage.tool.SQL;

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
        if (key instanceof String && !((String) key).matches("\\d+")) {
            // a protocol URI (e.g. uril://vdoc/resourcedefinition/<project>/<catalog>/<name>)
            Object definition = com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getResource((String) key);
            return definition instanceof ResourceDefinition ? (ResourceDefinition) definition : null;
        }
        ResourceDefinitionEntity entity = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(ResourceDefinitionEntity.class, Long.valueOf(key.toString()));
        return entity == null ? null : new ResourceDefinition(entity);
    }

    /** The resource of a key (an IStorageKey, a number or its text), or null; resource ids are unique over all definitions. */
    @Override
    public Resource getResource(Object key, ResourceDefinition definition) {
        Resource resource = key == null || !key.toString().matches("\\d+") ? null : Resource.load(Long.parseLong(key.toString()));
        return resource == null || definition == null || resource.getDefinition().getId().toLong() == definition.getId().toLong() ? resource : null;
    }

    @Override
    public List<ResourceDefinition> getResourceDefinitions(Catalog catalog) {
        List<ResourceDefinition> definitions = new ArrayList<ResourceDefinition>();
        for (ResourceDefinitionEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select d from ResourceDefinitionEntity d where d.catalog.id = :id order by d.id", ResourceDefinitionEntity.class)
                .setParameter("id", catalog.getId().toLong()).getResultList()) {
            definitions.add(ResourceDefinition.get(entity));
        }
        return definitions;
    }

    /** The resources of a definition, in id order. */
    @Override
    public List<Resource> getResources(ResourceDefinition definition) {
        List<Resource> resources = new ArrayList<Resource>();
        String table = definition.hasDataTable() ? definition.getDataTableName() : definition.getCatalog().getDataTableName();
        for (Object id : SQL.selectMultipleObjects("select id from " + table + " where res_Definition = ? order by id", definition.getId().toLong())) {
            resources.add(Resource.load(((Number) id).longValue()));
        }
        return resources;
    }
}

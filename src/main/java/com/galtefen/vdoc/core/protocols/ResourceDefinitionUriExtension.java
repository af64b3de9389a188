/*
 * Resolves resource definitions for protocol URIs by primary key, or by name within a catalog.
 * Both lookups go through ResourceDefinition.get rather than a constructor, so that factory picks
 * the domain class for each entity. The catalog returned as parent lets the helper prefix the
 * project and catalog names.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * uri://vdoc/resourcedefinition/&lt;id&gt;, uril://vdoc/resourcedefinition/&lt;project&gt;/&lt;catalog&gt;/&lt;name&gt;.
 * The definitions of a storage catalog come back as StorageResourceDefinition.
 */
public class ResourceDefinitionUriExtension extends DomainUriExtension<ResourceDefinition, Catalog> {

    @Override
    protected ResourceDefinition find(long id) {
        ResourceDefinitionEntity e = em().find(ResourceDefinitionEntity.class, id);
        return e == null ? null : ResourceDefinition.get(e);
    }

    @Override
    public ResourceDefinition getObjectByLongSuffix(Catalog parent, String name) {
        // The name is matched only among the given catalog's definitions; the parent must not be
        // null, as its entity id is read.
        ResourceDefinitionEntity e = first(em().createQuery("select d from ResourceDefinitionEntity d where d.catalog.id = :c and d.name = :name", ResourceDefinitionEntity.class)
                .setParameter("c", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : ResourceDefinition.get(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((ResourceDefinition) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((ResourceDefinition) object).getCatalog();
    }
}

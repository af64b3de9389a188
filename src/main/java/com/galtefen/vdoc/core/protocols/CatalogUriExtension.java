/*
 * Resolves catalogs for protocol URIs. An id is looked up by primary key, and a label by the
 * owning project's id plus the catalog name. Both lookups wrap the found entity in a new Catalog.
 * The project returned as parent lets the helper put the project segment before the catalog name.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * uri://vdoc/catalog/&lt;id&gt;, uril://vdoc/catalog/&lt;project&gt;/&lt;name&gt;.
 */
public class CatalogUriExtension extends DomainUriExtension<Catalog, Project> {

    @Override
    protected Catalog find(long id) {
        CatalogEntity e = em().find(CatalogEntity.class, id);
        return e == null ? null : new Catalog(e);
    }

    @Override
    public Catalog getObjectByLongSuffix(Project parent, String name) {
        // The name is matched only among the given project's catalogs, so parent must not be null,
        // since its entity id is read; with no match, first yields null.
        CatalogEntity e = first(em().createQuery("select c from CatalogEntity c where c.project.id = :p and c.name = :name", CatalogEntity.class)
                .setParameter("p", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : new Catalog(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((Catalog) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((Catalog) object).getProject();
    }
}

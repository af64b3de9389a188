/*
 * Resolves lists for protocol URIs. The id is a primary-key lookup on ListEntity, and the label is
 * the list name within its catalog; each result is wrapped in a new List. The catalog returned as
 * parent in turn yields its project, so the label path has three segments.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.lists.entities.ListEntity;

/**
 * uri://vdoc/list/&lt;id&gt;, uril://vdoc/list/&lt;project&gt;/&lt;catalog&gt;/&lt;name&gt;.
 */
public class ListUriExtension extends DomainUriExtension<List, Catalog> {

    @Override
    protected List find(long id) {
        ListEntity e = em().find(ListEntity.class, id);
        return e == null ? null : new List(e);
    }

    @Override
    public List getObjectByLongSuffix(Catalog parent, String name) {
        // Matches the name only among the given catalog's lists; no match gives null.
        ListEntity e = first(em().createQuery("select l from ListEntity l where l.catalog.id = :c and l.name = :name", ListEntity.class)
                .setParameter("c", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : new List(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((List) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((List) object).getCatalog();
    }
}

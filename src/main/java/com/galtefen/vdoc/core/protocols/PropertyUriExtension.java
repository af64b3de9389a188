/*
 * Resolves properties for protocol URIs, where a property belongs either directly to a catalog or
 * to a resource definition in that catalog. getObjectLongSuffix joins the definition name and the
 * property name with a slash. getObjectByLongSuffix splits the name on its first slash to choose
 * which of its two queries to run.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.entities.PropertyEntity;

/**
 * uri://vdoc/property/&lt;id&gt;; in the label form the property's catalog is the parent and the
 * name is &lt;definition&gt;/&lt;property&gt; for a definition's property, &lt;property&gt; for a catalog's.
 */
public class PropertyUriExtension extends DomainUriExtension<Property, Catalog> {

    @Override
    protected Property find(long id) {
        PropertyEntity e = em().find(PropertyEntity.class, id);
        return e == null ? null : new Property(e);
    }

    @Override
    public Property getObjectByLongSuffix(Catalog parent, String name) {
        // Example: "Invoice/amount" has its slash at index 7, so the definition is "Invoice" and
        // the property is "amount". A name with no slash, such as "amount", is looked up among the
        // catalog's own properties.
        int slash = name.indexOf('/');
        PropertyEntity e;
        if (slash < 0) {
            e = first(em().createQuery("select p from PropertyEntity p where p.catalog.id = :c and p.name = :name", PropertyEntity.class)
                    .setParameter("c", parent.getEntity().getId()).setParameter("name", name).getResultList());
        } else {
            e = first(em().createQuery("select p from PropertyEntity p where p.definition.catalog.id = :c and p.definition.name = :d and p.name = :name", PropertyEntity.class)
                    .setParameter("c", parent.getEntity().getId()).setParameter("d", name.substring(0, slash)).setParameter("name", name.substring(slash + 1))
                    .getResultList());
        }
        return e == null ? null : new Property(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        Property property = (Property) object;
        return property.getDefinition() == null ? property.getName() : property.getDefinition().getName() + "/" + property.getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((Property) object).getCatalog();
    }
}

package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * uri://vdoc/view/&lt;id&gt;, uril://vdoc/view/&lt;project&gt;/&lt;catalog&gt;/&lt;definition&gt;/&lt;name&gt; (uril://vdoc/view//&lt;name&gt; for a
 * view of a catalog or a process).
 */
public class ViewUriExtension extends DomainUriExtension<View, ResourceDefinition> {

    @Override
    protected View find(long id) {
        ViewEntity e = em().find(ViewEntity.class, id);
        return e == null ? null : View.get(e);
    }

    @Override
    public View getObjectByLongSuffix(ResourceDefinition parent, String name) {
        // a view of a catalog or a process has no parent in its label form (an empty parent path)
        ViewEntity e = first(parent == null
                ? em().createQuery("select v from ViewEntity v where v.resourceDefinition is null and v.name = :name", ViewEntity.class).setParameter("name", name).getResultList()
                : em().createQuery("select v from ViewEntity v where v.resourceDefinition.id = :d and v.name = :name", ViewEntity.class)
                        .setParameter("d", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : View.get(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((View) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((View) object).getResourceDefinition();
    }
}

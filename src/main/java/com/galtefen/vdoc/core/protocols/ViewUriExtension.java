/*
 * Resolves views for protocol URIs, where a view belongs to a resource definition, a catalog or a
 * process. Views of a definition use the usual parent path and a plain name. The others have no
 * parent and carry their owner's path in the name. getObjectByLongSuffix builds a catalog or
 * workflowcontainer label URI from that path, resolves it through ProtocolURIHelper, and then
 * queries the view.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * uri://vdoc/view/&lt;id&gt;, uril://vdoc/view/&lt;project&gt;/&lt;catalog&gt;/&lt;definition&gt;/&lt;name&gt;; a view of a catalog or a
 * process has an empty parent path and the name &lt;project&gt;/&lt;catalog&gt;[/&lt;process&gt;]/&lt;name&gt;
 * (uril://vdoc/view//Demo\/Processes\/Purchase\/purchasesByPrice).
 */
public class ViewUriExtension extends DomainUriExtension<View, ResourceDefinition> {

    @Override
    protected View find(long id) {
        ViewEntity e = em().find(ViewEntity.class, id);
        return e == null ? null : View.get(e);
    }

    @Override
    public View getObjectByLongSuffix(ResourceDefinition parent, String name) {
        if (parent == null) {
            // the catalog (project/catalog) or the process (project/catalog/process) before the name
            String[] path = name.split("/");
            Object owner = path.length < 3 || path.length > 4 ? null
                    : ProtocolURIHelper.getResource("uril://vdoc/" + (path.length == 3 ? "catalog/" : "workflowcontainer/") + name.substring(0, name.lastIndexOf('/')));
            // The query column follows the owner's class: a resolved Catalog searches v.catalog,
            // and any other owner searches v.workflowContainer. The view name is the last path
            // segment.
            ViewEntity e = owner == null ? null
                    : first(em().createQuery("select v from ViewEntity v where v." + (owner instanceof Catalog ? "catalog" : "workflowContainer") + ".id = :o and v.name = :name", ViewEntity.class)
                            .setParameter("o", ((BaseDomain) owner).getId().toLong()).setParameter("name", path[path.length - 1]).getResultList());
            return e == null ? null : View.get(e);
        }
        ViewEntity e = first(em().createQuery("select v from ViewEntity v where v.resourceDefinition.id = :d and v.name = :name", ViewEntity.class)
                .setParameter("d", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : View.get(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        View view = (View) object;
        if (view.getResourceDefinition() != null) {
            return view.getName();
        }
        Catalog catalog = view.getCatalog();
        return catalog.getProject().getName() + "/" + catalog.getName() + (view instanceof WorkflowContainerView ? "/" + ((WorkflowContainerView) view).getWorkflowContainer().getName() : "")
                + "/" + view.getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((View) object).getResourceDefinition();
    }
}

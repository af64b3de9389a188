/*
 * Resolves workflow containers for protocol URIs by primary key, or by name within a catalog; each
 * result is wrapped in a new WorkflowContainer. The catalog returned as parent supplies the
 * project and catalog segments. ViewUriExtension builds label URIs of this type to find the owner
 * of a process view.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;
import com.galtefen.vdp.catalog.domain.Catalog;

/**
 * uri://vdoc/workflowcontainer/&lt;id&gt;, uril://vdoc/workflowcontainer/&lt;project&gt;/&lt;catalog&gt;/&lt;name&gt;.
 */
public class WorkflowContainerUriExtension extends DomainUriExtension<WorkflowContainer, Catalog> {

    @Override
    protected WorkflowContainer find(long id) {
        WorkflowContainerEntity e = em().find(WorkflowContainerEntity.class, id);
        return e == null ? null : new WorkflowContainer(e);
    }

    @Override
    public WorkflowContainer getObjectByLongSuffix(Catalog parent, String name) {
        // Only the containers of the given catalog are searched; no match gives null.
        WorkflowContainerEntity e = first(em().createQuery("select o from WorkflowContainerEntity o where o.catalog.id = :p and o.name = :name", WorkflowContainerEntity.class)
                .setParameter("p", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : new WorkflowContainer(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((WorkflowContainer) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((WorkflowContainer) object).getCatalog();
    }
}

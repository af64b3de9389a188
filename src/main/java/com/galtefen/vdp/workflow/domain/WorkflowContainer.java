package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;

/**
 * A workflow container: a process of a catalog, whose versions are its workflows.
 */
public class WorkflowContainer extends BaseDomain implements IWorkflowContainer, IProtocolSupport {

    private static final long serialVersionUID = 1L;

    public WorkflowContainer(WorkflowContainerEntity entity) {
        super(entity);
    }

    public WorkflowContainer(String name, Catalog catalog) {
        super(new WorkflowContainerEntity());
        getEntity().setName(name);
        getEntity().setCatalog(catalog.getEntity());
    }

    public WorkflowContainerEntity getEntity() {
        return (WorkflowContainerEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public Catalog getCatalog() {
        return new Catalog(getEntity().getCatalog());
    }

    /** Whether the process is offered in the mobile interface (its views may then have a mobile template). */
    public boolean isMobile() {
        return getEntity().isMobile();
    }
}

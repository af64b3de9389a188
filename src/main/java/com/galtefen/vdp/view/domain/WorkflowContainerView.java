/*
 * Wraps a view entity owned by a process (workflow container) and reads the view's catalog through
 * that container rather than through a resource definition.
 */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.view.entities.ViewEntity;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * A view of the process documents of a process (workflow container); a native one is created with
 * the process.
 */
public class WorkflowContainerView extends View {

    private static final long serialVersionUID = 1L;

    public WorkflowContainerView(ViewEntity entity) {
        super(entity);
    }

    public WorkflowContainerView(String name, WorkflowContainer workflowContainer, byte[] originalXml, byte[] customXml, boolean nativeView) {
        super(name, originalXml, customXml);
        getEntity().setWorkflowContainer(workflowContainer.getEntity());
        getEntity().setNativeView(nativeView);
    }

    public WorkflowContainer getWorkflowContainer() {
        return new WorkflowContainer(getEntity().getWorkflowContainer());
    }

    @Override
    public Catalog getCatalog() {
        // The constructor links only the container, so View's version, which goes through the
        // resource definition, is replaced; View.getProject also reaches the catalog through here.
        return getWorkflowContainer().getCatalog();
    }
}

/*
 * Resolves workflows for protocol URIs by primary key, or by name within a workflow container;
 * each result is wrapped in a new Workflow. Workflows are the parents of forms, tasks and process
 * documents, so their path is the prefix of those label URIs.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * uri://vdoc/workflow/&lt;id&gt;, uril://vdoc/workflow/&lt;project&gt;/&lt;catalog&gt;/&lt;container&gt;/&lt;name&gt;.
 */
public class WorkflowUriExtension extends DomainUriExtension<Workflow, WorkflowContainer> {

    @Override
    protected Workflow find(long id) {
        WorkflowEntity e = em().find(WorkflowEntity.class, id);
        return e == null ? null : new Workflow(e);
    }

    @Override
    public Workflow getObjectByLongSuffix(WorkflowContainer parent, String name) {
        // Only the workflows of the given container are searched; the parent must not be null,
        // since its entity id is read.
        WorkflowEntity e = first(em().createQuery("select o from WorkflowEntity o where o.workflowContainer.id = :p and o.name = :name", WorkflowEntity.class)
                .setParameter("p", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : new Workflow(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((Workflow) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((Workflow) object).getWorkflowContainer();
    }
}

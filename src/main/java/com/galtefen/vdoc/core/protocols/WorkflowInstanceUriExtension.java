/*
 * Resolves process documents for protocol URIs. The id serves as both suffixes, so the label form
 * is the workflow path followed by the id.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * uri://vdoc/workflowinstance/&lt;id&gt;, uril://vdoc/workflowinstance/&lt;workflow path&gt;/&lt;id&gt;: a
 * process document has no name, its id stands for it.
 */
public class WorkflowInstanceUriExtension extends DomainUriExtension<WorkflowInstance, Workflow> {

    @Override
    protected WorkflowInstance find(long id) {
        WorkflowInstanceEntity e = em().find(WorkflowInstanceEntity.class, id);
        return e == null ? null : new WorkflowInstance(e);
    }

    @Override
    public WorkflowInstance getObjectByLongSuffix(Workflow parent, String name) {
        // Loads by id first and accepts the instance only when its workflow equals the given
        // parent. An id placed under another workflow's path therefore gives null, and so does a
        // non-numeric name.
        WorkflowInstance instance = getObjectByShortSuffix(name);
        return instance != null && instance.getWorkflow().equals(parent) ? instance : null;
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((WorkflowInstance) object).getId().toString();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((WorkflowInstance) object).getWorkflow();
    }
}

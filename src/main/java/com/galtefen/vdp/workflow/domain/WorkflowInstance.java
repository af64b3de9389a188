package com.galtefen.vdp.workflow.domain;

import java.util.Date;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * A process document: a document of a workflow version. Its state (status, creator, aborter,
 * security id) is a row of vdp_workflow_instance; its values are a row of its catalog's data
 * table (r_wor_...), for the resource definition of its workflow.
 */
public class WorkflowInstance extends BaseDomain implements IWorkflowInstance {

    private static final long serialVersionUID = 1L;

    public WorkflowInstance(WorkflowInstanceEntity entity) {
        super(entity);
    }

    /** A new document of the workflow, created now by the user. */
    public WorkflowInstance(Workflow workflow, User creator) {
        super(new WorkflowInstanceEntity());
        getEntity().setWorkflow(workflow.getEntity());
        getEntity().setCreatedBy(creator);
        getEntity().setCreatedDate(new Date());
    }

    public WorkflowInstanceEntity getEntity() {
        return (WorkflowInstanceEntity) entity;
    }

    public Workflow getWorkflow() {
        return new Workflow(getEntity().getWorkflow());
    }

    public Catalog getCatalog() {
        return getWorkflow().getCatalog();
    }

    public int getStatus() {
        return getEntity().getStatus();
    }

    public void setStatus(int status) {
        getEntity().setStatus(status);
    }

    public User getCreatedBy() {
        return getEntity().getCreatedBy();
    }

    public User getAborter() {
        return getEntity().getAborter();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorkflowInstance && getId() != null && getId().toLong() == ((WorkflowInstance) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }
}

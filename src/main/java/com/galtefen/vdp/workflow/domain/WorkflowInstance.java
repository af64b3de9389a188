package com.galtefen.vdp.workflow.domain;

import java.util.Date;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntitySecurity;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * A process document: a document of a workflow version. Its state (status, creator, aborter,
 * security id) is a row of vdp_workflow_instance; its values are a row of its catalog's data
 * table (r_wor_...), for the resource definition of its workflow.
 */
public class WorkflowInstance extends BaseDomain implements IWorkflowInstance, ISecuritySupport {

    private static final long serialVersionUID = 1L;

    /** The values, read or created once. */
    private transient Resource resource;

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

    /** A document with a security id is read only by the subjects its permissions name. */
    @Override
    public boolean isSecured() {
        return getEntity().getSecurityId() != null;
    }

    @Override
    public String getSecurityTableName() {
        return EJBUtils.getTableName(WorkflowInstanceEntitySecurity.class);
    }

    @Override
    public Long getSecurityId() {
        return getEntity().getSecurityId();
    }

    public int getStatus() {
        return getEntity().getStatus();
    }

    /** Throws when the context's user may not delete the instance (permission level 30). */
    public void checkDeletePermission(IContext context) {
        if (!com.galtefen.vdoc.VDocManagers.getSecurityManager().checkPermission(this, (User) context.getUser(), 30)) {
            throw new com.galtefen.vdoc.core.exceptions.VDocException("No permission to delete " + getProtocolURI());
        }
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

    /** The document's values: its row of the catalog's data table (new for a new document). */
    public Resource getResource() {
        if (resource == null) {
            Long id = getEntity().getResourceId();
            resource = id == null ? new Resource(getWorkflow().getResourceDefinition()) : Resource.load(id);
        }
        return resource;
    }

    public Object getValue(String propertyName) {
        return getResource().getValue(propertyName);
    }

    /** Stores the values first (a new document gets its row). */
    @Override
    public void onBeforeSave(IContext context) {
        super.onBeforeSave(context);
        if (resource != null || getEntity().getResourceId() == null) {
            getResource().save();
            getEntity().setResourceId(getResource().getId().toLong());
        }
    }

    /** Deletes the document's task instances (with their operators and choices), its events and its values' row. */
    @Override
    public void onBeforeDelete(IContext context) {
        super.onBeforeDelete(context);
        String taskInstances = "(select t.id from TaskInstanceEntity t where t.workflowInstance.id = :id)";
        for (String statement : new String[] { "delete from TaskOperatorsEntity o where o.taskInstance.id in " + taskInstances, "delete from ChoiceEntity c where c.taskInstance.id in " + taskInstances,
                "delete from TaskInstanceEntity t where t.workflowInstance.id = :id", "delete from EventEntity e where e.workflowInstance.id = :id" }) {
            getEntityManager().createQuery(statement).setParameter("id", getEntity().getId()).executeUpdate();
        }
        if (getEntity().getResourceId() != null) {
            getResource().delete();
        }
    }

    /**
     * A created process document is secured when permissions apply to it (the generic permissions of
     * documents given on its parents: its security id is then its id, and they become its own); then
     * it starts: the workflow service passes it to its first tasks.
     */
    @Override
    public void onAfterCreate(com.galtefen.vdoc.sdk.interfaces.IContext context) {
        super.onAfterCreate(context);
        java.util.Collection<com.galtefen.vdoc.security.domain.Permission> permissions = com.galtefen.vdoc.security.classes.SecurityUtils.getDefaultPermissions(this);
        if (!permissions.isEmpty()) {
            getEntity().setSecurityId(getEntity().getId());
            for (com.galtefen.vdoc.security.domain.Permission permission : permissions) {
                permission.save(context);
            }
        }
        com.galtefen.vdp.VDPServices.getWorkflowService().start(context, this);
    }

    /** The events of the instance (its creation, ...), in time order. */
    public java.util.List<com.galtefen.vdp.activity.domain.Event> getEvents() {
        java.util.List<com.galtefen.vdp.activity.domain.Event> events = new java.util.ArrayList<com.galtefen.vdp.activity.domain.Event>();
        for (com.galtefen.vdp.activity.entities.EventEntity event : getEntity().getEvents()) {
            events.add(new com.galtefen.vdp.activity.domain.Event(event));
        }
        return events;
    }

    /** The object the workflow's script works on (its variable "context"): this instance. */
    public Object getCoreContextLink() {
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WorkflowInstance && getId() != null && getId().toLong() == ((WorkflowInstance) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }

    /** The task instances of the instance in a status (2 started, 32 terminated), in the order they were made. */
    public java.util.List<com.galtefen.vdp.activity.domain.TaskInstance> getTaskInstances(int status) {
        java.util.List<com.galtefen.vdp.activity.domain.TaskInstance> result = new java.util.ArrayList<com.galtefen.vdp.activity.domain.TaskInstance>();
        for (com.galtefen.vdp.activity.entities.TaskInstanceEntity entity : getEntity().getTaskInstances()) {
            if (entity.getStatus() == status) {
                result.add((com.galtefen.vdp.activity.domain.TaskInstance) com.galtefen.vdoc.core.domain.QueryResult.toDomain(entity));
            }
        }
        return result;
    }
}

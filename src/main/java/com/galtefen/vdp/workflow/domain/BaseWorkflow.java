/*
 * Domain wrapper over a stored workflow entity: the accessors read and write that entity, wrapping
 * related entities in new domain objects and mapping null references to null. A new workflow gets
 * a fresh entity and runs initialize. Before deletion it removes dependent rows in a fixed order
 * with bulk JPQL statements, then removes operator roles one by one through the entity manager.
 * Equality and hashing go by the stored id only.
 */
package com.galtefen.vdp.workflow.domain;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.InterfaceDefinition;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.entities.OperatorRoleEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Base of a workflow (a version of a workflow container): its stored state, and the removal of
 * its forms and graph (transitions, tasks, operator roles) when it is deleted.
 */
public abstract class BaseWorkflow extends BaseDomain implements com.galtefen.vdoc.security.interfaces.Securable {

    private static final long serialVersionUID = 1L;

    protected BaseWorkflow(WorkflowEntity entity) {
        super(entity);
    }

    /** A new workflow, initialized (its default script). */
    protected BaseWorkflow() {
        // A fresh, unsaved entity, so getId stays null until the workflow is saved.
        super(new WorkflowEntity());
        // Runs from the base constructor, so a subclass override executes before the subclass's
        // own field initializers have run.
        initialize();
    }

    /** Sets up a new workflow. */
    public void initialize() {
    }

    public abstract Catalog getCatalog();

    public abstract List<ManualTask> getManualTasks();

    public abstract ManualTask getFirstManualTask();

    /**
     * The entity held by the base class is always a WorkflowEntity, since both constructors supply
     * one.
     */
    public WorkflowEntity getEntity() {
        return (WorkflowEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public void setName(String name) {
        getEntity().setName(name);
    }

    public WorkflowContainer getWorkflowContainer() {
        // Builds a new wrapper on each call; the entity must have a container, since a null one is
        // passed straight to the constructor.
        return new WorkflowContainer(getEntity().getWorkflowContainer());
    }

    public void setWorkflowContainer(WorkflowContainer workflowContainer) {
        getEntity().setWorkflowContainer(workflowContainer.getEntity());
    }

    public ResourceDefinition getResourceDefinition() {
        // A missing reference gives null instead of an empty wrapper; the setters below map null
        // back to a null reference.
        return getEntity().getResourceDefinition() == null ? null : new ResourceDefinition(getEntity().getResourceDefinition());
    }

    public void setResourceDefinition(ResourceDefinition resourceDefinition) {
        getEntity().setResourceDefinition(resourceDefinition == null ? null : resourceDefinition.getEntity());
    }

    public InterfaceDefinition getInterfaceDefinition() {
        return getEntity().getInterfaceDefinition() == null ? null : new InterfaceDefinition(getEntity().getInterfaceDefinition());
    }

    public void setInterfaceDefinition(InterfaceDefinition interfaceDefinition) {
        getEntity().setInterfaceDefinition(interfaceDefinition == null ? null : interfaceDefinition.getEntity());
    }

    public String getVersionNumber() {
        return getEntity().getVersionNumber();
    }

    public void setVersionNumber(String versionNumber) {
        getEntity().setVersionNumber(versionNumber);
    }

    public String getSrcVersionNumber() {
        return getEntity().getSrcVersionNumber();
    }

    public void setSrcVersionNumber(String srcVersionNumber) {
        getEntity().setSrcVersionNumber(srcVersionNumber);
    }

    /** 1 design, 2 pilot, 3 production, 4 expired (see Workflow.getStatusLabel). */
    public int getLifeCycleStatus() {
        return getEntity().getLifeCycleStatus();
    }

    public void setLifeCycleStatus(int lifeCycleStatus) {
        getEntity().setLifeCycleStatus(lifeCycleStatus);
    }

    /** The workflow script (UTF-8 text), or null. */
    public String getJScript() {
        // Decodes the stored bytes as UTF-8; the setter takes raw bytes, so callers must encode
        // with UTF-8 for this to read back the same text.
        return getEntity().getJScript() == null ? null : new String(getEntity().getJScript(), StandardCharsets.UTF_8);
    }

    public void setJScript(byte[] jScript) {
        getEntity().setJScript(jScript);
    }

    public byte[] getDiagram() {
        return getEntity().getDiagram();
    }

    public void setDiagram(byte[] diagram) {
        getEntity().setDiagram(diagram);
    }

    public Date getCreatedDate() {
        return getEntity().getCreatedDate();
    }

    public void setCreatedDate(Date createdDate) {
        getEntity().setCreatedDate(createdDate);
    }

    public void setModifiedDate(Date modifiedDate) {
        getEntity().setModifiedDate(modifiedDate);
    }

    public Task getStartTask() {
        // The stored task entity is resolved through Task.getTask, not wrapped directly.
        return Task.getTask(getEntity().getStartTask());
    }

    public void setStartTask(Task startTask) {
        getEntity().setStartTask(startTask == null ? null : startTask.getEntity());
    }

    public Task getAbortTask() {
        return Task.getTask(getEntity().getAbortTask());
    }

    public void setAbortTask(Task abortTask) {
        getEntity().setAbortTask(abortTask == null ? null : abortTask.getEntity());
    }

    /** The tasks of the graph, in creation order. */
    public List<Task> getTasks() {
        // The cast requires this object to be a Workflow; the graph manager decides the order.
        return VDPManagers.getGraphManager().getTasks((Workflow) this);
    }

    /**
     * Deletes the forms and mails of the workflow and of its transitions, then its graph: inlets
     * and outlets, transitions, tasks and operator roles (the start and abort tasks must be
     * cleared first).
     */
    @Override
    public void onBeforeDelete(IContext context) {
        // The base class's deletion steps run before any of the workflow's dependents are removed.
        super.onBeforeDelete(context);
        EntityManager em = getEntityManager();
        // Subquery text shared by several statements; each statement binds the same :id parameter
        // to it.
        String tasks = "(select t.id from TaskEntity t where t.workflow.id = :id)";
        // The order follows the references: forms point at transition inlets and outlets, decision
        // tasks point at an inlet, inlets and outlets point at tasks. Each referencing row is
        // deleted or cleared before its target, and tasks go last.
        String[] statements = { "delete from FormEntity f where f.workflow.id = :id or f.transitionInlet.id in (select i.id from TransitionInletEntity i where i.task.id in " + tasks
                + ") or f.transitionOutlet.id in (select o.id from TransitionOutletEntity o where o.task.id in " + tasks + ")",
                "update DecisionTaskEntity t set t.uninterruptedTransitionInlet = null where t.workflow.id = :id",
                "delete from TransitionInletEntity i where i.task.id in " + tasks, "delete from TransitionOutletEntity o where o.task.id in " + tasks,
                "delete from TransitionEntity t where t.workflow.id = :id", "delete from TaskEntity t where t.workflow.id = :id" };
        for (String statement : statements) {
            // These are bulk statements, so per-entity callbacks and cascades are not applied and
            // entities already loaded in the persistence context are not updated.
            em.createQuery(statement).setParameter("id", getEntity().getId()).executeUpdate();
        }
        // Roles are loaded and removed individually, so unlike the bulk statements their removal
        // goes through the entity manager's normal remove handling.
        for (OperatorRoleEntity role : em.createQuery("select r from OperatorRoleEntity r where r.workflow.id = :id", OperatorRoleEntity.class).setParameter("id", getEntity().getId()).getResultList()) {
            em.remove(role);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two workflows are equal when both ids have the same long value; a workflow without an id
        // is equal to nothing, not even itself.
        return obj instanceof BaseWorkflow && getId() != null && getId().toLong() == ((BaseWorkflow) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        // Truncates the long id to an int, so equal ids give equal hashes; an unsaved workflow
        // hashes to 0.
        return getId() == null ? 0 : (int) getId().toLong();
    }
}

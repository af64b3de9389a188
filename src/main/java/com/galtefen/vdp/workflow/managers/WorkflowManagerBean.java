/*
 * Reads workflow containers, their versions and their documents from the persistence unit, and
 * wraps each entity in its domain object. Lookups by key turn the key into a long through its text
 * and return null when no row exists, while list queries sort by id. getNextMajorVersionNumber
 * builds on getWorkflows, and getChildWorkflows builds on the graph manager's task list.
 */
package com.galtefen.vdp.workflow.managers;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * The workflow manager, on the unit VDocPersistence. Lists come in creation order.
 */
@Stateless
public class WorkflowManagerBean implements WorkflowManagerLocal {

    /**
     * Looked up on each call from BaseDomain rather than injected, so every method uses whatever
     * entity manager BaseDomain gives for the unit at that moment.
     */
    private static EntityManager em() {
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
    }

    /** The container of a key (an IStorageKey, a number or its text), or null. */
    @Override
    public WorkflowContainer getWorkflowContainer(Object id) {
        // The key goes through toString and Long.valueOf. A null key therefore throws
        // NullPointerException, and text that is not a whole number throws NumberFormatException
        // before any query runs.
        WorkflowContainerEntity entity = em().find(WorkflowContainerEntity.class, Long.valueOf(id.toString()));
        return entity == null ? null : new WorkflowContainer(entity);
    }

    /** The workflow of a key (an IStorageKey, a number or its text), or null. */
    @Override
    public Workflow getWorkflow(Object id) {
        WorkflowEntity entity = em().find(WorkflowEntity.class, Long.valueOf(id.toString()));
        return entity == null ? null : new Workflow(entity);
    }

    @Override
    public List<Workflow> getWorkflows(WorkflowContainer workflowContainer) {
        List<Workflow> workflows = new ArrayList<Workflow>();
        for (WorkflowEntity entity : em().createQuery("select w from WorkflowEntity w where w.workflowContainer.id = :id order by w.id", WorkflowEntity.class)
                .setParameter("id", workflowContainer.getId().toLong()).getResultList()) {
            workflows.add(new Workflow(entity));
        }
        return workflows;
    }

    /** One more than the highest major number of the container's versions ("3.0" after "2.1"). */
    @Override
    public String getNextMajorVersionNumber(WorkflowContainer workflowContainer) {
        // Starts at zero, so a container with no versions yields "1.0". For the versions "1.2",
        // "2.1" and "2", the highest major is 2 and the result is "3.0".
        int major = 0;
        for (Workflow workflow : getWorkflows(workflowContainer)) {
            String version = workflow.getVersionNumber();
            // A version with no dot is taken whole as its major number.
            int dot = version.indexOf('.');
            major = Math.max(major, Integer.parseInt(dot < 0 ? version : version.substring(0, dot)));
        }
        return (major + 1) + ".0";
    }

    /** The workflows that the workflow's tasks embed, in task order; distinct: each once. */
    @Override
    public List<Workflow> getChildWorkflows(Workflow workflow, boolean distinct) {
        List<Workflow> children = new ArrayList<Workflow>();
        for (Task task : VDPManagers.getGraphManager().getTasks(workflow)) {
            if (task instanceof EmbeddedWorkflowTask) {
                Workflow child = ((EmbeddedWorkflowTask) task).getEmbeddedWorkflow();
                // Null embedded workflows are skipped. With distinct set, List.contains compares
                // through Workflow.equals, so a workflow embedded by two tasks appears once, at
                // the place of its first task.
                if (child != null && !(distinct && children.contains(child))) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    @Override
    public List<WorkflowInstance> getWorkflowInstances(Workflow workflow) {
        List<WorkflowInstance> instances = new ArrayList<WorkflowInstance>();
        for (WorkflowInstanceEntity entity : em().createQuery("select i from WorkflowInstanceEntity i where i.workflow.id = :id order by i.id", WorkflowInstanceEntity.class)
                .setParameter("id", workflow.getId().toLong()).getResultList()) {
            instances.add(new WorkflowInstance(entity));
        }
        return instances;
    }
}

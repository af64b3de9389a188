/*
 * Reads the tasks, transitions, inlets and outlets of workflow graphs and wraps each row in its
 * domain object. Every method fetches the entity manager through BaseDomain on each call, so the
 * bean keeps no state between calls. List queries are ordered by id. Lookups by a task and
 * transition pair take the first row returned and give null when none matches. getManualTasks and
 * getTransitionInletFromTaskInstance do not query on their own; they build on the other lookups.
 */
package com.galtefen.vdp.graph.managers;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.graph.entities.EmbeddedWorkflowTaskEntity;
import com.galtefen.vdp.graph.entities.TaskEntity;
import com.galtefen.vdp.graph.entities.TransitionInletEntity;
import com.galtefen.vdp.graph.entities.TransitionOutletEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The graph manager, on the unit VDocPersistence. Lists come in creation order.
 */
@Stateless
public class GraphManagerBean implements GraphManagerLocal {

    /**
     * Looked up on each call instead of being held in a field; it uses the same unit as
     * BaseDomain.
     */
    private static EntityManager em() {
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
    }

    /** The task of a key (an IStorageKey, a number or its text), or null. */
    @Override
    public Task getTask(Object id) {
        // The key goes through toString and then Long.valueOf, so a Long 7 and the text "7" both
        // find id 7. Text that is not a number throws NumberFormatException. A missing row makes
        // find return null, which is passed to Task.getTask unchanged.
        return Task.getTask(em().find(TaskEntity.class, Long.valueOf(id.toString())));
    }

    @Override
    public List<Task> getTasks(Workflow workflow) {
        List<Task> tasks = new ArrayList<Task>();
        // Filters on the workflow's id rather than on the entity, so only the domain workflow's id
        // is needed.
        for (TaskEntity entity : em().createQuery("select t from TaskEntity t where t.workflow.id = :id order by t.id", TaskEntity.class)
                .setParameter("id", workflow.getId().toLong()).getResultList()) {
            tasks.add(Task.getTask(entity));
        }
        return tasks;
    }

    @Override
    public List<ManualTask> getManualTasks(Workflow workflow) {
        List<ManualTask> tasks = new ArrayList<ManualTask>();
        // Filters the full task query, so the id order carries over to the manual tasks.
        for (Task task : getTasks(workflow)) {
            if (task instanceof ManualTask) {
                tasks.add((ManualTask) task);
            }
        }
        return tasks;
    }

    /** The tasks, of any workflow, that embed the given one. */
    @Override
    public List<EmbeddedWorkflowTask> getEmbeddedWorkflowTasks(Workflow embeddedWorkflow) {
        List<EmbeddedWorkflowTask> tasks = new ArrayList<EmbeddedWorkflowTask>();
        // Queries the subclass entity, so rows of other task kinds never match; the filter is on
        // the embedded workflow, not on the owning one.
        for (EmbeddedWorkflowTaskEntity entity : em().createQuery("select t from EmbeddedWorkflowTaskEntity t where t.embeddedWorkflow.id = :id order by t.id", EmbeddedWorkflowTaskEntity.class)
                .setParameter("id", embeddedWorkflow.getId().toLong()).getResultList()) {
            tasks.add(new EmbeddedWorkflowTask(entity));
        }
        return tasks;
    }

    @Override
    public TransitionInlet getTransitionInlet(Object id) {
        // Unlike getTask, this checks for a missing row and returns null instead of a wrapper.
        TransitionInletEntity entity = em().find(TransitionInletEntity.class, Long.valueOf(id.toString()));
        return entity == null ? null : new TransitionInlet(entity);
    }

    /** The inlet by which the task leaves through the transition, or null. */
    @Override
    public TransitionInlet getTransitionInlet(Task task, Transition transition) {
        // Both ids must match. If several rows share the pair, there is no order by, so which row
        // comes first is up to the database.
        List<TransitionInletEntity> inlets = em().createQuery("select i from TransitionInletEntity i where i.task.id = :task and i.transition.id = :transition", TransitionInletEntity.class)
                .setParameter("task", task.getId().toLong()).setParameter("transition", transition.getId().toLong()).getResultList();
        return inlets.isEmpty() ? null : new TransitionInlet(inlets.get(0));
    }

    @Override
    public TransitionInlet getTransitionInletFromTaskInstance(com.galtefen.vdp.activity.domain.TaskInstance taskInstance) {
        Transition transition = taskInstance.getTransition();
        // A task instance with no transition gives null without a query; otherwise its task and
        // transition are looked up as a pair.
        return transition == null ? null : getTransitionInlet(taskInstance.getTask(), transition);
    }

    @Override
    public List<TransitionInlet> getTransitionInlets(Task task) {
        List<TransitionInlet> inlets = new ArrayList<TransitionInlet>();
        for (TransitionInletEntity entity : em().createQuery("select i from TransitionInletEntity i where i.task.id = :id order by i.id", TransitionInletEntity.class)
                .setParameter("id", task.getId().toLong()).getResultList()) {
            inlets.add(new TransitionInlet(entity));
        }
        return inlets;
    }

    /** The outlet by which the transition leads to the task, or null. */
    @Override
    public TransitionOutlet getTransitionOutlet(Task task, Transition transition) {
        // Same pair lookup as for inlets: the first row wins, and an empty result gives null.
        List<TransitionOutletEntity> outlets = em().createQuery("select o from TransitionOutletEntity o where o.task.id = :task and o.transition.id = :transition", TransitionOutletEntity.class)
                .setParameter("task", task.getId().toLong()).setParameter("transition", transition.getId().toLong()).getResultList();
        return outlets.isEmpty() ? null : new TransitionOutlet(outlets.get(0));
    }

    @Override
    public List<TransitionOutlet> getTransitionOutletByTransition(Transition transition) {
        List<TransitionOutlet> outlets = new ArrayList<TransitionOutlet>();
        // Filters on the transition id only, so each outlet row of the transition appears once, in
        // id order.
        for (TransitionOutletEntity entity : em().createQuery("select o from TransitionOutletEntity o where o.transition.id = :id order by o.id", TransitionOutletEntity.class)
                .setParameter("id", transition.getId().toLong()).getResultList()) {
            outlets.add(new TransitionOutlet(entity));
        }
        return outlets;
    }
}

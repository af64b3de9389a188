package com.galtefen.vdp.activity.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdp.activity.entities.ActionTaskInstanceEntity;
import com.galtefen.vdp.activity.entities.DecisionTaskInstanceEntity;
import com.galtefen.vdp.activity.entities.TaskInstanceEntity;
import com.galtefen.vdp.activity.entities.TaskOperatorsEntity;
import com.galtefen.vdp.graph.domain.DecisionTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * An instance of a manual task: the users given it, one operator row each.
 */
public abstract class ManualTaskInstance extends TaskInstance {

    private static final long serialVersionUID = 1L;

    protected ManualTaskInstance(TaskInstanceEntity entity) {
        super(entity);
    }

    /** A started instance (status 2) of the task for the workflow instance, stored without operators. */
    public static ManualTaskInstance create(WorkflowInstance workflowInstance, ManualTask task) {
        TaskInstanceEntity entity = task instanceof DecisionTask ? new DecisionTaskInstanceEntity() : new ActionTaskInstanceEntity();
        entity.setWorkflowInstance((WorkflowInstanceEntity) getEntityObject(workflowInstance));
        entity.setTask(task.getEntity());
        entity.setStatus(2);
        entity.setCreationDate(new Date());
        ManualTaskInstance taskInstance = (ManualTaskInstance) QueryResult.toDomain(entity);
        taskInstance.saveNoEvents();
        entity.getWorkflowInstance().getTaskInstances().add(entity);
        return taskInstance;
    }

    /** Gives the instance to the fulfiller acting for the addressee: a row to do (status 1). */
    public TaskOperators addOperator(User fulfiller, User addressee) {
        return new TaskOperators(addOperatorEntity(fulfiller, addressee, 1));
    }

    private TaskOperatorsEntity addOperatorEntity(User fulfiller, User addressee, int status) {
        TaskOperatorsEntity operators = new TaskOperatorsEntity();
        operators.setTaskInstance(getEntity());
        operators.setFulfiller(TaskOperators.toEntity(fulfiller));
        operators.setAddressee(TaskOperators.toEntity(addressee));
        operators.setStatus(status);
        getEntity().getTaskOperators().add(operators);
        getEntityManager().persist(operators);
        return operators;
    }

    /**
     * The fulfiller acted for the addressee along the transition: their row to do is done (status 32;
     * a done row is added when they had none). When that ends the instance, it is done with the
     * transition, comment and date, and true is given.
     */
    public boolean fulfil(User fulfiller, User addressee, Transition transition, String comment, Date date) {
        TaskOperatorsEntity row = null;
        for (TaskOperatorsEntity operators : getEntity().getTaskOperators()) {
            if (operators.getStatus() == 1 && fulfiller.getId().toLong() == operators.getFulfiller().getId()
                    && addressee.getId().toLong() == operators.getAddressee().getId()) {
                row = operators;
                break;
            }
        }
        if (row == null) {
            addOperatorEntity(fulfiller, addressee, 32);
        } else {
            row.setStatus(32);
        }
        if (!isEnded(fulfiller, transition, date)) {
            return false;
        }
        getEntity().setStatus(32);
        getEntity().setEndDate(date);
        getEntity().setTransition(transition.getEntity());
        getEntity().setComment(comment);
        return true;
    }

    /** Whether the action of the fulfiller ends the instance: one action ends it. */
    protected boolean isEnded(User fulfiller, Transition transition, Date date) {
        return true;
    }

    @Override
    public ManualTask getTask() {
        return (ManualTask) super.getTask();
    }

    public List<TaskOperators> getTaskOperators() {
        List<TaskOperators> result = new ArrayList<TaskOperators>();
        for (TaskOperatorsEntity operators : getEntity().getTaskOperators()) {
            result.add(new TaskOperators(operators));
        }
        return result;
    }

    /** The users who can act on the instance now: the fulfillers of the rows to do (status 1). */
    public Collection<User> getOperators() {
        return getFulfillers(1);
    }

    /** The users who acted: the fulfillers of the rows done (status 32). */
    public Collection<User> getFulfillers() {
        return getFulfillers(32);
    }

    private Collection<User> getFulfillers(int status) {
        List<User> result = new ArrayList<User>();
        for (TaskOperatorsEntity operators : getEntity().getTaskOperators()) {
            if (operators.getStatus() == status) {
                result.add((User) QueryResult.toDomain(operators.getFulfiller()));
            }
        }
        return result;
    }
}

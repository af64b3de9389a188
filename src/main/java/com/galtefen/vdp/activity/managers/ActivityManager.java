/*
 * Declares the operations on task instances, their operator rows and the history of manual actions
 * of a workflow instance, plus one that moves activities from replaced users to a substitute. The
 * EJB Local and Remote views extend it without adding members.
 */
package com.galtefen.vdp.activity.managers;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.activity.structures.ManualActionDesc;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * The activity manager: task instances, their operators and the history of actions.
 */
public interface ActivityManager {

    List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance);

    /**
     * status takes the task instance codes, for example 2 for started, 32 for done and 128 for
     * aborted.
     */
    List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance, int status);

    /**
     * BaseActivityManagerBean parses the text of the key as a long and returns null for a null
     * key.
     */
    TaskInstance getTaskInstance(Object key);

    List<ManualActionDesc> getManualActions(ManualTaskInstance taskInstance);

    List<IResourceHistory.IEvent> getManualActions(WorkflowInstance workflowInstance);

    Optional<TaskInstance> getFirstStartedTaskInstanceByOperator(User operator, WorkflowInstance workflowInstance);

    List<User> getPastActors(ManualTaskInstance taskInstance);

    List<User> getPastActors(WorkflowInstance workflowInstance);

    List<ManualTaskInstance> getManualTaskInstancesForView(Long workflowInstanceId, int status);

    List<ManualTask> getManualTasksForView(Long workflowInstanceId, int status);

    Collection<TaskOperators> getTaskOperatorsForView(Long workflowInstanceId, int taskInstanceStatus);

    /**
     * Takes a second status that applies to the operator rows themselves, whose codes are 1 for to
     * do and 32 for done.
     */
    Collection<TaskOperators> getTaskOperatorsForView(Long workflowInstanceId, int taskInstanceStatus, int taskOperatorsStatus);

    Integer replaceUserActivities(Long workflowInstanceId, List<Long> rolesId, List<Long> replacedUsersId, Long substituteId);
}

/*
 * Builds the activity history and operator lists of workflow instances, and swaps users in task
 * operator rows. The read methods collect ManualActionDesc objects from manual task instances,
 * together with workflow events, into a TreeMap keyed by epoch milliseconds, so the order comes
 * from SortComparator and not from the order of the loops. The view methods filter task instances
 * by workflow instance id and status, using JPQL, raw JDBC through SQL/SQLQuery, or QueryResult.
 * replaceUserActivities runs in a REQUIRED transaction and descends workflow, then task instance,
 * then operator row, rewriting or deleting rows in place.
 */
package com.galtefen.vdp.activity.managers;

import com.galtefen.commons.comparators.SortComparator;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ActionTaskInstance;
import com.galtefen.vdp.activity.domain.ApplicationTaskInstance;
import com.galtefen.vdp.activity.domain.Choice;
import com.galtefen.vdp.activity.domain.DecisionTaskInstance;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.activity.entities.TaskInstanceEntity;
import com.galtefen.vdp.activity.entities.TaskOperatorsEntity;
import com.galtefen.vdp.activity.structures.ManualActionDesc;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.entities.ActionTaskEntity;
import com.galtefen.vdp.role.entities.OperatorRoleEntity;
import com.galtefen.vdp.storage.tool.SQL;
import com.galtefen.vdp.storage.tool.SQLQuery;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;

@Stateless
public class ActivityManagerBean extends BaseActivityManagerBean implements
        ActivityManagerLocal, ActivityManagerRemote {

    private static final long serialVersionUID = 1L;

    /**
     * Entries are keyed by the action date in milliseconds, so a later put with the same time
     * replaces the earlier entry. A null task instance gives an empty list rather than an
     * exception.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ManualActionDesc> getManualActions(ManualTaskInstance taskInstance) {
        // Must be sort by date when If there are more than one.
        Map<Long, ManualActionDesc> sortedResult = new TreeMap<Long, ManualActionDesc>(
                new SortComparator());

        if (taskInstance != null) {
            fillEventDescs(taskInstance, sortedResult);
        }

        return (new ArrayList<ManualActionDesc>(sortedResult.values()));
    }

    /**
     * Returns the first instance, in the order getManualTaskInstances gives for the argument 2,
     * whose operator collection contains the user. The match relies on User equality inside that
     * collection; if none matches the result is empty.
     */
    public Optional<TaskInstance> getFirstStartedTaskInstanceByOperator(User operator,
            WorkflowInstance workflowInstance) {
        for (ManualTaskInstance activity : getManualTaskInstances(workflowInstance, 2)) {
            if (activity.getOperators().contains(operator)) {
                return Optional.of(activity);
            }
        }
        return Optional.empty();
    }

    /**
     * Adds one entry per manual action of the instance to the shared map. Action and application
     * instances add at most one entry, and only at status 32 or 128. Decision instances add one
     * entry per choice that has a transition inlet. Any other subtype throws, so a new
     * ManualTaskInstance subtype must get a branch here and in getPastActors.
     */
    private void fillEventDescs(ManualTaskInstance taskInstance,
            Map<Long, ? super ManualActionDesc> sortedResult) {
        if (taskInstance instanceof ActionTaskInstance) {
            // Several manual actions are possible only on decision activities
            if (taskInstance.getStatus() == 32
                    || taskInstance.getStatus() == 128) {
                TransitionInlet transitionInlet = VDPManagers.getGraphManager()
                        .getTransitionInletFromTaskInstance(taskInstance);
                ManualActionDesc actionDesc;
                // Without a transition inlet the description is built from the instance alone.
                if (transitionInlet != null) {
                    actionDesc = new ManualActionDesc((ActionTaskInstance) taskInstance,
                            transitionInlet);
                } else {
                    actionDesc = new ManualActionDesc((ActionTaskInstance) taskInstance);
                }
                sortedResult.put(new Long(actionDesc.getDate().getTime()), actionDesc);
            }
        } else if (taskInstance instanceof ApplicationTaskInstance) {
            // Several manual actions are possible only on decision activities
            if (taskInstance.getStatus() == 32
                    || taskInstance.getStatus() == 128) {
                TransitionInlet transitionInlet = VDPManagers.getGraphManager()
                        .getTransitionInletFromTaskInstance(taskInstance);
                ManualActionDesc actionDesc;
                if (transitionInlet != null) {
                    actionDesc = new ManualActionDesc(
                            (ApplicationTaskInstance) taskInstance, transitionInlet);
                } else {
                    actionDesc = new ManualActionDesc(
                            (ApplicationTaskInstance) taskInstance);
                }
                sortedResult.put(new Long(actionDesc.getDate().getTime()), actionDesc);
            }
        } else if (taskInstance instanceof DecisionTaskInstance) {
            // Several manual actions are possible only on decision activities
            DecisionTaskInstance decisionTaskInstance = (DecisionTaskInstance) taskInstance;
            ManualTask task = taskInstance.getTask();

            // A choice whose transition has no inlet on this task adds nothing, and the loop
            // continues with the next choice.
            for (Choice choice : decisionTaskInstance.getChoices()) {
                TransitionInlet transitionInlet = VDPManagers.getGraphManager()
                        .getTransitionInlet(task, choice.getTransition());
                if (transitionInlet == null) {
                    continue;
                }

                ManualActionDesc actionDesc = new ManualActionDesc(decisionTaskInstance,
                        choice, transitionInlet);
                sortedResult.put(new Long(actionDesc.getDate().getTime()), actionDesc);
            }

            // Status 128 also adds an entry for the instance itself, on top of its choices. With
            // two choices at different times, the map then holds three entries.
            if (decisionTaskInstance.getStatus() == 128) {
                ManualActionDesc actionDesc = new ManualActionDesc(decisionTaskInstance);
                sortedResult.put(new Long(actionDesc.getDate().getTime()), actionDesc);
            }
        } else {
            throw new RuntimeException("Unknown ManualTaskInstance type.");
        }
    }

    /**
     * The map is passed and filled through raw casts, so ManualActionDesc values and Event values
     * share one map. Their keys compete: an event at the same millisecond as an action replaces
     * it, because events are put after the task instances.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<IResourceHistory.IEvent> getManualActions(WorkflowInstance workflowInstance) {
        Map<Long, IResourceHistory.IEvent> sortedResult = new TreeMap<Long, IResourceHistory.IEvent>(
                new SortComparator());

        if (workflowInstance != null) {
            // The call goes through VDPManagers.getActivityManager() and not this, so it runs
            // through the manager looked up there.
            for (ManualTaskInstance taskInstance : VDPManagers.getActivityManager()
                    .getManualTaskInstances(workflowInstance)) {
                fillEventDescs(taskInstance, (Map) sortedResult);
            }

            for (Event workflowEvent : workflowInstance.getEvents()) {
                ((Map) sortedResult).put(workflowEvent.getDate().getTime(), workflowEvent);
            }
        }

        return (new ArrayList<IResourceHistory.IEvent>(sortedResult.values()));
    }

    /**
     * Action and application instances give at most one user. At status 32 this is the first
     * fulfiller returned by the iterator, so that collection must not be empty. At status 128 it
     * is the workflow instance's aborter. Other statuses give an empty list. Decision instances
     * give one fulfiller per choice, so repeated choices by the same user show up as duplicates.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<User> getPastActors(ManualTaskInstance taskInstance) {
        List<User> result = new ArrayList<User>();

        if (taskInstance != null) {
            if (taskInstance instanceof ActionTaskInstance
                    || taskInstance instanceof ApplicationTaskInstance) {
                // Several manual actions are possible only on decision
                // activities
                if (taskInstance.getStatus() == 32) {
                    result.add(taskInstance.getFulfillers().iterator().next());
                } else if (taskInstance.getStatus() == 128) {
                    result.add(taskInstance.getWorkflowInstance().getAborter());
                }
            } else if (taskInstance instanceof DecisionTaskInstance) {
                DecisionTaskInstance decisionTaskInstance = (DecisionTaskInstance) taskInstance;
                for (Choice choice : decisionTaskInstance.getChoices()) {
                    result.add(choice.getFulfiller());
                }
            } else {
                throw new RuntimeException("Unknown ManualTaskInstance type.");
            }
        }

        return (result);
    }

    /**
     * A HashSet merges users found both in task instances and in workflow events, so each user
     * appears once. The order of the returned list follows the set and is not stable.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<User> getPastActors(WorkflowInstance workflowInstance) {
        Set<User> result = new HashSet<User>();

        if (workflowInstance != null) {
            for (ManualTaskInstance taskInstance : getManualTaskInstances(workflowInstance)) {
                result.addAll(getPastActors(taskInstance));
            }
            for (Event event : workflowInstance.getEvents()) {
                result.add(event.getFulfiller());
            }
        }

        return new ArrayList<User>(result);
    }

    /**
     * Runs two JPQL queries, one for action and one for decision task instances, and appends their
     * results in that order. Both use the same id and status, with the status converted by
     * BaseDomain.getEntityObject. A null id throws IllegalArgumentException before any query runs.
     */
    @SuppressWarnings("unchecked")
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ManualTaskInstance> getManualTaskInstancesForView(Long workflowInstanceId,
            int status) {
        if (workflowInstanceId == null) {
            throw new IllegalArgumentException(
                    "getManualTaskInstancesForView : workflowInstanceId parameter should not be null");
        }

        List<ManualTaskInstance> ret = new ArrayList<ManualTaskInstance>();

        Query queryActionTaskInstanceEntity = em
                .createQuery("SELECT table FROM ActionTaskInstanceEntity AS table WHERE table.workflowInstance.id = :workflowInstanceId AND table.status = :status");
        queryActionTaskInstanceEntity.setParameter("workflowInstanceId", workflowInstanceId);
        queryActionTaskInstanceEntity.setParameter("status",
                BaseDomain.getEntityObject(status));
        // The second argument of getListResult is null here and in the decision query.
        ret.addAll(getListResult(queryActionTaskInstanceEntity, null));

        Query queryDecisionTaskInstanceEntity = em
                .createQuery("SELECT table FROM DecisionTaskInstanceEntity AS table WHERE table.workflowInstance.id = :workflowInstanceId AND table.status = :status");
        queryDecisionTaskInstanceEntity.setParameter("workflowInstanceId", workflowInstanceId);
        queryDecisionTaskInstanceEntity.setParameter("status",
                BaseDomain.getEntityObject(status));
        ret.addAll(getListResult(queryDecisionTaskInstanceEntity, null));

        return ret;
    }

    /**
     * Reads task_id from vdp_task_instance through JDBC, then resolves each id with the graph
     * manager. Ids whose task is not a ManualTask are dropped. The same task appears once per
     * matching instance, so duplicates are possible.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ManualTask> getManualTasksForView(Long workflowInstanceId, int status) {
        if (workflowInstanceId == null) {
            throw new IllegalArgumentException(
                    "getManualTasksForView : workflowInstanceId parameter should not be null");
        }

        SQLQuery query = new SQLQuery("vdp_task_instance", "task_id");
        query.addConstraint("workflowInstance_id", workflowInstanceId, Types.NUMERIC);
        query.addConstraint("status", status, Types.NUMERIC);

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // SQLException is wrapped in VDocException. The finally block closes the result set, then
        // the statement, then the connection, whether the method returns or throws.
        try {
            connection = SQL.getConnection();
            ps = SQL.select(connection, query);
            rs = ps.executeQuery();
            List<ManualTask> ret = new ArrayList<ManualTask>();
            while (rs.next()) {
                Task task = VDPManagers.getGraphManager().getTask(rs.getObject(1));
                if (task instanceof ManualTask) {
                    ret.add((ManualTask) task);
                }
            }
            return ret;
        } catch (SQLException e) {
            throw new VDocException(e);
        } finally {
            SQL.closeResultSet(rs);
            SQL.closeStatement(ps);
            SQL.closeConnection(connection);
        }
    }

    /**
     * Selects the fulfiller of every TaskOperatorsEntity whose task instance belongs to the
     * workflow instance and has the given status. Each fulfiller is wrapped in a new
     * TaskOperators, so the result holds no other fields of the stored rows.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<TaskOperators> getTaskOperatorsForView(Long workflowInstanceId,
            int taskInstanceStatus) {
        if (workflowInstanceId == null) {
            throw new IllegalArgumentException(
                    "getTaskOperatorsForView : workflowInstanceId parameter should not be null");
        }

        QueryResult<User> result = new QueryResult<User>(
                "VDocPersistence",
                "SELECT table.fulfiller FROM TaskOperatorsEntity AS table WHERE "
                        + "table.taskInstance.workflowInstance.id = :workflowInstanceId AND "
                        + "table.taskInstance.status = :taskInstanceStatus", null);
        result.addParameter("workflowInstanceId", workflowInstanceId);
        result.addParameter("taskInstanceStatus", taskInstanceStatus);

        List<TaskOperators> ret = new ArrayList<TaskOperators>();
        for (User fulfiller : result) {
            ret.add(new TaskOperators(fulfiller));
        }

        return ret;
    }

    /**
     * Same as the two-argument form, but also requires the operator row's own status to equal
     * taskOperatorsStatus.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<TaskOperators> getTaskOperatorsForView(Long workflowInstanceId,
            int taskInstanceStatus, int taskOperatorsStatus) {
        if (workflowInstanceId == null) {
            throw new IllegalArgumentException(
                    "getTaskOperatorsForView : workflowInstanceId parameter should not be null");
        }

        QueryResult<User> result = new QueryResult<User>(
                "VDocPersistence",
                "SELECT table.fulfiller FROM TaskOperatorsEntity AS table WHERE "
                        + "table.taskInstance.workflowInstance.id = :workflowInstanceId AND "
                        + "table.taskInstance.status = :taskInstanceStatus AND table.status = :taskOperatorsStatus",
                null);
        result.addParameter("workflowInstanceId", workflowInstanceId);
        result.addParameter("taskInstanceStatus", taskInstanceStatus);
        result.addParameter("taskOperatorsStatus", taskOperatorsStatus);

        List<TaskOperators> ret = new ArrayList<TaskOperators>();
        for (User fulfiller : result) {
            ret.add(new TaskOperators(fulfiller));
        }

        return ret;
    }

    /**
     * The count is the number of task instances whose action task role is in rolesId. It includes
     * instances where none of their operator rows names a replaced user. All changes happen in the
     * caller's transaction, or a new one if there is none.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Integer replaceUserActivities(Long workflowInstanceId, List<Long> rolesId,
            List<Long> replacedUsersId, Long substituteId) {
        Integer tasksTreated = 0;

        WorkflowInstanceEntity workflowInstanceEntity = em.find(WorkflowInstanceEntity.class,
                workflowInstanceId);

        for (TaskInstanceEntity taskInstanceEntity : workflowInstanceEntity.getTaskInstances()) {
            if (isTaskInstanceWithRoles(rolesId, taskInstanceEntity)) {
                substituteInTaskInstance(replacedUsersId, substituteId, taskInstanceEntity);
                tasksTreated++;
            }
        }
        return tasksTreated;
    }

    /**
     * em.find returns null when no ActionTaskEntity shares the task id, and that case gives false.
     * EntityNotFoundException, which can be raised when a lazy reference cannot be loaded, also
     * gives false, so only action tasks can match a role.
     */
    private boolean isTaskInstanceWithRoles(List<Long> rolesId,
            TaskInstanceEntity taskInstanceEntity) {
        boolean taskInstanceWithRoles = false;
        try {
            ActionTaskEntity actionTaskEntity = em.find(ActionTaskEntity.class,
                    taskInstanceEntity.getTask().getId());
            if (actionTaskEntity != null) {
                OperatorRoleEntity operatorRoleEntity = actionTaskEntity.getOperatorRole();
                Long operatorRoleEntityId = operatorRoleEntity.getId();

                if (rolesId.contains(operatorRoleEntityId)) {
                    taskInstanceWithRoles = true;
                }
            }
        } catch (EntityNotFoundException e) {
            // The task is not an actionTask
        }
        return taskInstanceWithRoles;
    }

    /**
     * The presence check runs once, before the loop, over the rows as they are at that point. Rows
     * rewritten inside the loop therefore do not change the decision for later rows.
     */
    private void substituteInTaskInstance(List<Long> replacedUsersId, Long substituteId,
            TaskInstanceEntity taskInstanceEntity) {
        boolean taskInstanceEntityContainsTheSubstitute = isUserInTaskInstanceOperators(substituteId,
                taskInstanceEntity);

        for (TaskOperatorsEntity taskOperatorsEntity : taskInstanceEntity.getTaskOperators()) {
            Long addresseeId = taskOperatorsEntity.getAddressee().getId();
            Long fulfillerId = taskOperatorsEntity.getFulfiller().getId();
            substituteInTaskOperator(replacedUsersId, substituteId,
                    taskInstanceEntityContainsTheSubstitute, taskOperatorsEntity.getId(), addresseeId,
                    fulfillerId);
        }
    }

    /**
     * Rows where neither the addressee nor the fulfiller is replaced are left alone. Take replaced
     * [5] and substitute 9, with a row of addressee 5 and fulfiller 7. If the instance already has
     * a row where 9 is both fulfiller and addressee, this row is deleted. Otherwise its addressee
     * becomes 9 and its fulfiller stays 7. A row where addressee equals fulfiller is always
     * rewritten and never deleted.
     */
    private void substituteInTaskOperator(List<Long> replacedUsersId, Long substituteId,
            boolean taskInstanceEntityContainsTheSubstitute, Long taskOperatorsEntityId,
            Long addresseeId, Long fulfillerId) {
        if (replacedUsersId.contains(addresseeId) || replacedUsersId.contains(fulfillerId)) {
            if (!fulfillerId.equals(addresseeId)) {
                if (taskInstanceEntityContainsTheSubstitute) {
                    removeTaskOperatorById(taskOperatorsEntityId);
                } else {
                    substituteUserInTaskOperator(replacedUsersId, substituteId,
                            taskOperatorsEntityId, addresseeId, fulfillerId);
                }
            } else {
                substituteUserInTaskOperator(replacedUsersId, substituteId, taskOperatorsEntityId,
                        addresseeId, fulfillerId);
            }
        }
    }

    /**
     * Loads the domain TaskOperators by id and sets the substitute on each side whose id is in
     * replacedUsersId. A row with 5 on both sides gets 9 on both sides. save() then persists the
     * change.
     */
    private void substituteUserInTaskOperator(List<Long> replacedUsersId, Long substituteId,
            Long taskOperatorsEntityId, Long addresseeId, Long fulfillerId) {
        TaskOperators taskOperators = getTaskOperators(taskOperatorsEntityId);
        User substitute = VDocManagers.getDirectoryManager().getUser(substituteId);
        if (replacedUsersId.contains(fulfillerId)) {
            taskOperators.setFulfiller(substitute);
        }
        if (replacedUsersId.contains(addresseeId)) {
            taskOperators.setAddressee(substitute);
        }
        taskOperators.save();
    }

    private void removeTaskOperatorById(Long taskOperatorsEntityId) {
        TaskOperators taskOperators = getTaskOperators(taskOperatorsEntityId);
        taskOperators.delete();
    }

    /**
     * Counts as present only a row where the substitute is both fulfiller and addressee. A row
     * where the substitute is only one of them does not count, so such rows still lead to
     * rewriting rather than deletion.
     */
    private boolean isUserInTaskInstanceOperators(Long substituteId,
            TaskInstanceEntity taskInstanceEntity) {
        boolean taskInstanceEntityContainsTheSubstitute = false;
        for (TaskOperatorsEntity taskOperatorsEntity : taskInstanceEntity.getTaskOperators()) {
            if (taskOperatorsEntity.getFulfiller().getId().equals(substituteId)
                    && taskOperatorsEntity.getAddressee().getId().equals(substituteId)) {
                taskInstanceEntityContainsTheSubstitute = true;
                break;
            }
        }
        return taskInstanceEntityContainsTheSubstitute;
    }

}

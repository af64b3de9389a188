package com.galtefen.vdp.activity.managers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.activity.entities.TaskInstanceEntity;
import com.galtefen.vdp.activity.entities.TaskOperatorsEntity;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * Base of the activity manager: task instances and their operator rows on the unit VDocPersistence.
 */
public abstract class BaseActivityManagerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @PersistenceContext(unitName = "VDocPersistence")
    protected EntityManager em;

    /** The results of the query as domain objects; at most maxResults of them unless it is null. */
    @SuppressWarnings("unchecked")
    protected <T> List<T> getListResult(Query query, Integer maxResults) {
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        List<T> result = new ArrayList<T>();
        for (Object entity : query.getResultList()) {
            result.add((T) QueryResult.toDomain(entity));
        }
        return result;
    }

    /** The manual task instances of a workflow instance, in the order they were made. */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance) {
        return getListResult(em.createQuery("SELECT table FROM TaskInstanceEntity AS table WHERE table.workflowInstance.id = :id ORDER BY table.id")
                .setParameter("id", workflowInstance.getId().toLong()), null);
    }

    /** The manual task instances of a workflow instance in a status, in the order they were made. */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<ManualTaskInstance> getManualTaskInstances(WorkflowInstance workflowInstance, int status) {
        return getListResult(em.createQuery("SELECT table FROM TaskInstanceEntity AS table WHERE table.workflowInstance.id = :id AND table.status = :status ORDER BY table.id")
                .setParameter("id", workflowInstance.getId().toLong()).setParameter("status", status), null);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskOperators getTaskOperators(Long id) {
        TaskOperatorsEntity entity = em.find(TaskOperatorsEntity.class, id);
        return entity == null ? null : new TaskOperators(entity);
    }

    /** The task instance of a key (an IStorageKey, a number or its text), or null. */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskInstance getTaskInstance(Object key) {
        return key == null ? null : (TaskInstance) QueryResult.toDomain(em.find(TaskInstanceEntity.class, Long.valueOf(key.toString())));
    }
}

package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdp.activity.entities.TaskOperatorsEntity;

/**
 * One operator row of a task instance: the fulfiller acts for the addressee (delegated when they differ).
 */
public class TaskOperators extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public TaskOperators(TaskOperatorsEntity entity) {
        super(entity);
    }

    /** A row carrying only its fulfiller. */
    public TaskOperators(User fulfiller) {
        this(new TaskOperatorsEntity());
        setFulfiller(fulfiller);
    }

    public TaskOperatorsEntity getEntity() {
        return (TaskOperatorsEntity) entity;
    }

    public User getFulfiller() {
        return (User) QueryResult.toDomain(getEntity().getFulfiller());
    }

    public void setFulfiller(User fulfiller) {
        getEntity().setFulfiller(toEntity(fulfiller));
    }

    public User getAddressee() {
        return (User) QueryResult.toDomain(getEntity().getAddressee());
    }

    public void setAddressee(User addressee) {
        getEntity().setAddressee(toEntity(addressee));
    }

    public boolean isDelegated() {
        return getEntity().getAddressee() != null && !getEntity().getAddressee().getId().equals(getEntity().getFulfiller().getId());
    }

    /** The row of a directory user as operator rows refer to it. */
    static UserEntity toEntity(User user) {
        return user == null ? null : getEntityManager(PERSISTENCE_UNIT).find(UserEntity.class, user.getId().toLong());
    }
}

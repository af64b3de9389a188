package com.galtefen.vdp.activity.entities;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;

/**
 * One operator row of a task instance: the user who acts (fulfiller) for the user the task was given to
 * (addressee; another user when delegated). Status 1 = to do, 32 = done.
 */
@Entity
@Table(name = "vdp_task_operators")
public class TaskOperatorsEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "taskInstance_id")
    private TaskInstanceEntity taskInstance;

    @ManyToOne
    @JoinColumn(name = "fulfiller_id")
    private UserEntity fulfiller;

    @ManyToOne
    @JoinColumn(name = "addressee_id")
    private UserEntity addressee;

    private int status;

    public void setTaskInstance(TaskInstanceEntity taskInstance) {
        this.taskInstance = taskInstance;
    }

    public UserEntity getFulfiller() {
        return fulfiller;
    }

    public void setFulfiller(UserEntity fulfiller) {
        this.fulfiller = fulfiller;
    }

    public UserEntity getAddressee() {
        return addressee;
    }

    public void setAddressee(UserEntity addressee) {
        this.addressee = addressee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

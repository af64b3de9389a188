/*
 * Persistent row of table vdp_choice that links a decision task instance, the transition chosen
 * and the user who chose it, with a timestamp. It is filled once by the full constructor and then
 * only read, since it has no setters.
 */
package com.galtefen.vdp.activity.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.graph.entities.TransitionEntity;

/**
 * The stored choice of one operator of a decision task instance: the transition taken, by whom, when.
 */
@Entity
@Table(name = "vdp_choice")
public class ChoiceEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Owning side of the link, kept in taskInstance_id. This class offers no getter for it.
     */
    @ManyToOne
    @JoinColumn(name = "taskInstance_id")
    private DecisionTaskInstanceEntity taskInstance;

    @ManyToOne
    @JoinColumn(name = "transition_id")
    private TransitionEntity transition;

    /**
     * The fulfiller maps directly to the directory User type, joined by fulfiller_id.
     */
    @ManyToOne
    @JoinColumn(name = "fulfiller_id")
    private User fulfiller;

    /**
     * Stored with both date and time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;

    /**
     * No-argument constructor that JPA uses when it loads rows.
     */
    public ChoiceEntity() {
    }

    public ChoiceEntity(DecisionTaskInstanceEntity taskInstance, TransitionEntity transition, User fulfiller, Date date) {
        this.taskInstance = taskInstance;
        this.transition = transition;
        this.fulfiller = fulfiller;
        this.date = date;
    }

    public TransitionEntity getTransition() {
        return transition;
    }

    public User getFulfiller() {
        return fulfiller;
    }

    public Date getDate() {
        return date;
    }
}

/*
 * Maps the decision kind of task instance onto the shared task-instance table, as rows with
 * discriminator value decision, and adds the ordered set of choices made on it.
 */
package com.galtefen.vdp.activity.entities;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * The stored state of an instance of a decision task: the choices its operators made.
 */
@Entity
@DiscriminatorValue("decision")
public class DecisionTaskInstanceEntity extends TaskInstanceEntity {

    private static final long serialVersionUID = 1L;

    /**
     * With cascade ALL, persisting, merging or removing the instance does the same to its choices.
     * ChoiceEntity.taskInstance owns the link, so a choice added here must also point back to this
     * instance.
     */
    @OneToMany(mappedBy = "taskInstance", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @OrderBy("id")
    private Set<ChoiceEntity> choices = new LinkedHashSet<ChoiceEntity>();

    public Set<ChoiceEntity> getChoices() {
        // Returns the live set rather than a copy, so adding to it changes what the next flush
        // cascades.
        return choices;
    }
}

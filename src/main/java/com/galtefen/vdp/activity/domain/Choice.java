/*
 * Read-only domain view of one stored choice, with each getter reading the ChoiceEntity it wraps.
 */
package com.galtefen.vdp.activity.domain;

import java.util.Date;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.entities.ChoiceEntity;
import com.galtefen.vdp.graph.domain.Transition;

/**
 * The choice of one operator of a decision task instance.
 */
public class Choice extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Choice(ChoiceEntity entity) {
        super(entity);
    }

    public Transition getTransition() {
        return (Transition) QueryResult.toDomain(((ChoiceEntity) entity).getTransition());
    }

    public User getFulfiller() {
        return ((ChoiceEntity) entity).getFulfiller();
    }

    public Date getDate() {
        return ((ChoiceEntity) entity).getDate();
    }
}

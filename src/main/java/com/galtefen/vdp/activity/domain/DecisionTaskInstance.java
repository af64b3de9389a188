package com.galtefen.vdp.activity.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.entities.ChoiceEntity;
import com.galtefen.vdp.activity.entities.DecisionTaskInstanceEntity;
import com.galtefen.vdp.graph.domain.Transition;

/**
 * An instance of a decision task: each operator makes a choice.
 */
public class DecisionTaskInstance extends ManualTaskInstance {

    private static final long serialVersionUID = 1L;

    public DecisionTaskInstance(DecisionTaskInstanceEntity entity) {
        super(entity);
    }

    /** Each action is a choice; the instance ends when no operator has it to do any more. */
    @Override
    protected boolean isEnded(User fulfiller, Transition transition, Date date) {
        ((DecisionTaskInstanceEntity) entity).getChoices().add(
                new ChoiceEntity((DecisionTaskInstanceEntity) entity, transition.getEntity(), fulfiller, date));
        return getOperators().isEmpty();
    }

    public List<Choice> getChoices() {
        List<Choice> result = new ArrayList<Choice>();
        for (ChoiceEntity choice : ((DecisionTaskInstanceEntity) entity).getChoices()) {
            result.add(new Choice(choice));
        }
        return result;
    }
}

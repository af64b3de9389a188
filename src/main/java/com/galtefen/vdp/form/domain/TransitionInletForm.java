package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.graph.domain.TransitionInlet;

/**
 * The form of the transition wizard of a transition inlet, named after the inlet; it may name
 * another form for mobile edition.
 */
public class TransitionInletForm extends Form {

    private static final long serialVersionUID = 1L;

    public TransitionInletForm(FormEntity entity) {
        super(entity);
    }

    public TransitionInletForm(String name, TransitionInlet transitionInlet) {
        super(name);
        getEntity().setTransitionInlet(transitionInlet.getEntity());
    }

    public String getMobileEditFormName() {
        return getEntity().getMobileEditFormName();
    }
}

package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.graph.domain.TransitionOutlet;

/**
 * A mail sent when a transition leads to a task: its subject and body (the form XML), whether it
 * is sent, and its type (2: to the operators of the task reached).
 */
public class MailForm extends Form {

    private static final long serialVersionUID = 1L;

    public MailForm(FormEntity entity) {
        super(entity);
    }

    protected MailForm(String name) {
        super(name);
    }

    public MailForm(String name, TransitionOutlet transitionOutlet, int type) {
        super(name);
        getEntity().setTransitionOutlet(transitionOutlet.getEntity());
        getEntity().setType(type);
    }

    public boolean isActive() {
        return getEntity().isActive();
    }

    public void setActive(boolean active) {
        getEntity().setActive(active);
    }

    public String getSubject() {
        return getEntity().getSubject();
    }

    public void setSubject(String subject) {
        getEntity().setSubject(subject);
    }
}

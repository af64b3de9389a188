package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * A complementary information mail, sent when a transition leads to a task or when a resource is
 * created, to the users, groups or addresses of a document property and to extra addresses.
 */
public class ComplementaryInfoMailForm extends MailForm {

    private static final long serialVersionUID = 1L;

    public ComplementaryInfoMailForm(FormEntity entity) {
        super(entity);
    }

    public ComplementaryInfoMailForm(String name, TransitionOutlet transitionOutlet) {
        super(name);
        getEntity().setTransitionOutlet(transitionOutlet.getEntity());
    }

    public ComplementaryInfoMailForm(String name, ResourceDefinition resourceDefinition) {
        super(name);
        getEntity().setResourceDefinition(resourceDefinition.getEntity());
    }

    public Property getDestProperty() {
        return getEntity().getDestProperty() == null ? null : new Property(getEntity().getDestProperty());
    }

    public void setDestProperty(Property destProperty) {
        getEntity().setDestProperty(destProperty == null ? null : destProperty.getEntity());
    }

    public String getDestEmails() {
        return getEntity().getDestEmails();
    }

    public void setDestEmails(String destEmails) {
        getEntity().setDestEmails(destEmails);
    }
}

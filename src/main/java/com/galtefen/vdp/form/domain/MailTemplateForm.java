/*
 * Wraps a form entity whose kind is MailTemplateForm. The constructor chain through WorkflowForm
 * and Form stores getClass().getSimpleName() as the kind and links the workflow, so Form.getForm
 * rebuilds this class from a loaded entity. Subject and original styles are read and written
 * straight on the shared FormEntity fields.
 */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A mail template of a workflow (delay, reminder, delegation, ... mails): subject, body and styles.
 */
public class MailTemplateForm extends WorkflowForm {

    private static final long serialVersionUID = 1L;

    public MailTemplateForm(FormEntity entity) {
        super(entity);
    }

    private MailTemplateForm(String name, Workflow workflow) {
        super(name, workflow);
    }

    /**
     * This factory is the only way to create one from outside, because the constructor is private.
     */
    public static MailTemplateForm newInstance(String name, Workflow workflow) {
        return new MailTemplateForm(name, workflow);
    }

    public String getSubject() {
        return getEntity().getSubject();
    }

    public void setSubject(String subject) {
        getEntity().setSubject(subject);
    }

    public byte[] getOriginalStyles() {
        return getEntity().getOriginalStyles();
    }

    public void setOriginalStyles(byte[] originalStyles) {
        getEntity().setOriginalStyles(originalStyles);
    }
}

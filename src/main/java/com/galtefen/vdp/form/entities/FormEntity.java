/*
 * Holds the persisted state of every kind of form in one vdp_form table. The kind is a plain
 * string column that Form.getForm switches on to choose the domain class, not a JPA discriminator.
 * Each domain constructor that takes an owner sets exactly one of the four owner references.
 * FormManagerBean queries forms by the id of that reference. Fields that only mails use keep their
 * defaults on screen forms.
 */
package com.galtefen.vdp.form.entities;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.graph.entities.TransitionInletEntity;
import com.galtefen.vdp.graph.entities.TransitionOutletEntity;
import com.galtefen.vdp.resource.entities.PropertyEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Stored state of a form: a screen of a workflow, of a resource definition or of a transition
 * inlet, or a mail. The kind names the domain class; the owner is the workflow, the resource
 * definition, the transition inlet or the transition outlet.
 */
@Entity
@Table(name = "vdp_form")
public class FormEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The Form(String) constructor writes the simple class name here. A value with no case in
     * Form.getForm loads as a plain Form. FormManagerBean.find also filters on this value.
     */
    private String kind;

    /**
     * When FormManagerBean.find is given a name, it compares it by exact equality.
     */
    private String name;

    /**
     * Only WorkflowForm and its subclasses set this owner.
     */
    @ManyToOne
    private WorkflowEntity workflow;

    /**
     * Form(name, resourceDefinition) sets this owner. Both getResourceDefinitionForm and
     * getComplementaryInfoMailForms query through it.
     */
    @ManyToOne
    private ResourceDefinitionEntity resourceDefinition;

    /**
     * TransitionInletForm sets this owner. TransitionInlet.onAfterCreate creates one such form per
     * new inlet.
     */
    @ManyToOne
    private TransitionInletEntity transitionInlet;

    /**
     * MailForm(name, outlet, type) sets this owner, and the outlet mail lookups query through it.
     */
    @ManyToOne
    private TransitionOutletEntity transitionOutlet;

    /**
     * Stored as a large object. Form.migrateFormLabels reads such content as UTF-8 text and writes
     * it back as UTF-8.
     */
    @Lob
    private byte[] originalXml;

    /**
     * Holds the designer's saved version beside the original. Neither is derived from the other
     * here.
     */
    @Lob
    private byte[] customXml;

    /**
     * Of the domain classes, only MailTemplateForm reads or writes this field.
     */
    @Lob
    private byte[] originalStyles;

    /**
     * Form.getExtensionClass reads this value.
     */
    private String extensionClass;

    /**
     * TransitionInletForm.getMobileEditFormName reads this value.
     */
    private String mobileEditFormName;

    /** Of a mail: its subject, whether it is sent, to whom (type) and the extra addresses. */
    private String subject;

    /**
     * A primitive that defaults to false, and the MailForm constructor does not set it. A new mail
     * therefore stays inactive until setActive(true) is called.
     */
    private boolean active;

    /**
     * Defaults to 0. FormManagerBean.getTransitionOutletMailForm returns the first MailForm of the
     * outlet whose value equals the requested type.
     */
    private int type;

    @ManyToOne
    private PropertyEntity destProperty;

    private String destEmails;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkflowEntity getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        this.workflow = workflow;
    }

    public ResourceDefinitionEntity getResourceDefinition() {
        return resourceDefinition;
    }

    public void setResourceDefinition(ResourceDefinitionEntity resourceDefinition) {
        this.resourceDefinition = resourceDefinition;
    }

    public TransitionInletEntity getTransitionInlet() {
        return transitionInlet;
    }

    public void setTransitionInlet(TransitionInletEntity transitionInlet) {
        this.transitionInlet = transitionInlet;
    }

    public TransitionOutletEntity getTransitionOutlet() {
        return transitionOutlet;
    }

    public void setTransitionOutlet(TransitionOutletEntity transitionOutlet) {
        this.transitionOutlet = transitionOutlet;
    }

    public byte[] getOriginalXml() {
        return originalXml;
    }

    public void setOriginalXml(byte[] originalXml) {
        this.originalXml = originalXml;
    }

    public byte[] getCustomXml() {
        return customXml;
    }

    public void setCustomXml(byte[] customXml) {
        this.customXml = customXml;
    }

    public byte[] getOriginalStyles() {
        return originalStyles;
    }

    public void setOriginalStyles(byte[] originalStyles) {
        this.originalStyles = originalStyles;
    }

    public String getExtensionClass() {
        return extensionClass;
    }

    public void setExtensionClass(String extensionClass) {
        this.extensionClass = extensionClass;
    }

    public String getMobileEditFormName() {
        return mobileEditFormName;
    }

    public void setMobileEditFormName(String mobileEditFormName) {
        this.mobileEditFormName = mobileEditFormName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PropertyEntity getDestProperty() {
        return destProperty;
    }

    public void setDestProperty(PropertyEntity destProperty) {
        this.destProperty = destProperty;
    }

    public String getDestEmails() {
        return destEmails;
    }

    public void setDestEmails(String destEmails) {
        this.destEmails = destEmails;
    }
}

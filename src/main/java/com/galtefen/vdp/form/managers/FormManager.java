/*
 * Local EJB view of the lookups that find stored forms by their owner: a workflow, a resource
 * definition, a transition inlet or a transition outlet. Methods taking a name pick one form; the
 * others return the owner's forms, either all of them or those of one kind. FormManagerBean
 * implements it.
 */
package com.galtefen.vdp.form.managers;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdp.form.domain.ComplementaryInfoMailForm;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.TransitionInletForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The form manager: the forms and mails of workflows, resource definitions and transitions.
 */
@Local
public interface FormManager {

    WorkflowForm getWorkflowForm(String name, Workflow workflow);

    List<Form> getWorkflowForms(Workflow workflow);

    Form getResourceDefinitionForm(String name, ResourceDefinition resourceDefinition);

    TransitionInletForm getTransitionInletForm(String name, TransitionInlet transitionInlet);

    /**
     * The type is matched against FormEntity.type among the outlet's mail forms.
     */
    MailForm getTransitionOutletMailForm(TransitionOutlet transitionOutlet, int type);

    List<ComplementaryInfoMailForm> getComplementaryInfoMailFormsByTransitionOutlet(TransitionOutlet transitionOutlet);

    List<ComplementaryInfoMailForm> getComplementaryInfoMailForms(ResourceDefinition resourceDefinition);
}

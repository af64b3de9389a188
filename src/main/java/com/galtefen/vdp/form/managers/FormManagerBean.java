/*
 * Answers each FormManager call with one JPQL query in find. The query loads the FormEntity rows
 * whose owner reference has the given id, optionally with one name, in id order. find then drops
 * rows of unwanted kinds and wraps the rest through Form.getForm. first turns such a list into its
 * head, cast to the expected class, or null when the list is empty. The outlet mail lookups filter
 * the same list further, by type or by kind.
 */
package com.galtefen.vdp.form.managers;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.form.domain.ComplementaryInfoMailForm;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.TransitionInletForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The form manager, on the unit VDocPersistence. A form is found by its owner (and name); lists
 * come in creation order.
 */
@Stateless
public class FormManagerBean implements FormManager {

    /** The forms whose owner (workflow, resourceDefinition, transitionInlet or transitionOutlet) has the id, of the kinds given, named so if a name is given. */
    private static List<Form> find(String owner, Object id, String name, String... kinds) {
        List<Form> forms = new ArrayList<Form>();
        // The owner string is spliced into the JPQL as a path, so it must be a FormEntity
        // association name; every caller in this class passes a literal. The id goes through
        // toString and Long.valueOf, so an id printing 42 binds 42L. A null name makes ":name is
        // null" true, so the name test passes for every row.
        for (FormEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select f from FormEntity f where f." + owner + ".id = :id and (:name is null or f.name = :name) order by f.id", FormEntity.class)
                .setParameter("id", Long.valueOf(id.toString())).setParameter("name", name).getResultList()) {
            // Kinds are filtered in Java after the query. An empty kinds array keeps every row.
            // getResourceDefinitionForm passes "Form", which leaves out ComplementaryInfoMailForm
            // rows of the same definition.
            if (kinds.length == 0 || java.util.Arrays.asList(kinds).contains(entity.getKind())) {
                forms.add(Form.getForm(entity));
            }
        }
        return forms;
    }

    private static <T extends Form> T first(List<Form> forms, Class<T> type) {
        // When several rows share the owner and name, the one with the lowest id wins, because
        // find orders by id.
        return forms.isEmpty() ? null : type.cast(forms.get(0));
    }

    @Override
    public WorkflowForm getWorkflowForm(String name, Workflow workflow) {
        return first(find("workflow", workflow.getId(), name), WorkflowForm.class);
    }

    @Override
    public List<Form> getWorkflowForms(Workflow workflow) {
        return find("workflow", workflow.getId(), null);
    }

    @Override
    public Form getResourceDefinitionForm(String name, ResourceDefinition resourceDefinition) {
        return first(find("resourceDefinition", resourceDefinition.getId(), name, "Form"), Form.class);
    }

    @Override
    public TransitionInletForm getTransitionInletForm(String name, TransitionInlet transitionInlet) {
        return first(find("transitionInlet", transitionInlet.getId(), name, "TransitionInletForm"), TransitionInletForm.class);
    }

    /** The outlet's mail of the type, or null. */
    @Override
    public MailForm getTransitionOutletMailForm(TransitionOutlet transitionOutlet, int type) {
        for (Form form : find("transitionOutlet", transitionOutlet.getId(), null, "MailForm")) {
            // Type is compared on the entity. If several mails of the outlet share the type, the
            // one with the lowest id is returned.
            if (form.getEntity().getType() == type) {
                // The cast holds because find kept only kind MailForm, which Form.getForm wraps as
                // a MailForm.
                return (MailForm) form;
            }
        }
        return null;
    }

    @Override
    public List<ComplementaryInfoMailForm> getComplementaryInfoMailFormsByTransitionOutlet(TransitionOutlet transitionOutlet) {
        List<ComplementaryInfoMailForm> forms = new ArrayList<ComplementaryInfoMailForm>();
        // find kept only kind ComplementaryInfoMailForm, so each cast matches the class
        // Form.getForm built. An outlet without such mails yields an empty list.
        for (Form form : find("transitionOutlet", transitionOutlet.getId(), null, "ComplementaryInfoMailForm")) {
            forms.add((ComplementaryInfoMailForm) form);
        }
        return forms;
    }

    @Override
    public List<ComplementaryInfoMailForm> getComplementaryInfoMailForms(ResourceDefinition resourceDefinition) {
        List<ComplementaryInfoMailForm> forms = new ArrayList<ComplementaryInfoMailForm>();
        for (Form form : find("resourceDefinition", resourceDefinition.getId(), null, "ComplementaryInfoMailForm")) {
            forms.add((ComplementaryInfoMailForm) form);
        }
        return forms;
    }
}

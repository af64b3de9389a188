/*
 * Resolves forms for protocol URIs through Form.getForm, which builds the domain object from the
 * loaded FormEntity for both the id and the label lookup. A label is the form's name within its
 * workflow.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * uri://vdoc/form/&lt;id&gt;, uril://vdoc/form/&lt;workflow path&gt;/&lt;name&gt; for the forms and mails of a
 * workflow; the other forms have only the id form.
 */
public class FormUriExtension extends DomainUriExtension<Form, Workflow> {

    @Override
    protected Form find(long id) {
        return Form.getForm(em().find(FormEntity.class, id));
    }

    @Override
    public Form getObjectByLongSuffix(Workflow parent, String name) {
        return Form.getForm(first(em().createQuery("select o from FormEntity o where o.workflow.id = :p and o.name = :name", FormEntity.class)
                .setParameter("p", parent.getEntity().getId()).setParameter("name", name).getResultList()));
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((Form) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        FormEntity entity = ((Form) object).getEntity();
        // A form whose entity has no workflow gets no parent, so its path is its name alone;
        // otherwise a new Workflow wraps the entity's workflow so the helper can continue the path
        // upward.
        return entity.getWorkflow() == null ? null : new Workflow(entity.getWorkflow());
    }
}

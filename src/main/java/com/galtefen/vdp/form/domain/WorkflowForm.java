package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A form of a workflow: a screen of its documents (creation, body, header, abort, reminder, print).
 */
public class WorkflowForm extends Form {

    private static final long serialVersionUID = 1L;

    public WorkflowForm(FormEntity entity) {
        super(entity);
    }

    protected WorkflowForm(String name, Workflow workflow) {
        super(name);
        getEntity().setWorkflow(workflow.getEntity());
    }

    public static WorkflowForm newInstance(String name, Workflow workflow) {
        return new WorkflowForm(name, workflow);
    }

    public Workflow getWorkflow() {
        return new Workflow(getEntity().getWorkflow());
    }
}

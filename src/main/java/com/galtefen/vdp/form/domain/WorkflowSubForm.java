package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A sub form of a workflow: a part that the workflow's forms include.
 */
public class WorkflowSubForm extends WorkflowForm {

    private static final long serialVersionUID = 1L;

    public WorkflowSubForm(FormEntity entity) {
        super(entity);
    }

    private WorkflowSubForm(String name, Workflow workflow) {
        super(name, workflow);
    }

    public static WorkflowSubForm newInstance(String name, Workflow workflow) {
        return new WorkflowSubForm(name, workflow);
    }
}

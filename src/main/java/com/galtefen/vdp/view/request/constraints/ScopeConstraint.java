package com.galtefen.vdp.view.request.constraints;


import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.services.ResourceTableServiceBean;
import com.galtefen.vdp.view.request.AbstractRequestGenerator;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * Restricts a view to the objects of a scope: a catalog (its data table), a resource definition, a
 * process (workflow container), a process version (workflow), a document or a task.
 */
public class ScopeConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    private final Object scope;

    public ScopeConstraint(Object scope) {
        this.scope = scope;
    }

    public Object getScope() {
        return scope;
    }

    @Override
    public SQLWhereData getSQLData(AbstractRequestGenerator generator) {
        if (scope instanceof ResourceDefinition) {
            return new SQLWhereData("r." + ResourceTableServiceBean.COLUMN_DEFINITION_ID, ((ResourceDefinition) scope).getId());
        } else if (scope instanceof WorkflowContainer) {
            generator.addTableWorkflowJoin();
            return new SQLWhereData("w.workflowContainer_id", ((WorkflowContainer) scope).getId());
        } else if (scope instanceof Workflow) {
            return new SQLWhereData("wi.workflow_id", ((Workflow) scope).getId());
        } else if (scope instanceof WorkflowInstance) {
            return new SQLWhereData("wi.id", ((WorkflowInstance) scope).getId());
        } else if (scope instanceof Task) {
            generator.addTableTaskInstanceJoin();
            return new SQLWhereData("a.task_id", ((Task) scope).getId());
        } else if (scope instanceof Catalog) {
            // the catalog's data table is the request's main table
            return null;
        }
        throw new IllegalArgumentException("Unsupported view scope: " + scope);
    }
}

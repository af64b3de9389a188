package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

/**
 * The formula context of a process document: the user (iUser) and the workflow instance, under
 * iWorkflowInstance and, as the resource of the document, iResource.
 */
public class WorkflowInstanceFormulaContext extends FormulaContext {

    private static final long serialVersionUID = 1L;

    public static final String IWORKFLOWINSTANCE = "iWorkflowInstance";

    protected IWorkflowInstance workflowInstance;

    public WorkflowInstanceFormulaContext(IUser user, IWorkflowInstance workflowInstance) {
        super(user);
        this.workflowInstance = workflowInstance;
        addKey(IWORKFLOWINSTANCE);
        addKey(IRESOURCE);
    }

    @Override
    public Object getObject(String propertyPrefix) {
        if (IWORKFLOWINSTANCE.equals(propertyPrefix) || IRESOURCE.equals(propertyPrefix)) {
            return workflowInstance;
        }
        return super.getObject(propertyPrefix);
    }

    @Override
    public IResource getResource() {
        return workflowInstance instanceof IResource ? (IResource) workflowInstance : null;
    }
}

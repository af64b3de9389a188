package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.extensions.ILinkExtension;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.core.document.fields.LinkContext;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.workflow.domain.ProcessWorkflowInstance;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import org.w3c.dom.Element;

/**
 * The screen of a new child process document made from a table of treatments (version_group/create_treatment,
 * object = the workflow container's id): the document of the container's first workflow the user may create
 * in (any of them when the parameter secureCreation is false); once saved the first time it joins the table
 * (parameter treatmentTable), whose document is saved with it.
 */
public class XMLTreatmentCreation extends XMLDocument {

    private static final long serialVersionUID = 1L;

    private boolean linked;

    public XMLTreatmentCreation(INavigateContext context) {
        super(toWorkflowContext(context));
    }

    /** Builds the new child (see XMLDocument), whose extensions take the parent's values by the subscriptions of the table's document. */
    @Override
    public void setScreenElement(Element screenElement) {
        super.setScreenElement(screenElement);
        Object table = context.getParameterObject(WorkflowTableInputComponent.PARAM_TREATMENT_TABLE);
        if (table instanceof IFieldControl) {
            for (IDocumentExtension extension : document.getExtensionMap().getExtensions()) {
                if (extension instanceof ILinkExtension) {
                    ((ILinkExtension) extension).onCreate(new LinkContext((IFieldControl) table, document, document.getResourceDefinition()));
                }
            }
        }
    }

    private static INavigateContext toWorkflowContext(INavigateContext context) {
        WorkflowContainer container = VDPManagers.getWorkflowManager().getWorkflowContainer(context.getObjectName());
        if (container == null) {
            throw new MissingObjectException("Process not found: " + context.getObjectName());
        }
        boolean secure = !Boolean.FALSE.equals(context.getParameterObject("secureCreation"));
        User user = Navigator.getNavigator().getRootNavigator().getLoggedOnUser();
        for (Workflow workflow : VDPManagers.getWorkflowManager().getWorkflows(container)) {
            if (!secure || VDocManagers.getSecurityManager().checkCreationPermission(ProcessWorkflowInstance.class, workflow, user, false, true)) {
                NavigateContext workflowContext = new NavigateContext(context);
                workflowContext.setMethodName("create_treatment");
                workflowContext.setObjectName(workflow.getId().toString());
                return workflowContext;
            }
        }
        throw new MissingObjectException("No process to create in: " + context.getObjectName());
    }

    @Override
    public boolean save() {
        if (!super.save()) {
            return false;
        }
        Object table = getContext().getParameterObject(WorkflowTableInputComponent.PARAM_TREATMENT_TABLE);
        if (!linked && table instanceof WorkflowTableInputComponent) {
            linked = true;
            ((WorkflowTableInputComponent) table).addDocument(document);
        }
        return true;
    }
}

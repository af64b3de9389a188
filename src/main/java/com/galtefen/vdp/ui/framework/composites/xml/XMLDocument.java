package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The screen of a process document with its workflow's form MAIN_DOCUMENT_Edit: a new one
 * (treatment_class/create_treatment, object = the workflow's id, as Workflow.getURI gives it) or a stored
 * one opened for edit (treatment/edit, object = the workflow instance's protocol URI, or its id as parameter treatment). A stored one shows a
 * button per transition of the task the logged-on user has to do; it opens the transition wizard (transition/wizard).
 */
public class XMLDocument extends CtlAbstractDocument {

    private static final long serialVersionUID = 1L;

    public static final String FORM_NAME = "MAIN_DOCUMENT_Edit";

    public XMLDocument(INavigateContext context) {
        super(context);
    }

    /**
     * Builds the document once the navigator sees this screen as its current navigation (DefaultNavigator
     * gives its screen element while building it), so that the document's extensions hand their formula
     * context to this screen.
     */
    @Override
    public void setScreenElement(Element screenElement) {
        super.setScreenElement(screenElement);
        WorkflowInstance workflowInstance;
        boolean creation = "create_treatment".equals(context.getMethodName());
        if (creation) {
            Workflow workflow = VDPManagers.getWorkflowManager().getWorkflow(context.getObjectName());
            if (workflow == null) {
                throw new MissingObjectException("Process not found: " + context.getObjectName());
            }
            workflowInstance = new WorkflowInstance(workflow, getNavigator().getLoggedOnUser());
        } else {
            // a table of treatments opens a child by its id, the transition wizard's forward page hands it as treatment
            String uri = context.getObjectName() != null ? context.getObjectName() : String.valueOf(context.getParameterObject("treatment"));
            Object object = ProtocolURIHelper.getResource(uri != null && uri.matches("\\d+") ? "uri://vdoc/workflowinstance/" + uri : uri);
            if (!(object instanceof WorkflowInstance)) {
                throw new MissingObjectException("Document not found: " + context.getObjectName());
            }
            workflowInstance = (WorkflowInstance) object;
        }
        Workflow workflow = workflowInstance.getWorkflow();
        Form form = VDPManagers.getFormManager().getWorkflowForm(FORM_NAME, workflow);
        if (form == null) {
            throw new MissingObjectException("Form does not exist: " + FORM_NAME);
        }
        CoreDocument document = new CoreDocument(workflowInstance);
        document.setContext("iResourceDefinition", workflow.getResourceDefinition());
        document.setContext("creationMode", Boolean.valueOf(creation));
        String title = getDynamicLabel(workflow.getWorkflowContainer()) + " : "
                + (creation ? getStaticString("LG_NEWDATA") : workflowInstance.getId().toString());
        open(document, form, title, !creation);
        TaskInstance taskInstance = creation ? null : document.findOneTaskInstanceForLoggedOnUser();
        if (taskInstance != null) {
            Object activity = taskInstance.getId();
            for (TransitionInlet inlet : taskInstance.getTask().getTransitionInlets()) {
                String label = getDynamicLabel(inlet);
                CtlButton button = new CtlButton("transition_" + inlet.getName(), new CtlText(label == null ? inlet.getName() : label));
                Object transition = inlet.getId();
                button.addActionListener(e -> openTransition(activity, transition));
                topButtonsContainer.add(button);
            }
        }
    }

    /** Opens the transition wizard over this screen for a task instance and one of its transition inlets. */
    private void openTransition(Object activity, Object transition) {
        Map<String, Object> msg = new HashMap<String, Object>();
        msg.put("abstractDocument", this);
        msg.put("activity", activity);
        msg.put("transition", transition);
        // a child opened from a table of treatments: the wizard refreshes its row once done
        msg.put("treatmentTable", getContext().getParameterObject("treatmentTable"));
        NavigateContext wizard = new NavigateContext(msg);
        wizard.setClassName("transition");
        wizard.setMethodName("wizard");
        wizard.setNavigationType(1);
        getNavigator().navigate(wizard);
    }
}

package com.galtefen.vdoc.core.interfaces;

import org.w3c.dom.Element;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignWorkflow;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The project module's designer side: loads a workflow's stored diagram for the designer and
 * saves a designed diagram back as XML.
 */
public interface InternalProjectModule {

    IDesignWorkflow importWorkflowDiagram(Workflow workflow);

    /** The diagram as a standalone element (for an export: a copy that can leave the workflow). */
    Element saveWorkflowDiagram(IDesignWorkflow designWorkflow, boolean export);
}

package com.galtefen.vdp.workflow.domain;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.core.interfaces.InternalProjectModule;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignWorkflow;

/**
 * The project module over workflow diagrams: a design workflow is the parsed diagram of a
 * workflow; saving it gives its root element in a document of its own.
 */
public class WorkflowDiagrams implements InternalProjectModule {

    @Override
    public IDesignWorkflow importWorkflowDiagram(Workflow workflow) {
        Element diagram = DomReader.stdRead(workflow.getDiagram()).getDocumentElement();
        return () -> diagram;
    }

    @Override
    public Element saveWorkflowDiagram(IDesignWorkflow designWorkflow, boolean export) {
        Document document = DomHelper.newDocument();
        document.appendChild(document.importNode(designWorkflow.getDiagram(), true));
        return document.getDocumentElement();
    }
}

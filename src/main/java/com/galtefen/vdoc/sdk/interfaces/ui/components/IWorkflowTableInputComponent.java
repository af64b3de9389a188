package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.ui.core.document.CoreDocument;

/**
 * The table of the child process documents (treatments) of a document.
 */
public interface IWorkflowTableInputComponent extends IFieldComponent {

    /** Copies a child document changed elsewhere (a transition wizard) into its row. */
    void refreshCoreDocuement(CoreDocument srcCoreDocument);

    IProtocolSupport getWorkflowContainer();

    /** The container whose workflows make the children; set before init. */
    void setWorkflowContainer(IProtocolSupport workflowContainer);
}

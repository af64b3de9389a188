package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdoc.sdk.interfaces.ui.components.IWorkflowTableInputComponent;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidgetComponent;

/**
 * The field widget of the former kind standing for a table of child process documents (treatments): it hands
 * the work to its input component.
 */
public class TreatmentTableField extends CtlInputWidgetComponent {

    private static final long serialVersionUID = 1L;

    /** Copies a child document changed elsewhere into its line of the table. */
    public void refreshCoreDocuement(CoreDocument srcCoreDocument) {
        ((IWorkflowTableInputComponent) getInputComponent()).refreshCoreDocuement(srcCoreDocument);
    }
}

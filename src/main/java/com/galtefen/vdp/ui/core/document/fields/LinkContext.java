/*
 * Carries the field control a linked document is created from, the new document and its resource
 * definition, as handed to ILinkExtension.onCreate, which can refuse the creation.
 */
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;

/**
 * The creation of a linked document from a field control: the control, the new document and its definition.
 */
public class LinkContext {

    private final IFieldControl tableField;
    private final CoreDocument linkedDocument;
    private final ResourceDefinition linkedResourceDefinition;

    /**
     * No argument is checked, so each getter returns null when null was passed here; the fields
     * are final and have no setters.
     */
    public LinkContext(IFieldControl tableField, CoreDocument linkedDocument, ResourceDefinition linkedResourceDefinition) {
        this.tableField = tableField;
        this.linkedDocument = linkedDocument;
        this.linkedResourceDefinition = linkedResourceDefinition;
    }

    public IFieldControl getTableField() {
        return tableField;
    }

    public CoreDocument getLinkedDocument() {
        return linkedDocument;
    }

    public ResourceDefinition getLinkedResourceDefinition() {
        return linkedResourceDefinition;
    }
}

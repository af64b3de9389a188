package com.galtefen.vdp.mapping;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import org.w3c.dom.Element;

/**
 * A mapping of a document: run when the document loads (field null) or when the field it subscribes to
 * changes. It gets its mapping element (its parameters as attributes).
 */
public interface IMappingExtension {

    void execute(CoreDocument document, ICoreField field, Element mapping);
}

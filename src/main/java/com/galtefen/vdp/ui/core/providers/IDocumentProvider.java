package com.galtefen.vdp.ui.core.providers;

/**
 * A provider editing a document.
 */
public interface IDocumentProvider {

    /** The edited document. */
    IDocument getDocument();

    /**
     * The document as the navigator sees it.
     */
    interface IDocument {

        boolean hasChanged();
    }
}

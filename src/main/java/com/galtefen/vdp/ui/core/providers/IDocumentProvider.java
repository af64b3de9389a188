package com.galtefen.vdp.ui.core.providers;

/**
 * A provider editing a document.
 */
public interface IDocumentProvider {

    /** The edited document. */
    IDocument getDocument();

    /** Called before a screen opened from the document (e.g. a selector) shows: the provider may add parameters. */
    default void onNavigate(com.galtefen.vdp.ui.framework.foundation.NavigateContext context) {
    }

    /**
     * The document as the navigator sees it.
     */
    interface IDocument {

        boolean hasChanged();

        void setHasChanged(boolean hasChanged);
    }
}

package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;

/**
 * A screen showing a document: its header and body forms and its button bars.
 */
public interface IDocumentComposite {

    CustomSubFormController getHeader();

    CustomSubFormController getBody();

    NamedContainer getTopButtonsContainer();

    NamedContainer getBottomButtonsContainer();
}

package com.galtefen.vdp.ui.framework.composites;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

/**
 * A view shown as a screen or embedded in another one (e.g. the chosen items under a selector field).
 */
public abstract class CtlView extends CtlAbstractView {

    private static final long serialVersionUID = 1L;

    private boolean embedded;

    public CtlView(INavigateContext context) {
        super(context);
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /** Whether the view is drawn inside another screen (not as a screen of its own). */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }
}

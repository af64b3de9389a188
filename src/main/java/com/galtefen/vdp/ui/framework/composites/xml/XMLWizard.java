package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;

/**
 * A wizard screen built from its screen definition (provider and pages).
 */
public class XMLWizard extends CtlAbstractWizard {

    private static final long serialVersionUID = 1L;

    public XMLWizard(INavigateContext context) {
        super(context);
    }
}

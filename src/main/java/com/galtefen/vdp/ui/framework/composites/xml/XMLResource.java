package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;

/**
 * The navigation of a storage resource screen.
 */
public abstract class XMLResource extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;
}

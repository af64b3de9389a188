package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;

/**
 * The navigation of a process document screen.
 */
public abstract class XMLDocument extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;
}

package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractResource;

import org.w3c.dom.Element;

/**
 * The screen of a storage resource with its definition's form: a stored one (object = its protocol URI
 * or id) or a new one (parameter resource_template = the definition's id).
 */
public class XMLResource extends CtlAbstractResource {

    private static final long serialVersionUID = 1L;

    public XMLResource(INavigateContext context) {
        super(context);
    }

    /** Builds the document while the navigator sees this screen as its current navigation (see XMLDocument). */
    @Override
    public void setScreenElement(Element screenElement) {
        super.setScreenElement(screenElement);
        initializeDocument(context.getParameterMap());
        form_onLoad(context.getParameterMap());
    }
}

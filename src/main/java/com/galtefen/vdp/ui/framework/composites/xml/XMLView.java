package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

/**
 * A view screen whose provider the screen definition names (attribute provider), built with (context, view).
 */
public class XMLView extends com.galtefen.vdp.ui.framework.composites.CtlView {

    private static final long serialVersionUID = 1L;

    public XMLView(INavigateContext context) {
        super(context);
    }

    /** A view of the element (e.g. embedded in a screen), in the context of the navigation showing it. */
    public XMLView(org.w3c.dom.Element element, Object navigation) {
        super(navigation instanceof CtlAbstractView ? ((CtlAbstractView) navigation).getContext()
                : new com.galtefen.vdp.ui.framework.foundation.NavigateContext());
        setScreenElement(element);
    }

    protected AbstractViewProvider createProvider() {
        String className = getScreenElement().getAttribute("provider");
        try {
            return (AbstractViewProvider) Class.forName(className).getConstructor(INavigateContext.class, CtlAbstractView.class)
                    .newInstance(context, this);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the view provider " + className, e);
        }
    }
}

package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;

/**
 * A view screen whose provider the screen definition names (attribute provider), built with (context, view).
 */
public class XMLView extends CtlAbstractView {

    private static final long serialVersionUID = 1L;

    public XMLView(INavigateContext context) {
        super(context);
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

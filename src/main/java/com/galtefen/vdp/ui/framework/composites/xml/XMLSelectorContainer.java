/*
 * Shows a selector part with OK and Cancel buttons. The part comes from the context's "content"
 * parameter, and its current navigation must be an XMLSelector. OK hands the selector's chosen
 * items to its field through apply() and then leaves the screen. Cancel leaves without calling
 * apply().
 */
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.parts.NavigationPart;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

/**
 * The screen of a full selector (selector/container): the selector part (parameter "content", showing
 * selector/select), "OK" giving the chosen items to the field and "Cancel"; both leave the screen.
 */
public class XMLSelectorContainer extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;

    private final CtlButton ok = new CtlButton("ok", new CtlLocalizedText("LG_OK"));

    private final CtlButton cancel = new CtlButton("cancel", new CtlLocalizedText("LG_CANCEL"));

    public XMLSelectorContainer(INavigateContext context) {
        this.context = context;
        // Applying first means the chosen items are already on the field when the screen is left.
        ok.addActionListener(event -> {
            getSelector().apply();
            exitScreen();
        });
        cancel.addActionListener(event -> exitScreen());
    }

    public INavigateContext getContext() {
        return context;
    }

    /**
     * If "content" holds another type, the cast throws ClassCastException. If it is missing, this
     * returns null, and getSelector then throws NullPointerException.
     */
    private NavigationPart getContent() {
        return (NavigationPart) context.getParameterObject("content");
    }

    public XMLSelector getSelector() {
        // This holds only while the content part shows selector/select; any other current
        // navigation makes the cast fail.
        return (XMLSelector) getContent().getCurrentNavigation();
    }

    public AbstractViewProvider getProvider() {
        return getSelector().getProvider();
    }

    public IWritable render() throws RenderException {
        // The content part is added first and the two buttons after it, so the buttons render
        // below the selector lines.
        CtlContainer screen = new CtlContainer();
        screen.add(getContent());
        screen.add(ok);
        screen.add(cancel);
        return screen.render();
    }
}

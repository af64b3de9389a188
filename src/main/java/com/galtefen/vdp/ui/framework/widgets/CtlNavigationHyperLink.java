package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;

/**
 * A link that, when clicked, queues the click for its listeners and navigates to its context.
 */
public class CtlNavigationHyperLink extends CtlHyperLink {

    private static final long serialVersionUID = 1L;

    private final NavigateContext context;

    public CtlNavigationHyperLink(String name, CtlText label, NavigateContext context) {
        super(name, label);
        this.context = context;
    }

    public void handleAction(Navigator navigator, String[] values) {
        super.handleAction(navigator, values);
        navigator.navigate(context);
    }
}

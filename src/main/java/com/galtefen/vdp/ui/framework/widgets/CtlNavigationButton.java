package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.NavigateContext;

/**
 * A button of a screen's navigation bar (its look: the class vdp-navigation-button), holding the context
 * of the screen it leads to (see XMLSheet.getNavigationActionListener).
 */
public class CtlNavigationButton extends CtlButton {

    private static final long serialVersionUID = 1L;

    private final NavigateContext context = new NavigateContext();

    public CtlNavigationButton(String name, CtlText label) {
        super(name, label);
    }

    public NavigateContext getContext() {
        return context;
    }

    public void setClassName(String className) {
        context.setClassName(className);
    }

    public void setMethodName(String methodName) {
        context.setMethodName(methodName);
    }

    public void setObjectName(String objectName) {
        context.setObjectName(objectName);
    }

    public void setParameter(String name, Object value) {
        context.setParameter(name, value);
    }

    @Override
    protected String getCssClass() {
        return "vdp-navigation-button " + super.getCssClass();
    }
}

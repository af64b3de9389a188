package com.galtefen.vdp.ui.framework.widgets;

/**
 * A button of a screen's navigation bar (its look: the class vdp-navigation-button).
 */
public class CtlNavigationButton extends CtlButton {

    private static final long serialVersionUID = 1L;

    public CtlNavigationButton(String name, CtlText label) {
        super(name, label);
    }

    @Override
    protected String getCssClass() {
        return "vdp-navigation-button " + super.getCssClass();
    }
}

package com.galtefen.vdp.ui.framework.widgets;

/**
 * A button: a link drawn as a button (class "vdp-button" and its name).
 */
public class CtlButton extends CtlHyperLink {

    private static final long serialVersionUID = 1L;

    public CtlButton(String name, CtlText label) {
        super(name, label);
    }

    protected String getCssClass() {
        return "vdp-button " + name;
    }
}

package com.galtefen.vdp.ui.framework.widgets;

/**
 * A button: a link drawn as a button (class "vdp-button" and its name).
 */
public class CtlButton extends CtlHyperLink {

    private static final long serialVersionUID = 1L;

    /** A button without label (its look comes from its name's class). */
    public CtlButton(String name) {
        super(name, (CtlText) null);
    }

    public CtlButton(String name, CtlText label) {
        super(name, label);
    }

    /** The look of the button: 0 plain, or a style number drawn by the class vdp-button-style&lt;n&gt;. */
    private int style;

    public void setStyle(int style) {
        this.style = style;
    }

    /** Classes added to the button's (" main": the default action of its bar). */
    private String mode = "";

    public void setMode(String mode) {
        this.mode = mode == null ? "" : mode;
    }

    protected String getCssClass() {
        return "vdp-button " + (style > 0 ? "vdp-button-style" + style + " " : "") + name + mode;
    }
}

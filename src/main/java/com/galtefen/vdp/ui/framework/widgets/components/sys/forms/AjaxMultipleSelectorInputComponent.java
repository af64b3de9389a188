package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

/**
 * A quick selector choosing several values of a list of the catalog (parameters listName or
 * protocolUri, filterColumn): a type-ahead fed by an AjaxViewSelectorProvider, without the opener of the full
 * selector. Its data screen is selector/quick unless the form names another (parameters screen, method).
 */
public class AjaxMultipleSelectorInputComponent extends SelectorInputComponent {

    private static final long serialVersionUID = 1L;

    public AjaxMultipleSelectorInputComponent() {
        setMultiple(true);
        setQuickSelector(true);
        setVisibleOpener(false);
        addParameter("screen", "selector");
        addParameter("method", "quick");
    }
}

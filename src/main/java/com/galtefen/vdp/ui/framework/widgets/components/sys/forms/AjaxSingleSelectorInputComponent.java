package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

/**
 * A quick selector choosing one value of a list of the catalog (parameters listName or
 * protocolUri, filterColumn): a type-ahead fed by an AjaxViewSelectorProvider, without the opener of the full
 * selector. Its data screen is selector/quick unless the form names another (parameters screen, method).
 */
public class AjaxSingleSelectorInputComponent extends SelectorInputComponent {

    private static final long serialVersionUID = 1L;

    public AjaxSingleSelectorInputComponent() {
        setMultiple(false);
        setQuickSelector(true);
        setVisibleOpener(false);
        addParameter("screen", "selector");
        addParameter("method", "quick");
    }
}

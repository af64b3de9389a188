package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.foundation.Widget;

/**
 * An input component that older code reaches through a field widget of the former kind
 * (CtlInputWidget): the component gives that widget, created once and linked back to it.
 */
public interface IInputComponentCompatibility {

    boolean isEditable();

    Widget getCtlInputWidgetComponent();

    /** The former-kind widget that created this component, kept when it is of the expected type. */
    void setCallerCtlInputWidgetComponent(Widget ctl);
}

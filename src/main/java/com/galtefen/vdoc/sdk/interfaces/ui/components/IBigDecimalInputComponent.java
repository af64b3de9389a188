package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The decimal number entry, with its lower and upper limits.
 */
public interface IBigDecimalInputComponent extends IFieldComponent {

    /** The lower limit, or null when there is none. */
    Long getMin();

    void setMin(long newValue);

    /** The upper limit, or null when there is none. */
    Long getMax();

    void setMax(long newValue);
}

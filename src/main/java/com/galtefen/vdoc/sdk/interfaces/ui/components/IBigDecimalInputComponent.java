package com.galtefen.vdoc.sdk.interfaces.ui.components;

import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;

/**
 * The decimal number entry, with its lower and upper limits.
 */
public interface IBigDecimalInputComponent extends IFieldComponent {

    long getMin();

    void setMin(long newValue);

    long getMax();

    void setMax(long newValue);
}

package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

/**
 * Whole-number entry: a {@link NumberInputComponent} in integer mode bound to an Integer field (property type 12).
 */
public class IntegerInputComponent extends NumberInputComponent {

    private static final long serialVersionUID = 1L;

    public IntegerInputComponent() {
        setIntegerOnly(true);
    }

    public void updateControl() {
        setNumberValue((Number) getAbstractField().getValue());
    }

    /** An invalid entry leaves the field as it is (validate reports it). */
    public void updateValue() {
        Number number = getNumberValue();
        if (!INVALID_VALUE.equals(number)) {
            getAbstractField().setValue(number == null ? null : Integer.valueOf(number.intValue()));
        }
    }
}

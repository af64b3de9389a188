package com.galtefen.vdp.ui.framework.writers;

/**
 * Writer of one option of a radio group: the label, then the radio.
 */
public class CtlRadioGroupItemReverseWriter extends CtlGroupItemWriter implements IRadioGroupItemWriter {

    public CtlRadioGroupItemReverseWriter() {
        super("radio", true);
    }
}

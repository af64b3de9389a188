package com.galtefen.vdp.ui.framework.writers;

/**
 * Writer of one option of a radio group: the radio, then its label.
 */
public class CtlRadioGroupItemWriter extends CtlGroupItemWriter implements IRadioGroupItemWriter {

    public CtlRadioGroupItemWriter() {
        super("radio", false);
    }
}

package com.galtefen.vdp.ui.framework.writers;

/**
 * Writer of one option of a check box group: the check box, then its label.
 */
public class CtlCheckBoxGroupItemWriter extends CtlGroupItemWriter implements ICheckboxGroupItemWriter {

    public CtlCheckBoxGroupItemWriter() {
        super("checkbox", false);
    }
}

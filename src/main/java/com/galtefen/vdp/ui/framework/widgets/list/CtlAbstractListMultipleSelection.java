package com.galtefen.vdp.ui.framework.widgets.list;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldListMultipleComponent;

import java.util.Collection;

/**
 * The base of the lists where several options are chosen (the field holds their keys); choices no
 * option has any more are dropped by clearInvalidSelection.
 */
public abstract class CtlAbstractListMultipleSelection extends BaseFieldListMultipleComponent {

    private static final long serialVersionUID = 1L;

    protected CtlAbstractListMultipleSelection(Collection<Option> options) {
        super(options);
    }
}

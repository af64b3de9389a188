package com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;

/**
 * A block showing its children as a list.
 */
public class ListBlock extends Container {

    private static final long serialVersionUID = 1L;

    public ListBlock() {
        super(new ListLayout());
    }

    public void addChild(Widget child) {
        add(child);
    }
}

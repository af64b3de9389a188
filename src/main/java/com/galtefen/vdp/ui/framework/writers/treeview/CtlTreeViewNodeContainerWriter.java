/*
 * Puts one tree node into the list item template, using a single slot that the node is handed to
 * through add.
 */
package com.galtefen.vdp.ui.framework.writers.treeview;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of the list item that holds one tree node (controls/CtlTreeViewNodeContainer.html).
 */
public class CtlTreeViewNodeContainerWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlTreeViewNodeContainer.html",
            slotNames("node"));

    public CtlTreeViewNodeContainerWriter() {
        super(1);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /**
     * Index 0 is the only slot, named node, and the constructor declares one slot to match.
     */
    public final void addNode(IWritable value) {
        add(0, value);
    }
}

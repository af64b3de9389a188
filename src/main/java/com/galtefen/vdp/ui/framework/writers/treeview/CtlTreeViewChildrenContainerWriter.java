/*
 * Fills the template that lists a tree node's children. The sibling class and display style are
 * set as plain strings, while the node containers go through add rather than set, at index 2, the
 * third slot name.
 */
package com.galtefen.vdp.ui.framework.writers.treeview;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of the list of a node's children (controls/CtlTreeViewChildrenContainer.html).
 */
public class CtlTreeViewChildrenContainerWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlTreeViewChildrenContainer.html",
            slotNames("siblingClass", "displayStyle", "nodeContainers"));

    public CtlTreeViewChildrenContainerWriter() {
        super(3);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setSiblingClass(String value) {
        set(0, value);
    }

    /**
     * Like the sibling class, the style is written as given, with no escaping.
     */
    public final void setDisplayStyle(String value) {
        set(1, value);
    }

    public final void addNodeContainer(IWritable value) {
        add(2, value);
    }
}

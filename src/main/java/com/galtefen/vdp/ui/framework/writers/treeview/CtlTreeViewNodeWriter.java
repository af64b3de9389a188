package com.galtefen.vdp.ui.framework.writers.treeview;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of one tree node (controls/CtlTreeViewNode.html): the toggle or connector (node class and
 * attributes), the content with its class, and the children container.
 */
public class CtlTreeViewNodeWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlTreeViewNode.html",
            slotNames("nodeClass", "attributes", "nodeContentClass", "nodeContent", "childrenContainer"));

    public CtlTreeViewNodeWriter() {
        super(5);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    public final void setNodeClass(String value) {
        set(0, value);
    }

    public final void addAttribute(String key, String value) {
        addAttribute(1, key, value);
    }

    public final void setNodeContentClass(String value) {
        set(2, value);
    }

    public final void setNodeContent(IWritable value) {
        set(3, value);
    }

    public final void setChildrenContainer(IWritable value) {
        set(4, value);
    }
}

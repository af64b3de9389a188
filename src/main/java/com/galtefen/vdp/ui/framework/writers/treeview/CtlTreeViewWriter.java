/*
 * Fills the tree view template. The id and error field are set, while buttons and top-level
 * content go through add, the same call the node and children container writers use for their
 * nested parts.
 */
package com.galtefen.vdp.ui.framework.writers.treeview;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.template.BaseWriter;
import com.galtefen.vdp.ui.framework.template.Template2;

/**
 * Writer of a tree view (controls/CtlTreeView.html): id, buttons, error field and the top-level node
 * containers.
 */
public class CtlTreeViewWriter extends BaseWriter {

    private static final Template2 TEMPLATE = new Template2("/controls/CtlTreeView.html",
            slotNames("id", "buttons", "errorField", "content"));

    public CtlTreeViewWriter() {
        super(4);
    }

    public Template2 getTemplate() {
        return TEMPLATE;
    }

    /**
     * The id is written without escaping, so any escaping is left to the caller.
     */
    public final void setId(String value) {
        set(0, value);
    }

    public final void addButtons(IWritable value) {
        add(1, value);
    }

    public final void setErrorField(IWritable value) {
        set(2, value);
    }

    public final void addContent(IWritable value) {
        add(3, value);
    }
}
